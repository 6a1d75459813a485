/*
 * Builds, once at class load, an int table sized to the number of timeline state constants. Eight
 * fixed slots receive case numbers 1 to 8, and every other slot keeps 0.
 */
package com.fenvotor.android.controller.activity.timeline;

import com.fenvotor.android.controller.activity.timeline.States.TimelineState;

// Maps timeline states to their case numbers in the fragment's state switch.
public class TimelineFragmentStateSwitchMap {
    /**
     * The length equals the count of enum constants, and any slot not assigned below stays 0.
     */
    public static final int[] stateCaseNumbers = new int[TimelineState.TimeLineStateEnum.values().length];

    static {
        // Each block reads a constant inside a try that catches NoSuchFieldError, so a constant
        // missing at run time skips only its own entry. An index at or past the array length would
        // throw ArrayIndexOutOfBoundsException, which is not caught, so the enum needs at least 14
        // constants.
        try {
            TimelineState.TimeLineStateEnum tlse = TimelineState.TimeLineStateEnum.TIMELINESTATE_TUTORIAL;
            // Slot 13 holds case 1. The block below puts case 2 in slot 2, and so on.
            stateCaseNumbers[13] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            TimelineState.TimeLineStateEnum tlse = TimelineState.TimeLineStateEnum.TIMELINESTATE_CAMERA_START;
            stateCaseNumbers[2] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            TimelineState.TimeLineStateEnum tlse = TimelineState.TimeLineStateEnum.TIMELINESTATE_CAMERA_LOADING_SUCCESS;
            stateCaseNumbers[5] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            TimelineState.TimeLineStateEnum tlse = TimelineState.TimeLineStateEnum.TIMELINESTATE_CAMERA_LOADING_SNAPSHOTS;
            stateCaseNumbers[4] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            TimelineState.TimeLineStateEnum tlse = TimelineState.TimeLineStateEnum.TIMELINESTATE_CAMERA_LOADING_DIALOG;
            stateCaseNumbers[3] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            TimelineState.TimeLineStateEnum tlse = TimelineState.TimeLineStateEnum.TIMELINESTATE_CAMERA_LOADING_FAILURE;
            stateCaseNumbers[6] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            TimelineState.TimeLineStateEnum tlse = TimelineState.TimeLineStateEnum.TIMELINESTATE_VIDEO_START;
            stateCaseNumbers[8] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            TimelineState.TimeLineStateEnum tlse = TimelineState.TimeLineStateEnum.TIMELINESTATE_VIDEO_PLAYING;
            stateCaseNumbers[11] = 8;
        } catch (NoSuchFieldError e) {}
    }
}
