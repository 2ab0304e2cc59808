/*
 * Prompts for a file name to save under, using a title and initial name the caller passes in, and
 * reports the result through a RenameListener. createDialog builds the dialog through the base
 * class, wires the OK and Cancel buttons, asks for the soft keyboard and shows the dialog. Calling
 * the constructor alone displays nothing.
 */
package com.dallavan.videoeditorv2.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dallavan.videoeditorv2.listener.RenameListener;
import com.dallavan.videoeditorv2.util.MediaUtils;
import com.editormv.video.vhai.std.R;

public class SaveFileDialog extends BaseDialog{
    private EditText nameInput;
    private Context context;
    private int counter;

    private AlertDialog dialog;
    private AlertDialog.Builder builder;
    private RenameListener listener;
    private String initialName = null;
    private TextView titleText;
    private String title = null;
    public SaveFileDialog(Context context, RenameListener listener, String initName, String title) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.initialName = initName;
        this.title = title;

    }

    @Override
    public void createDialog() {
        super.createDialog();

        // The title text goes into the view with the save id.
        titleText = getView().findViewById(R.id.save);
        titleText.setText(title);

        nameInput = (EditText)getView().findViewById(R.id.edt_name_file);
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT);

        nameInput.setText(initialName);
        // The cursor is placed after the prefilled name, which lets the user extend or edit it.
        nameInput.setSelection(nameInput.getText().length());

        getView().findViewById(R.id.btn_local_ok).setOnClickListener((View view) ->{
            onOkClick(view);
        });

        getView().findViewById(R.id.btn_local_cancel).setOnClickListener((View view) ->{
            onCancelClick(view);
        });
        // getWindow may be null before display, hence the check.
        if(getDialog().getWindow()!=null) {
            getDialog().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        show();
    }

    private void onOkClick(View view) {
        submit();
    }

    private void onCancelClick(View view) {
        cancel();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_save_file;
    }
    /**
     * Dismisses first, so onNameEmpty for empty input and onFinish for an invalid name are reported
     * after the dialog closes.
     */
    private void submit() {
        dismiss();
        String val = nameInput.getText().toString().trim();
        if(val.isEmpty()){
            listener.onNameEmpty();
            return;
        }
        if(MediaUtils.isInvalidName(val)){
            listener.onFinish();
            return;
        }
        // The trimmed text is passed as both arguments: typing " out " yields onRename("out",
        // "out").
        listener.onRename(nameInput.getText().toString().trim(),nameInput.getText().toString().trim());

    }

    /**
     * Cancel informs the listener without closing the dialog from here.
     */
    private void cancel(){
        listener.onCancel();
    }
}
