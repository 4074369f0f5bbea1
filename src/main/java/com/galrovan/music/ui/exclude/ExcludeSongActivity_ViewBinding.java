/*
 * Binds ExcludeSongActivity's toolbar, banner container and content view to the views in source on
 * top of the base binding, and nulls them again in unbind.
 */
package com.galrovan.music.ui.exclude;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.Utils;

import com.galrovan.music.ui.base.BaseActivity_ViewBinding;

import galrovan.team.music.player.R;

public class ExcludeSongActivity_ViewBinding extends BaseActivity_ViewBinding {
    private ExcludeSongActivity target;

    public ExcludeSongActivity_ViewBinding(ExcludeSongActivity target, View source) {
        super(target, source);
        this.target = target;
        // Each lookup is required, so a missing id or a view of the wrong type throws here at bind
        // time; container takes its id from the com.utility resources.
        target.toolbarExcludeSongs = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbarExcludeSongs'", Toolbar.class);
        target.llBannerBottom = Utils.findRequiredViewAsType(source, R.id.ll_banner_bottom, "field 'llBannerBottom'", LinearLayout.class);
        target.container = Utils.findRequiredView(source, com.utility.R.id.container, "field 'container'");
    }

    @Override
    public void unbind() {
        ExcludeSongActivity target = this.target;
        // A second unbind throws because target is nulled on the first call. The fields are
        // cleared before super.unbind releases the base bindings.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.toolbarExcludeSongs = null;
        target.llBannerBottom = null;
        target.container = null;
        super.unbind();
    }
}
