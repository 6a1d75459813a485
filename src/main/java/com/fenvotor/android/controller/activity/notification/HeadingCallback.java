/*
 * Receives the adapter position of a tapped notification heading row.
 */
package com.fenvotor.android.controller.activity.notification;

public interface HeadingCallback {

    public void headingItemClick(int position);
}
