/*
 * Package-private callback that reports a chosen index as an int.
 */
package com.dallavan.videoeditorv2.listener;

interface IndexListener {
    public void onIndexSelected(int index);
}
