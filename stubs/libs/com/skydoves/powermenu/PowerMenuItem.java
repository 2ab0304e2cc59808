// Stand-in for the PowerMenu library: only the members this app calls.
package com.skydoves.powermenu;

public class PowerMenuItem {
    final String title;
    boolean isSelected;

    public PowerMenuItem(String title, boolean isSelected) {
        this.title = title;
        this.isSelected = isSelected;
    }
}
