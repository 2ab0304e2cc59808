/*
 * Callback with no arguments, fired to ask a listener to refresh.
 */
package com.dallavan.videoeditorv2.listener;

public interface RefreshListener {
    public void onRefresh();
}
