/*
 * Immutable menu entry bundling a background color int, an icon int, a title and the Fragment to
 * show; the fragment is kept by reference, not copied.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.model;

import android.support.v4.app.Fragment;

/**
 * helper for menu layout
 */
public class TALTAREL_ObjectLayoutAction {

    private int backgroundColor;
    private int icon;
    private String title;
    private Fragment fragment;


    public TALTAREL_ObjectLayoutAction(int backgroundColor, int icon, String title, Fragment fragment) {
        this.backgroundColor = backgroundColor;
        this.icon = icon;
        this.title = title;
        this.fragment = fragment;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public Fragment getFragment() {
        return fragment;
    }

}
