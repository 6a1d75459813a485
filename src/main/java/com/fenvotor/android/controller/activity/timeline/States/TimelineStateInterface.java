/*
 * Lifecycle contract for timeline states: commands that change the substate, and the on* hooks
 * those commands call.
 */
package com.fenvotor.android.controller.activity.timeline.States;

public interface TimelineStateInterface {
    void start();
    void finish();
    void pause();
    void resume();
    void stop();

    void onStart();
    void onFinish();
    void onPause();
    void onResume();
    void onStop();
}
