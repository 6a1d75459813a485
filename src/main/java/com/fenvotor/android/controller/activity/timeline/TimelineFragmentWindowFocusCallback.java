/*
 * Decides, when run through CCUtils, whether to start or stop the fragment's media, and records
 * the result in the state manager's mMediaStarted flag. Nothing happens when there is no state
 * manager, when the toggle spinner is missing or has been opened, or when the calendar view is
 * showing.
 */
package com.fenvotor.android.controller.activity.timeline;

import com.fenvotor.android.utilities.CCUtils;

public class TimelineFragmentWindowFocusCallback implements CCUtils.RunOnThreadCallback {
    @Override
    public void run() {
        // A break out of this labeled block reaches the end of the method, so it has the same
        // effect as the plain return below.
        stateCheck:
        {
            if (this.fragment.timelineStateManager != null) {
                // A null spinner blocks the start and stop handling just as an opened one does.
                if (this.fragment.timelineToggleSpinner == null || this.fragment.timelineToggleSpinner.hasBeenOpened()) {
                    break stateCheck;
                }

                if (this.fragment.timelineCalendarView != null && this.fragment.timelineCalendarView.isShown()) {
                    break stateCheck;
                }

                // Starting takes priority. The flag is set before the start call, and a pending
                // forced stop cancels the start.
                if (startMedia && !this.fragment.forceStopLiveView) {
                    this.fragment.timelineStateManager.mMediaStarted = true;
                    TimelineFragment.callStartMediaFromResume(this.fragment);
                    return;
                }

                // && binds tighter than ||, so forceStopLiveView alone forces a stop. For example,
                // startMedia true with a forced stop skips the start above and stops here.
                // Clearing the flag afterwards makes a forced stop happen only once.
                if (!startMedia && this.fragment.timelineStateManager.mMediaStarted || this.fragment.forceStopLiveView) {
                    this.fragment.timelineStateManager.mMediaStarted = false;
                    TimelineFragment.stopPausedMedia(this.fragment);
                    this.fragment.forceStopLiveView = false;
                    return;
                }
            }

            return;
        }

    }

    public final TimelineFragment fragment;


    public final boolean startMedia;

    public TimelineFragmentWindowFocusCallback(TimelineFragment fragment, final boolean startMedia) {
        this.fragment = fragment;
        this.startMedia = startMedia;
    }

}
