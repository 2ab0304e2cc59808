// Stand-in for the PowerMenu library: only the members this app calls.
package com.skydoves.powermenu;

public interface OnDismissedListener {
    void onDismissed();
}
