/*
 * Builds the guide dialog and records its use through GuideUsage. An automatic showing is counted
 * as soon as the dialog is built, and the "don't show again" choice is saved only when OK is
 * pressed.
 */
package com.galrovan.music.ui.editor;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import galrovan.team.music.player.R;

/**
 * Explains how to use the editor. Shown by the editor itself (counted, with a "don't show again"
 * box) or from the menu (fromMenu: neither).
 */
public class GuideDialog extends Dialog {

    public GuideDialog(final Context context, boolean fromMenu) {
        super(context);
        setTitle(R.string.guide_title);
        setContentView(R.layout.dialog_guide);
        final CheckBox dontShow = findViewById(R.id.cb_guide_dont_show);
        dontShow.setVisibility(fromMenu ? View.GONE : View.VISIBLE);
        if (!fromMenu) {
            // Counted when the dialog is built, whether or not show is called.
            GuideUsage.countShow(context);
        }
        findViewById(R.id.btn_guide_ok).setOnClickListener(v -> {
            // Closing without OK does not save the box.
            if (dontShow.isChecked()) {
                GuideUsage.disable(context);
            }
            dismiss();
        });
    }
}
