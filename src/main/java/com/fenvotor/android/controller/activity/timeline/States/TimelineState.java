/*
 * Base class for every state in the timeline state machine. Each state holds the manager that
 * switches states, a weak reference to the listener that supplies views and camera data, an extras
 * map and a substate. The public commands start, pause, resume, stop and finish change the
 * substate only from allowed substates, log the change and then call the matching on* hook.
 * Subclasses override these hooks to do their work. By default each hook hands this state and its
 * extras to the listener, if the listener still exists. changeState sends transitions to the
 * manager.
 */
package com.fenvotor.android.controller.activity.timeline.States;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.controller.activity.timeline.TimelineStateManager;
import com.fenvotor.android.utilities.CCWeakReference;

import java.util.HashMap;

public class TimelineState implements TimelineStateInterface {
    public enum TimeLineStateEnum {
        TIMELINESTATE_NONE,
        TIMELINESTATE_START,
        TIMELINESTATE_CAMERA_START,
        TIMELINESTATE_CAMERA_LOADING_DIALOG,
        TIMELINESTATE_CAMERA_LOADING_SNAPSHOTS,
        TIMELINESTATE_CAMERA_LOADING_SUCCESS,
        TIMELINESTATE_CAMERA_LOADING_FAILURE,
        TIMELINESTATE_CAMERA_LOADING_PAUSE,
        TIMELINESTATE_VIDEO_START,
        TIMELINESTATE_VIDEO_LOADING_DIALOG,
        TIMELINESTATE_VIDEO_LOADING_SNAPSHOTS,
        TIMELINESTATE_VIDEO_PLAYING,
        TIMELINESTATE_VIDEO_STOP,
        TIMELINESTATE_TUTORIAL,

    }

    public enum TimelineStateSubState {
        SUBSTATE_NONE,
        SUBSTATE_START,
        SUBSTATE_PAUSE,
        SUBSTATE_RESUME,
        SUBSTATE_STOP,
        SUBSTATE_FINISH
    }

    public String logTag = "TimelineState";
    public TimelineStateManager manager;
    public CCWeakReference<TimelineStateManager.TimelineStateListener> listenerRef;
    public HashMap extras;
    public TimeLineStateEnum type;
    /**
     * Starts at NONE so that the first start() is accepted. start() also accepts FINISH, but it
     * rejects STOP, so a stopped state object cannot be started again.
     */
    public TimelineStateSubState subState = TimelineStateSubState.SUBSTATE_NONE;

    public TimelineState(TimeLineStateEnum stateType, TimelineStateManager stateManager, CCWeakReference<TimelineStateManager.TimelineStateListener> stateListenerRef, HashMap stateExtras){
        type = stateType;
        manager = stateManager;
        listenerRef = stateListenerRef;
        extras = stateExtras;
    }

    /**
     * Always passes null extras. A state that has to pass data to the next state calls
     * manager.gotoState with a map of its own.
     */
    public void changeState(TimelineState.TimeLineStateEnum timeLineStateEnum){
        manager.gotoState(timeLineStateEnum, null);
    }

    /**
     * Pairs a target state with the extras meant for it.
     */
    public class StateChangeObject{
        public StateChangeObject(TimeLineStateEnum timeLineStateEnum, HashMap hm){
            state = timeLineStateEnum;
            extras = hm;
        }
        public TimeLineStateEnum state;
        public HashMap extras;
    }

    @Override
    public void start(){
        // Calling start() again while started does nothing, because only NONE and FINISH lead to
        // START.
        if(subState == TimelineStateSubState.SUBSTATE_NONE || subState == TimelineStateSubState.SUBSTATE_FINISH) {
            subState = TimelineStateSubState.SUBSTATE_START;
            CCAndroidLog.e(logTag, "TIMELINE START:" + stateName());
            onStart();
        }
    }

    @Override
    public void finish(){
        // finish and stop act only from START, PAUSE or RESUME.
        if((subState == TimelineStateSubState.SUBSTATE_START) || (subState == TimelineStateSubState.SUBSTATE_PAUSE) || (subState == TimelineStateSubState.SUBSTATE_RESUME)) {
            subState = TimelineStateSubState.SUBSTATE_FINISH;
            CCAndroidLog.e(logTag, "TIMELINE FINISH:" + stateName());
            onFinish();
        }
    }

    @Override
    public void pause(){
        // A second pause() does nothing, and resume() below is accepted only from PAUSE, so the
        // on* hooks cannot fire twice in a row.
        if(subState == TimelineStateSubState.SUBSTATE_START || subState == TimelineStateSubState.SUBSTATE_RESUME) {
            subState = TimelineStateSubState.SUBSTATE_PAUSE;
            CCAndroidLog.e(logTag, "TIMELINE PAUSE:" + stateName());
            onPause();
        }
    }

    @Override
    public void resume(){
        if(subState == TimelineStateSubState.SUBSTATE_PAUSE) {
            subState = TimelineStateSubState.SUBSTATE_RESUME;
            CCAndroidLog.e(logTag, "TIMELINE RESUME:" + stateName());
            onResume();
        }
    }

    @Override
    public void stop(){
        // Accepts the same substates as finish(), but ends in STOP, which start() will not leave,
        // whereas FINISH can be started again.
        if((subState == TimelineStateSubState.SUBSTATE_START) || (subState == TimelineStateSubState.SUBSTATE_PAUSE) || (subState == TimelineStateSubState.SUBSTATE_RESUME)) {
            subState = TimelineStateSubState.SUBSTATE_STOP;
            CCAndroidLog.e(logTag, "TIMELINE STOP:" + stateName());
            onStop();
        }
    }

    public TimeLineStateEnum getType() {
        return type;
    }

    /**
     * Used only in the log lines. Subclasses override it with their enum name.
     */
    public String stateName(){
        return  "TimelineState_???";
    }

    @Override
    public void onStart(){
        // If the weakly held listener has already been cleared, the hook does nothing.
        if(listenerRef.get() != null){
            listenerRef.get().onStart(this, extras);
        }
    }

    @Override
    public void onFinish(){
        if(listenerRef.get() != null){
            listenerRef.get().onFinish(this, extras);
        }
    }

    @Override
    public void onPause(){
        if(listenerRef.get() != null) {
            listenerRef.get().onPause(this, extras);
        }
    }

    @Override
    public void onResume(){
        if(listenerRef.get() != null) {
            listenerRef.get().onResume(this, extras);
        }
    }

    @Override
    public void onStop(){
        // Video is stopped through the manager before the listener check, so it stops even when
        // the listener is gone.
        manager.stopVideo();
        if(listenerRef.get() != null) {
            listenerRef.get().onStop(this, extras);
        }
    }
}
