/*
 * A bottom sheet offers six actions for one AbsModel: share, delete, detail, rename, open file and
 * set ringtone. Each button forwards to the matching OptionListener method. The constructor builds
 * the whole sheet, titles it with the model's name and hides the ringtone row when hideRingtone is
 * true. show and dismiss then act on the ready BottomSheetDialog.
 */
package com.dallavan.videoeditorv2.dialog;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dallavan.videoeditorv2.model.AbsModel;
import com.dallavan.videoeditorv2.model.GifModel;
import com.dallavan.videoeditorv2.model.MusicModel;
import com.dallavan.videoeditorv2.model.VideoModel;
import com.editormv.video.vhai.std.R;

public class OptionBottomDialog {
    Context context;
    BottomSheetDialog dialog;
    AbsModel model;
    VideoModel videoModel;
    GifModel gifModel;
    MusicModel musicModel;
    TextView titleView;
    OptionListener listener;
    boolean hideRingtone = false;

    public OptionBottomDialog(final Context context, AbsModel model, OptionListener listener, boolean hideRingtone) {
        this.listener = listener;
        this.model = model;
        this.context = context;
        this.hideRingtone = hideRingtone;
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_option_bottom, null);
        titleView = dialogView.findViewById(R.id.btn_title);

        // Reads the model's name at construction, so the model must be non-null.
        titleView.setText(model.getName());

        dialogView.findViewById(R.id.btn_share).setOnClickListener((View view1) ->{
            onShareClick(listener, view1);
        });
        dialogView.findViewById(R.id.btn_delete).setOnClickListener((View view1) ->{
            onDeleteClick(listener, view1);
        });

        dialogView.findViewById(R.id.btn_detail).setOnClickListener((View view1) ->{
            onDetailClick(listener, view1);
        });

        dialogView.findViewById(R.id.btn_rename).setOnClickListener((View view1) ->{
            // The name is read again at click time and passed to onRename as the current file
            // name.
            onRenameClick(listener, model, view1);
        });

        dialogView.findViewById(R.id.btn_open_file).setOnClickListener((View view1) ->{
            onOpenFileClick(listener, view1);
        });

        dialogView.findViewById(R.id.btn_set_ringtone).setOnClickListener((View view1) ->{
            onRingtoneClick(listener, view1);
        });

        // Both branches set the visibility explicitly, so the layout's default never decides
        // whether the ringtone row shows.
        if(hideRingtone){
            dialogView.findViewById(R.id.btn_set_ringtone).setVisibility(View.GONE);
        }else {
            dialogView.findViewById(R.id.btn_set_ringtone).setVisibility(View.VISIBLE);
        }

        // The dialog is assigned only at the end of the constructor, after every view is wired.
        dialog = new BottomSheetDialog(context);

        dialog.setContentView(dialogView);
    }


    private static void onShareClick(OptionListener listener, View view) {
        listener.onShare();
    }


    private static void onDeleteClick(OptionListener listener, View view) {
        listener.onDelete();
    }

    private static void onDetailClick(OptionListener listener, View view) {
        listener.onDetail();
    }


    /**
     * The listener receives the name as it stands when the button is tapped, not a copy made
     * earlier.
     */
    private static void onRenameClick(OptionListener listener, AbsModel model, View view) {
        listener.onRename(model.getName());
    }

    private static void onOpenFileClick(OptionListener listener, View view) {
        listener.onOpenFile();
    }


    private static void onRingtoneClick(OptionListener listener, View view) {
        listener.onSetRingtone();
    }

    /**
     * Does nothing if the dialog is null; the same guard appears in show.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }


    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Each method answers one button of the sheet. None of them closes the sheet, so the
     * implementer decides when to call dismiss.
     */
    public interface OptionListener {
        public void onDelete();

        public void onRename(String filename);

        public void onOpenFile();

        public void onShare();

        public void onSetRingtone();

        public void onDetail();

    }
}
