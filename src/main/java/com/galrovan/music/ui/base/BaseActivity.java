/*
 * Holds what every screen shares. onCreate initialises the theme, and onPostCreate calls
 * setupBanner once the subclass has set its content. Subclasses call applyThemeBackground whenever
 * the theme may have changed. A caller stores a PendingAction before asking for a permission, and
 * the result callback runs it or drops it.
 */
package com.galrovan.music.ui.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.galrovan.music.pending.PendingAction;
import com.galrovan.music.ui.theme.Theme;
import com.galrovan.music.ui.theme.ThemeManager;
import com.galrovan.music.utils.ViewUtils;

/**
 * Base of the app's screens: paints the theme background, sets up the banner once the content
 * view exists, and keeps an action that waits for a permission.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Null until a background has been painted. It is compared with the current theme to skip
     * rebuilding the same background.
     */
    private Theme appliedTheme;

    /**
     * Set before a permission request; the action runs once the permission is granted.
     */
    protected PendingAction pendingAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is read once per application before any screen paints its background.
        ThemeManager.init(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Subclasses set their content view in onCreate, so the banner container exists here.
        setupBanner();
    }

    /**
     * Screens with a banner container load it here through loadBanner.
     */
    protected void setupBanner() {
    }

    /**
     * No ad network is served here, so the container is left empty.
     */
    protected void loadBanner(ViewGroup container, String bannerId) {
    }

    /**
     * Example: theme A is already applied and A is current, so nothing happens. After a switch to
     * B, the background is rebuilt from B's two colours and B is recorded. Equality goes by
     * equals, not by identity.
     */
    protected void applyThemeBackground(View contentView) {
        Theme selectedTheme = ThemeManager.getInstance().getCurrentTheme();
        // The background is rebuilt only after a theme change. A null view leaves appliedTheme
        // unset, so the next call tries again.
        if (appliedTheme == null || !selectedTheme.equals(appliedTheme))
            if (contentView != null) {
                appliedTheme = selectedTheme;
                contentView.setBackground(ViewUtils.createBackground(this,
                        selectedTheme.backgroundPrimary,
                        selectedTheme.backgroundSecondary));
            }
    }

    /**
     * Only one action is kept; a second call replaces the first.
     */
    public void setPendingAction(PendingAction pendingAction) {
        this.pendingAction = pendingAction;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The kept action runs once the storage permission is granted; a refusal drops it.
        if (pendingAction != null && com.utility.RuntimePermissions.checkAccessStoragePermission(this)) {
            pendingAction.execute(this);
        }
        // Cleared after execute, so the action runs at most once. This also drops any action that
        // execute itself set.
        pendingAction = null;
    }
}
