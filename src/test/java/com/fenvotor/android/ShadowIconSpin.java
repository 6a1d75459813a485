package com.fenvotor.android;

import android.widget.TextView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Iconify's "spin" markup (the Upgrade Center's scan button, the drawer's busy cog, the edge-storage refresh) redraws
 * its view and posts itself again on every animation frame while the view is attached. Robolectric runs each frame at
 * once, so any idling of the main looper while such an icon shows would never end: here each post redraws once.
 */
@Implements(className = "com.joanzapata.iconify.internal.ParsingUtil$1$1", isInAndroidSdk = false)
public class ShadowIconSpin {

    @RealObject
    private Runnable frame;

    @Implementation
    protected void run() {
        Object attachListener = ReflectionHelpers.getField(frame, "this$0");
        if (ReflectionHelpers.<Boolean>getField(attachListener, "isAttached")) {
            ReflectionHelpers.<TextView>getField(attachListener, "val$target").invalidate();
        }
    }
}
