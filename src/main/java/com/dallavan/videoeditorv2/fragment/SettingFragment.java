/*
 * Settings screen that shows the folder where videos are saved and offers an about dialog, a store
 * listing and a feedback email. The save path is read from AppPreferences under "local_save_file"
 * when the views are set up. A BroadcastReceiver listening for "action_choose_folder" then
 * replaces the shown path with the "path_save_file" extra. The receiver is registered in initViews
 * and unregistered in onDestroy, so the two calls must stay paired.
 */
package com.dallavan.videoeditorv2.fragment;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dallavan.videoeditorv2.util.AppPreferences;
import com.dallavan.videoeditorv2.util.Logger;
import com.editormv.video.vhai.std.R;

public class SettingFragment extends BaseFragment {

    /**
     * Label for the current save folder, written by loadSavePath and by the receiver; it is null
     * until bindViews runs.
     */
    private TextView pathView;

    /**
     * The arguments Bundle is empty, so the fragment needs no parameters.
     */
    public static SettingFragment newInstance() {
        Bundle args = new Bundle();
        SettingFragment   fragment = new SettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        // Clears any menu items left by the base toolbar setup, so this screen shows only its
        // title and navigation button.
        getToolbar().getMenu().clear();
        getToolbar().setTitle(getString(R.string.setting));
        getToolbar().setNavigationIcon(com.hq.adsdk.maindafa.R.id.wrap_content);
        getToolbar().setNavigationOnClickListener(this::onBackClick);
    }

    private void onBackClick(View view) {
        // Returns to whatever fragment is below this one on the back stack.
        getFragmentManager().popBackStack();
    }





    @Override
    public void initViews() {
        // bindViews must come first, because both the receiver and loadSavePath write to pathView.
        bindViews();
        registerSaveFileReceiver();
        loadSavePath();
    }

    private void loadSavePath(){
        // An empty default means a missing preference is handled the same as no saved choice.
        String path = AppPreferences.getInstance().getWithDefault("local_save_file", String.class, "");
        if(TextUtils.isEmpty(path)){
            // Fallback folder under external storage root; with a root of "/storage/emulated/0"
            // the label reads "/storage/emulated/0/BsVideoEditor/".
            pathView.setText(Environment.getExternalStorageDirectory().getAbsolutePath()+"/BsVideoEditor/");
        } else {
            pathView.setText(path);
        }
    }

    private void registerSaveFileReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_choose_folder");
        // Registered on the context rather than the fragment, so it stays active until onDestroy
        // unregisters it.
        getContext().registerReceiver(saveFileReceiver, intentFilter);
    }

    private BroadcastReceiver saveFileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Switching on a null String would throw NullPointerException, so intents without an
            // action are dropped here.
            if (intent == null || intent.getAction() == null)
                return;
            String action = intent.getAction();
            switch (action) {
                case "action_choose_folder":
                    Logger.log("xxx    "+intent.getStringExtra("path_save_file"));
                    // If the extra is absent, getStringExtra returns null and the label is shown
                    // empty. Only the label changes here; nothing is written to preferences.
                    pathView.setText(intent.getStringExtra("path_save_file"));
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        getContext().unregisterReceiver(saveFileReceiver);
        super.onDestroy();
    }

    private void bindViews() {

        pathView = (TextView) findView(R.id.tv_show_path);

        findView(R.id.view_path).setOnClickListener(this::onPathClick);
        findView(R.id.view_version).setOnClickListener(this::onVersionClick);
        findView(R.id.view_share).setOnClickListener(this::onShareClick);
        findView(R.id.view_rate).setOnClickListener(this::onRateClick);

    }

    private void onPathClick(View view) {
        openPathPicker();
    }

    private void onVersionClick(View view) {
        showAboutDialog();
    }

    private void onShareClick(View view) {
        openRateOnStore();
    }

    private void onRateClick(View view) {
        sendFeedbackEmail();
    }

    private void showAboutDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            // Inflated with no parent because the dialog supplies its own container.
            View contentView = getLayoutInflater().inflate(R.layout.dialog_about, null);
            builder.setView(contentView);
            final AlertDialog dialog = builder.create();
            dialog.show();

            contentView.findViewById(R.id.tv_ok).setOnClickListener(v -> {
                dialog.dismiss();
            });

            TextView versionView = (TextView) contentView.findViewById(R.id.tv_version);
            // getPackageInfo can throw NameNotFoundException. The catch below only prints it, and
            // the dialog, already shown, keeps its default version text.
            String version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            versionView.setText(getString(R.string.version) + ": " + version);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting;
    }

    /**
     * Function open app available in android market for rating this app.
     */
    private void openRateOnStore() {
        // The market: scheme is handled by an installed store app.
        Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // These flags open the store in its own task, kept off the history once the user leaves
        // it.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            getContext().startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // Used when no app handles market: links; it opens the same listing as a web page.
            getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
        }
    }

    /**
     * Function send feedback about this app to developer
     */
    private void sendFeedbackEmail() {
        // ACTION_SENDTO with a mailto: URI limits the targets to email apps, and the chooser lets
        // the user pick one.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "feedback@mail.example", null));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + ": " + getString(R.string.feedback));
        startActivity(Intent.createChooser(intent, getString(R.string.feedback)));
    }

    private void openPathPicker(){
        // The folder chooser is added over this fragment. The label changes only when an
        // "action_choose_folder" broadcast reaches saveFileReceiver.
        addFragment(FolderChooserFragment.newInstance());
    }

}
