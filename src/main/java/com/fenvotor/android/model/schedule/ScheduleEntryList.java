/*
 * A typed ArrayList of ScheduleEntry objects with a fixed serialization version.
 */
package com.fenvotor.android.model.schedule;

import java.util.ArrayList;

public class ScheduleEntryList extends ArrayList<ScheduleEntry> {
	public static final long serialVersionUID = 7922488763535448518L;
}
