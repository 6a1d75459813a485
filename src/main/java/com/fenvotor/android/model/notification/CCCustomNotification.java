package com.fenvotor.android.model.notification;

/**
 * A message shown in the app's notification center; a dismissable one can be closed by the user.
 */
public class CCCustomNotification {

    public String title;
    public String messageBody;
    public boolean dismissable = false;

    public CCCustomNotification() {
    }
}
