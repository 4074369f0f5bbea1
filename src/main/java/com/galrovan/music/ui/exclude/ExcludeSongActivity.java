/*
 * Hosts two folder lists, ExcludeFoldersFragment and IncludeFoldersFragment, and one toolbar save
 * action that serves whichever list is showing. setupToolbar places ExcludeFoldersFragment in
 * fr_exclude_folder and listens for back stack changes. On each change, updateFragmentState sets
 * the title, icon and visibility of saveMenuItem from the fragment it finds. A tap on save is
 * routed to that same fragment's saveChanges, and back or up navigation ends with a call to
 * onBackNavigation on the exclude list.
 */
package com.galrovan.music.ui.exclude;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galrovan.music.ui.base.BaseActivity2;
import com.galrovan.music.ui.exclude.item.exclude.ExcludeFoldersFragment;
import com.galrovan.music.ui.exclude.item.include.IncludeFoldersFragment;
import com.galrovan.music.utils.FragmentNavigator;
import com.utility.R;

import java.lang.reflect.Field;

public class ExcludeSongActivity extends BaseActivity2 {

    @BindView(galrovan.team.music.player.R.id.toolbar)
    Toolbar toolbarExcludeSongs;

    @BindView(galrovan.team.music.player.R.id.ll_banner_bottom)
    LinearLayout llBannerBottom;

    @BindView(R.id.container)
    View container;

    private Context context;
    private MenuItem saveMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(galrovan.team.music.player.R.layout.activity_exclude_songs);
        ButterKnife.bind(this);
        context = this;
        setupToolbar();

    }

    /**
     * Must run after ButterKnife.bind because it reads toolbarExcludeSongs. It also places the
     * first fragment and adds the back stack listener, so a second call would add a second
     * listener.
     */
    private void setupToolbar() {
        setSupportActionBar(toolbarExcludeSongs);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Make the toolbar title scroll as a marquee.
        try {
            Field f;
            // Reads the toolbar's private title view by reflection. If that field is absent or
            // access is refused, the empty catch blocks leave the default title look and setup
            // carries on.
            f = toolbarExcludeSongs.getClass().getDeclaredField("mTitleTextView");
            f.setAccessible(true);
            TextView textView = (TextView) f.get(toolbarExcludeSongs);
            textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            textView.setFocusable(true);
            textView.setFocusableInTouchMode(true);
            // A marquee scrolls only while its view is focused and selected, so focus and
            // setSelected(true) are both needed; the repeat limit of -1 makes it scroll without
            // end.
            textView.requestFocus();
            textView.setSingleLine(true);
            textView.setSelected(true);
            textView.setMarqueeRepeatLimit(-1);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
        getSupportActionBar().setTitle(galrovan.team.music.player.R.string.act_title_exclude_song);
        applyThemeBackground(container);
        FragmentNavigator.
                showFragment(ExcludeFoldersFragment.newInstance(), false, "FOLDER_EXCLUDE", getSupportFragmentManager(),
                        galrovan.team.music.player.R.id.fr_exclude_folder);
        // Keep the title and save action in sync with the shown fragment.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> updateFragmentState());
    }

    /**
     * The include container is checked first, so when both containers hold a match, the include
     * title and ic_hide icon win. Save is visible only while the matched list is not empty, and
     * nothing changes when neither fragment is found.
     */
    private void updateFragmentState() {
        Fragment normalFragment = getSupportFragmentManager().findFragmentById(galrovan.team.music.player.R.id.fr_normal_folder);
        if (normalFragment != null && normalFragment instanceof IncludeFoldersFragment) {
            getSupportActionBar().setTitle(galrovan.team.music.player.R.string.act_title_include_song);
            if (saveMenuItem != null) {
                saveMenuItem.setIcon(galrovan.team.music.player.R.drawable.ic_hide);
                saveMenuItem.setVisible(!((IncludeFoldersFragment) normalFragment).isListEmpty());
            }
            return;
        }


        Fragment excludeFragment = getSupportFragmentManager().findFragmentById(galrovan.team.music.player.R.id.fr_exclude_folder);
        if (excludeFragment != null && excludeFragment instanceof ExcludeFoldersFragment) {
            getSupportActionBar().setTitle(galrovan.team.music.player.R.string.act_title_exclude_song);
            if (saveMenuItem != null) {
                saveMenuItem.setIcon(galrovan.team.music.player.R.drawable.show);
                saveMenuItem.setVisible(!((ExcludeFoldersFragment) excludeFragment).isListEmpty());
            }
            return;
        }
    }

    /**
     * Lets a fragment hide or show the save action directly; it does nothing before the menu
     * exists.
     */
    public void setSaveItemHidden(boolean hidden) {
        if (saveMenuItem != null) {
            saveMenuItem.setVisible(!hidden);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(galrovan.team.music.player.R.menu.menu_include_exclude, menu);
        // saveMenuItem stays null until this point, which is why every other use checks it first.
        saveMenuItem = menu.findItem(galrovan.team.music.player.R.id.action_save);

        // Back stack changes that fired before the menu existed could not set the icon or
        // visibility, so the state is applied once the item is known.
        updateFragmentState();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save goes to the include list when it is present and otherwise to the exclude list. If
        // neither is found, the tap falls through to the base handling.
        if (item.getItemId() == galrovan.team.music.player.R.id.action_save) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(galrovan.team.music.player.R.id.fr_normal_folder);
            if (fragment != null && fragment instanceof IncludeFoldersFragment) {
                ((IncludeFoldersFragment) fragment).saveChanges();
                return true;
            }

            fragment = getSupportFragmentManager().findFragmentById(galrovan.team.music.player.R.id.fr_exclude_folder);
            if (fragment != null && fragment instanceof ExcludeFoldersFragment) {
                ((ExcludeFoldersFragment) fragment).saveChanges();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up is treated as a back press, after which the exclude list is told about the
        // navigation.
        onBackPressed();
        notifyExcludeFragment();
        return super.onSupportNavigateUp();
    }


    @Override
    protected void setupBanner() {
        loadBanner(llBannerBottom, getString(galrovan.team.music.player.R.string.banner_id));
    }

    /**
     * Does nothing unless fr_exclude_folder currently holds an ExcludeFoldersFragment.
     */
    public void notifyExcludeFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(galrovan.team.music.player.R.id.fr_exclude_folder);
        if (fragment != null && fragment instanceof ExcludeFoldersFragment) {
            ((ExcludeFoldersFragment) fragment).onBackNavigation();
        }
    }


    @Override
    public void onBackPressed() {
        // The notification comes after super has handled the back press, so the exclude list sees
        // the state that follows the pop.
        super.onBackPressed();
        notifyExcludeFragment();
    }
}
