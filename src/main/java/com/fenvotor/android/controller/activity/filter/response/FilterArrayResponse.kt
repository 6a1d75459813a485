/*
 * Names a mutable list of FilterResponse entries as its own type.
 */
package com.fenvotor.android.controller.activity.filter.response

import java.util.ArrayList

class FilterArrayResponse : ArrayList<FilterResponse>()
