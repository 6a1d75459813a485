/*
 * Holds the load state of a timeline widget: pending and loaded flags, a thumbnail, and status
 * text that starts as the localized starting label.
 */
package com.fenvotor.android.controller.activity.timeline;

import android.graphics.Bitmap;

import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;

public class TimelineWidgets {
    public boolean pendingLoad = false;
    public boolean loaded = false;
    public Bitmap thumbnail = null;
    public String statusText = Model.getInstance().getContext().getString(R.string.label_starting);
}
