/*
 * Asks for a new file name, prefilled with initName under a title the caller chooses, and reports
 * through a RenameListener. createDialog inflates the layout, wires OK and Cancel, requests the
 * keyboard and shows the dialog itself. On OK the dialog closes before the name is checked.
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

public class RenameFileDialog extends BaseDialog{
    private EditText nameInput;
    private Context context;
    private int counter;

    private AlertDialog dialog;
    private AlertDialog.Builder builder;
    private RenameListener listener;
    private String initialName = null;
    private TextView titleText;
    private String title = null;
    public RenameFileDialog(Context context, RenameListener listener, String initName, String title) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.initialName = initName;
        this.title = title;

    }

    @Override
    public void createDialog() {
        super.createDialog();

        // The view with the save id serves as this dialog's title.
        titleText = getView().findViewById(R.id.save);
        titleText.setText(title);

        nameInput = (EditText)getView().findViewById(R.id.edt_name_file);

        nameInput.setText(initialName);
        // Moves the cursor to the end of the prefilled name.
        nameInput.setSelection(nameInput.getText().length());
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT);

        getView().findViewById(R.id.btn_local_ok).setOnClickListener((View view) ->{
            onOkClick(view);
        });

        getView().findViewById(R.id.btn_local_cancel).setOnClickListener((View view) ->{
            onCancelClick(view);
        });
        // The keyboard request is skipped when the dialog has no window yet.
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
    private void submit() {
        dismiss();
        String val = nameInput.getText().toString().trim();
        // matches("") is true only for an empty string, so this branch is taken for blank input
        // alone. For example, "   " trims to "" and triggers onNameEmpty.
        if(val.isEmpty()||val.matches("")){
            listener.onNameEmpty();
            return;
        }else if (MediaUtils.isInvalidName(val)){
            listener.onFinish();
            return;
        }
        // Both arguments get the same trimmed text: " a.mp4 " arrives as "a.mp4", "a.mp4".
        listener.onRename(nameInput.getText().toString().trim(),nameInput.getText().toString().trim());
    }

    /**
     * Only notifies the listener and leaves the dialog open.
     */
    private void cancel(){
        listener.onCancel();
    }
}
