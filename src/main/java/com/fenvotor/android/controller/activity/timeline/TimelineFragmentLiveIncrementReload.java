/*
 * Runs on the UI thread once per tick posted by TimelineFragmentLiveIncrementTask. It bumps the
 * fragment's tick counter, decides whether events wait, and reloads the timeline's current time.
 */
package com.fenvotor.android.controller.activity.timeline;

public class TimelineFragmentLiveIncrementReload implements Runnable {
    @Override
    public void run() {
        // If the reference yields null, the tick is ignored entirely.
        if (task.fragmentRef.get() != null) {
            TimelineFragment counted = ((TimelineFragment)task.fragmentRef.get());  counted.updateEventCounter++;
            TimelineFragment target = ((TimelineFragment)task.fragmentRef.get());
            // Events are only refreshed on every 60th tick.
            boolean waitToUpdate = ((TimelineFragment)task.fragmentRef.get()).updateEventCounter % 60 != 0;
            // For example, a counter of 120 gives false, so events refresh, while 121 gives true.
            target.waitToUpdateEvents = waitToUpdate;
            TimelineFragment.callReloadTimelineCurrentTime((TimelineFragment)task.fragmentRef.get());
        }

    }

    public final TimelineFragmentLiveIncrementTask task;


    public TimelineFragmentLiveIncrementReload(TimelineFragmentLiveIncrementTask task) {
        this.task = task;
    }

}
