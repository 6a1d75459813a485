/*
 * Timeline state that reacts to tutorial callbacks. Nothing happens when the tutorial starts. When
 * it ends, the flow moves on to the camera start state with isLive set to true, which is the same
 * target and arguments the start state uses when no tutorial is pending.
 */
package com.fenvotor.android.controller.activity.timeline.States;

import com.fenvotor.android.controller.activity.timeline.TimelineStateManager;
import com.fenvotor.android.controller.activity.timeline.TimelineTutorial;
import com.fenvotor.android.utilities.CCWeakReference;

import java.util.HashMap;

public class TimelineState_Tutorial extends TimelineState implements TimelineTutorial.TimelineTutorialInterface{
    /*--------------------------------------------------
       Public Methods
     ---------------------------------------------------*/
    public TimelineState_Tutorial(TimeLineStateEnum state, TimelineStateManager manager, CCWeakReference<TimelineStateManager.TimelineStateListener> listener, HashMap contentArgs){
        super(state, manager, listener, contentArgs);
    }

    @Override
    public String stateName(){
        return "TIMELINESTATE_TUTORIAL";
    }

    @Override
    public void onTutorialStart(TimelineTutorial tutorial){

    }

    @Override
    public void onTutorialEnd(TimelineTutorial tutorial){
        // A new map is built on each call, so no transition shares its arguments with another.
        HashMap<String, Object> map = new HashMap<>();
        map.put("isLive", true);
        manager.gotoState(TimeLineStateEnum.TIMELINESTATE_CAMERA_START, map);
    }
}
