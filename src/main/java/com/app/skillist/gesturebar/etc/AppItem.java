/*
 * Plain holder. Only the disabled flag can change after construction; the other three values are
 * set once by the constructor and never reassigned.
 */
package com.app.skillist.gesturebar.etc;

import android.graphics.drawable.Drawable;

/**
 * One launchable app in the disable list. The disabled flag is the row's selection state: the
 * adapter flips it and the dialog's Save reads it back.
 */
public class AppItem {

    private String name;
    private Drawable icon;
    private String packageName;
    /**
     * The only mutable field. Anyone holding the same AppItem instance sees a change made through
     * setDisabled.
     */
    private boolean disabled;

    public AppItem(String name, Drawable icon, String packageName, boolean disabled)
    {
        this.name = name;
        this.icon = icon;
        this.packageName = packageName;
        this.disabled = disabled;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }
}
