/*
 * Shows the detail layout as soon as it is constructed. setOnConfirmListener can then attach the
 * confirm action, because the view already exists.
 */
package com.dallavan.videoeditorv2.dialog;

import android.content.Context;
import android.view.View;

import com.editormv.video.vhai.std.R;

public class DetailDialog extends BaseDialog{
    public DetailDialog(Context context){
        super(context);
        createDialog();
        show();
    }
    public void setOnConfirmListener(View.OnClickListener listener){
        getView().findViewById(R.id.btn_yes_detail).setOnClickListener(listener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_detail;
    }
}
