/*
 * Timer task that is fired off the UI thread and hands each tick to the fragment's activity UI
 * thread as a TimelineFragmentLiveIncrementReload. The fragment is reached only through the
 * reference passed in.
 */
package com.fenvotor.android.controller.activity.timeline;

import android.app.Activity;

import com.fenvotor.android.utilities.CCWeakReference;

import java.util.TimerTask;

public class TimelineFragmentLiveIncrementTask extends TimerTask {
    @Override
    public void run() {
        if (fragmentRef.get() != null) {
            Activity activity = ((TimelineFragment)fragmentRef.get()).getActivity();
            // getActivity is null while the fragment is detached, and that tick is dropped.
            if (activity != null) {
                activity.runOnUiThread(new TimelineFragmentLiveIncrementReload(this));
            }

        }
    }

    public final CCWeakReference fragmentRef;


    /**
     * Only the reference is stored. The fragment argument itself is not kept.
     */
    public TimelineFragmentLiveIncrementTask(TimelineFragment fragment, CCWeakReference reference) {
        super();
        this.fragmentRef = reference;
    }

}
