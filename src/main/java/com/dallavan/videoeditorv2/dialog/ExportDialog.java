/*
 * Collects export options for a VideoModel: a file name, fast or slow conversion, and a request to
 * pick a resolution. The constructor builds the dialog but does not show it, so the caller must
 * call show. The radio choice is kept in slowSelected and read through isSlowSelected. The
 * resolution row only forwards to ResolutionListener, and OK passes the name through
 * RenameListener.
 */
package com.dallavan.videoeditorv2.dialog;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.videoeditorv2.listener.RenameListener;
import com.dallavan.videoeditorv2.util.Logger;
import com.dallavan.videoeditorv2.util.MediaUtils;
import com.dallavan.videoeditorv2.model.VideoModel;
import com.editormv.video.vhai.std.R;

public class ExportDialog extends BaseDialog{
    private RenameListener listener;
    private Context context;
    private TextView fastLabel;
    private VideoModel videoModel;
    private int resolutionIndex = 1;
    private ResolutionListener callback;
    private TextView resolutionText;
    private EditText fileNameInput;
    private View resolutionView;
    private ImageView fastRadio;
    private ImageView slowRadio;
    /**
     * Starts false, so fast counts as chosen until slow is tapped. The radio images keep whatever
     * state the layout gives them until the first tap.
     */
    private boolean slowSelected;
    public ExportDialog(Context context,RenameListener listener, VideoModel videoModel, ResolutionListener callback){
        super(context);
        this.listener = listener;
        this.videoModel = videoModel;
        this.context = context;
        this.callback = callback;
        // Runs after all fields are assigned because createDialog reads context and videoModel.
        createDialog();
    }

    @Override
    public void createDialog() {
        super.createDialog();

        fastRadio = getView().findViewById(R.id.iv_fast);
        slowRadio = getView().findViewById(R.id.iv_slow);
        fastLabel = getView().findViewById(R.id.tv_fast);
        // The label is the fast text followed by the recommend text in parentheses.
        fastLabel.setText(context.getString(R.string.fast) + "("+context.getString(R.string.recommend)+")");

        fileNameInput = (EditText)getView().findViewById(R.id.edt_file_name);
        fileNameInput.setInputType(InputType.TYPE_CLASS_TEXT);

        videoModel.getPath();
        // Reads videoModel, so a null model fails here while the dialog is being built.
        Logger.log("xxx "+videoModel.getPath());

        getView().findViewById(R.id.view_fast_convert).setOnClickListener((View view) ->{
            onFastClick(view);
        });

        getView().findViewById(R.id.view_slow_convert).setOnClickListener((View view) ->{
            onSlowClick(view);
        });

        getView().findViewById(R.id.tv_ok).setOnClickListener((View view) ->{
            onOkClick(view);
        });

        getView().findViewById(R.id.tv_cancel).setOnClickListener((View view) ->{
            onCancelClick(view);
        });

        // The dialog keeps no resolution state of its own; whatever the callback picks is tracked
        // outside this class.
        getView().findViewById(R.id.view_choose_resolution).setOnClickListener((View view) ->{
            onResolutionClick(view);
        });

    }

    private void onFastClick(View view) {
        selectFast();
    }

    private void onSlowClick(View view) {
        selectSlow();
    }

    private void onOkClick(View view) {
        submit();
    }

    private void onCancelClick(View view) {
        cancel();
    }

    private void onResolutionClick(View view) {
        callback.onResolutionChosen();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_save;
    }
    private void init() {

    }
    /**
     * Closes first, then validates: empty names report onNameEmpty, invalid ones onFinish, valid ones
     * pass the trimmed name twice.
     */
    private void submit() {
        dismiss();
        String val = fileNameInput.getText().toString().trim();
        if(val.isEmpty()){
            listener.onNameEmpty();
            return;
        }
        if(MediaUtils.isInvalidName(val)){
            listener.onFinish();
            return;
        }
        // The same trimmed text is sent twice, so " clip " reaches onRename as "clip", "clip".
        listener.onRename(fileNameInput.getText().toString().trim(),fileNameInput.getText().toString().trim());
    }

    private void cancel(){
        listener.onCancel();
    }

    /**
     * Sets the flag and both radio images together so the choice and its display stay in step.
     */
    private void selectSlow() {
        slowSelected = true;
        slowRadio.setImageResource(R.drawable.ic_radio_button_checked_black_24dp);
        fastRadio.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
    }

    public boolean isSlowSelected() {
        return slowSelected;
    }

    /**
     * The mirror of selectSlow: it clears the flag and swaps which radio image is checked.
     */
    private void selectFast() {
        slowSelected = false;
        fastRadio.setImageResource(R.drawable.ic_radio_button_checked_black_24dp);
        slowRadio.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
    }

    private void setResolutionText(String text){
        resolutionText.setText(text);
    }

    public View getResolutionText(){
        return resolutionText;
    }

    /**
     * Receives taps on the resolution row with no arguments; the implementer decides what to offer
     * and keeps the result.
     */
    public interface ResolutionListener{
        void onResolutionChosen();
    }

}
