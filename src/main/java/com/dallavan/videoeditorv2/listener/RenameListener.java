/*
 * Callback for a rename flow, with one method for a name and path and one each for the cancel,
 * empty-name and finish outcomes.
 */
package com.dallavan.videoeditorv2.listener;

public interface RenameListener {
    public void onRename(String name, String path);

    public void onCancel();

    public void onNameEmpty();

    public void onFinish();
}
