/*
 * A named ArrayList of ScheduleProfile with a fixed serialization version.
 */
package com.fenvotor.android.model.schedule;

import java.util.ArrayList;

public class ScheduleProfileList extends ArrayList<ScheduleProfile>
{
	public static final long serialVersionUID = 7922488763535448519L;
}
