/*
 * Receives a row position and the new on/off state of its switch.
 */
package com.fenvotor.android.controller.activity.notification;

public interface OptionAdapterCallback {

    public void switchCallback(int position, boolean status);
}
