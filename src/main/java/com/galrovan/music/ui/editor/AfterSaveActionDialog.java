/*
 * Builds a dialog whose two buttons share one listener. The listener writes the pressed button's
 * id into the Message, sends it, and closes the dialog.
 */
package com.galrovan.music.ui.editor;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.view.View;

import galrovan.team.music.player.R;

/**
 * Offered after saving a ringtone: make it the default ringtone, or close. The pressed button's
 * id goes back through the Message as arg1.
 */
public class AfterSaveActionDialog extends Dialog {

    public AfterSaveActionDialog(Context context, final Message response) {
        super(context);
        setTitle(R.string.alert_title_success);
        setContentView(R.layout.dialog_after_save_action);
        View.OnClickListener listener = v -> {
            // The receiver tells the buttons apart by comparing arg1 with their view ids.
            response.arg1 = v.getId();
            response.sendToTarget();
            // Closing by Back or an outside tap sends nothing.
            dismiss();
        };
        findViewById(R.id.button_make_default).setOnClickListener(listener);
        findViewById(R.id.button_do_nothing).setOnClickListener(listener);
    }
}
