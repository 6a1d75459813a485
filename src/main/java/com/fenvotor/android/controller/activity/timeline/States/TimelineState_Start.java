/*
 * Decides where the timeline flow goes when it enters its start state. If the stored help-tutorial
 * flag is set, it clears the flag and moves to the tutorial state. Otherwise it goes straight to
 * the camera start state, with isLive set in the arguments.
 */
package com.fenvotor.android.controller.activity.timeline.States;

import com.fenvotor.android.controller.activity.timeline.TimelineStateManager;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.utilities.CCUtils;
import com.fenvotor.android.utilities.CCWeakReference;

import java.util.HashMap;

public class TimelineState_Start extends TimelineState {

    /*--------------------------------------------------
       Public Methods
     ---------------------------------------------------*/
    public TimelineState_Start(TimeLineStateEnum state, TimelineStateManager manager, CCWeakReference<TimelineStateManager.TimelineStateListener> listener, HashMap contentArgs){
        super(state, manager, listener, contentArgs);
    }

    @Override
    public String stateName(){
        return "TIMELINESTATE_START";
    }

    @Override
    public void onStart(){
        super.onStart();
        Boolean hasTutorial = CCUtils.INSTANCE.getHelpTutorial(Model.getInstance().getContext());
        if (hasTutorial) {
            // The flag is cleared before switching, so the tutorial state is entered only once and
            // the next start takes the camera branch.
            CCUtils.INSTANCE.updateHelpTutorial(Model.getInstance().getContext(), false);
            changeState(TimeLineStateEnum.TIMELINESTATE_TUTORIAL);
        } else{
            HashMap<String, Object> map = new HashMap<>();
            map.put("isLive", true);
            // This branch goes through manager.gotoState so it can pass an arguments map, which
            // the changeState call above does not take.
            manager.gotoState(TimeLineStateEnum.TIMELINESTATE_CAMERA_START, map);
        }
    }

}
