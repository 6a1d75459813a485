package com.fenvotor.android.obfuscation.viewholders;

/**
 * How one add-camera scan row looks for its item's add sub-state: info text, button icon,
 * spinner and cog.
 */
public class UpgradeCenterItem_Add_Cell_Configuration {
    public String info;
    public String buttonText;
    public boolean showSpinner;
    public boolean showCog;
}
