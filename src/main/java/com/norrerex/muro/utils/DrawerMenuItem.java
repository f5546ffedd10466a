/*
 * Plain data holder whose public fields the constructor sets and callers may read or change
 * directly.
 */
package com.norrerex.muro.utils;

/**
 * One entry of the navigation drawer: a section with its icon, or a header that only shows its
 * title.
 */
public class DrawerMenuItem {
    public String title;
    public int icon;
    public boolean isHeader;

    public DrawerMenuItem(String title, int icon, boolean isHeader) {
        this.title = title;
        this.icon = icon;
        this.isHeader = isHeader;
    }
}
