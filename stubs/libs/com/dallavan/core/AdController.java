// Ad-service stand-in that shows no ad: the maker's interstitial ad controller.
package com.dallavan.core;

public class AdController {
    /** Would show an interstitial ad; shows none. */
    public void show() {
    }
}
