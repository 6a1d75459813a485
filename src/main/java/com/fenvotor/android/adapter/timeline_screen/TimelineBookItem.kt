/*
 * Holds one page's camera, declared var so refreshCamera can swap it in place.
 */
package com.fenvotor.android.adapter.timeline_screen

import com.fenvotor.android.model.camera.Camera

data class TimelineBookItem(var camera:Camera)
