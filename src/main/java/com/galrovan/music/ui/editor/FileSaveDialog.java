/*
 * Builds a dialog that prefills the name field and answers only through Save. arg1 is taken from
 * the checked radio button's position among the group's children, so the buttons' order in the
 * layout defines the type numbers.
 */
package com.galrovan.music.ui.editor;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.widget.EditText;
import android.widget.RadioGroup;

import galrovan.team.music.player.R;

/**
 * Asks for the output type and a name, prefilled with the song's title. Save answers through the
 * Message: arg1 the type (0 music, 1 alarm, 2 notification, 3 ringtone: the order of the
 * choices), obj the name.
 */
public class FileSaveDialog extends Dialog {

    public FileSaveDialog(Context context, String title, final Message response) {
        super(context);
        setTitle(R.string.file_save_title);
        setContentView(R.layout.dialog_file_save);
        final EditText name = findViewById(R.id.filename);
        name.setText(title);
        final RadioGroup types = findViewById(R.id.rg_output_type);
        findViewById(R.id.btn_file_save).setOnClickListener(v -> {
            // Example: the third child is checked, so arg1 is 2. With nothing checked,
            // findViewById(-1) returns null and indexOfChild gives -1.
            response.arg1 = types.indexOfChild(types.findViewById(types.getCheckedRadioButtonId()));
            response.obj = name.getText().toString();
            response.sendToTarget();
            dismiss();
        });
        // Cancel, Back or an outside tap sends nothing.
        findViewById(R.id.btn_file_cancel).setOnClickListener(v -> dismiss());
    }
}
