/*
 * Builds an AlertDialog from a layout that each subclass supplies through getLayoutId.
 * createDialog must run first, since view and dialog stay null until it inflates the layout and
 * builds the dialog.
 */
package com.dallavan.videoeditorv2.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

public abstract class BaseDialog {
    private Context context;
    private View view;
    private AlertDialog dialog;
    private AlertDialog.Builder builder;

    public abstract int getLayoutId();

    public BaseDialog(Context context) {
        this.context = context;
    }

    public void createDialog() {
        // The view is inflated with no parent; the dialog supplies the container through setView.
        view = LayoutInflater.from(context).inflate(getLayoutId(), null);
        builder = new AlertDialog.Builder(context);
        builder.setView(view);
        dialog = builder.create();
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    public View getView() {
        return view;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
