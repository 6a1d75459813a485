/*
 * Names a mutable list of Filter values as its own type.
 */
package com.fenvotor.android.controller.activity.filter.response

import java.util.ArrayList

class FilterListResponse: ArrayList<Filter>()
