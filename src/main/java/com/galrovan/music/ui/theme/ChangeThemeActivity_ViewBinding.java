/*
 * Binds the theme screen's toolbar, banner row, container and theme list, after the BaseActivity
 * binding has set up the fields it handles. unbind clears this class's fields first and then hands
 * over to the base unbind. Each lookup fails if the layout lacks the view.
 */
package com.galrovan.music.ui.theme;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.Utils;

import com.galrovan.music.ui.base.BaseActivity_ViewBinding;

import galrovan.team.music.player.R;

public class ChangeThemeActivity_ViewBinding extends BaseActivity_ViewBinding {
    private ChangeThemeActivity target;

    public ChangeThemeActivity_ViewBinding(ChangeThemeActivity target, View source) {
        // The base binding runs first, so the base-class fields are set before these.
        super(target, source);

        this.target = target;

        target.toolbarChangeTheme = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbarChangeTheme'", Toolbar.class);
        target.llBannerBottom = Utils.findRequiredViewAsType(source, R.id.ll_banner_bottom, "field 'llBannerBottom'", LinearLayout.class);
        // The container is found untyped because its field is a plain View; its id comes from
        // com.utility.R.
        target.container = Utils.findRequiredView(source, com.utility.R.id.container, "field 'container'");
        target.rvThemes = Utils.findRequiredViewAsType(source, R.id.rv_themes, "field 'rvThemes'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        ChangeThemeActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbarChangeTheme = null;
        target.llBannerBottom = null;
        target.container = null;
        target.rvThemes = null;

        // The base unbind runs last, after this class's own fields are cleared.
        super.unbind();
    }
}
