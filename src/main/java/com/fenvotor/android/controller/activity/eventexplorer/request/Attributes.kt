package com.fenvotor.android.controller.activity.eventexplorer.request

/**
 * The attributes part of a SearchEventBody; the explorer sends it empty.
 */
class Attributes
