/*
 * Pair of argument-free callbacks, one for show and one for hide.
 */
package com.dallavan.videoeditorv2.listener;

public interface StateListener {
    public void onShow();

    public void onHide();
}
