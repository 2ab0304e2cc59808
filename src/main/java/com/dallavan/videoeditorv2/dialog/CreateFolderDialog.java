/*
 * Asks for a folder name under parentPath, shows a live preview of the resulting path, and reports
 * the outcome to a RenameListener. The five-argument constructor only stores its arguments.
 * createDialog then inflates the layout through the base class, wires the text watcher and both
 * buttons, asks for the soft keyboard and shows the dialog itself. OK checks the trimmed name
 * before building the path, and Cancel only notifies the listener.
 */
package com.dallavan.videoeditorv2.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dallavan.videoeditorv2.listener.RenameListener;
import com.dallavan.videoeditorv2.util.MediaUtils;
import com.editormv.video.vhai.std.R;

public class CreateFolderDialog extends BaseDialog{
    private EditText nameInput;
    private Context context;
    private int counter;

    private AlertDialog alertDialog;
    private AlertDialog.Builder builder;
    private RenameListener listener;
    private String initialName = null;
    private TextView previewText;
    private String hint = null;
    private String parentPath;
    private TextView confirmButton;
    /**
     * This constructor leaves the listener, context and parentPath null, so createDialog would
     * fail on it.
     */
    public CreateFolderDialog(Context context){
        super(context);
    }
    public CreateFolderDialog(Context context, RenameListener listener, String initName, String hint, String parent) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.initialName = initName;
        this.hint = hint;
        this.parentPath = parent;

    }

    @Override
    public void createDialog() {
        super.createDialog();
        previewText = getView().findViewById(R.id.tv_preview);
        // No separator is inserted, so parentPath "/sdcard/" gives a preview ending in
        // "/sdcard/BsVideoEditor".
        previewText.setText(context.getString(R.string.foler_will_be_create) + ": " + parentPath+"BsVideoEditor");

        confirmButton = getView().findViewById(R.id.save);
        confirmButton.setText(context.getString(R.string.create_new_folder));

        nameInput = (EditText)getView().findViewById(R.id.edt_name_file);
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT);

        nameInput.setText(initialName);
        // Puts the cursor after the prefilled name so the user can type straight on.
        nameInput.setSelection(nameInput.getText().length());
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // The preview is rebuilt from the whole current text on every edit; typing "Clips"
                // under "/sdcard/" shows "/sdcard/Clips".
                previewText.setText(context.getString(R.string.foler_will_be_create)+": "+parentPath + charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        getView().findViewById(R.id.btn_local_ok).setOnClickListener((View view) ->{
            onOkClick(view);
        });

        getView().findViewById(R.id.btn_local_cancel).setOnClickListener((View view) ->{
            onCancelClick(view);
        });

        // getWindow can return null, so the keyboard request is skipped in that case.
        if(getDialog().getWindow()!=null) {
            getDialog().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        show();
    }

    private void onOkClick(View view) {
        createFolder();
    }

    private void onCancelClick(View view) {
        cancel();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_save_create_folder;
    }
    /**
     * Empty input reports onNameEmpty and invalid names report onFinish, both leaving the dialog open
     * so the user can retry.
     */
    private void createFolder() {
        String val = nameInput.getText().toString().trim();
        if(val.isEmpty()){
            listener.onNameEmpty();
            return;
        }
        if(MediaUtils.isInvalidName(val)){
            listener.onFinish();
            return;
        }
        // parentPath is overwritten with the joined path, for example "/sdcard/" plus "Clips"
        // gives "/sdcard/Clips". That path is passed as the second argument to onRename. The
        // dialog is dismissed only on this path.
        parentPath = parentPath+val;
        listener.onRename(val,parentPath);
        dismiss();

    }

    /**
     * Only notifies the listener and does not dismiss the dialog here.
     */
    private void cancel(){
        listener.onCancel();
    }
}
