/*
 * Mutable holder that groups a list of filter options under one heading name.
 */
package com.fenvotor.android.obfuscation.sliders;

import java.util.ArrayList;

public class EventFilterResponse
{
	public String headingName;
	/**
	 * Holds the caller's list by reference, so later changes to that list show through getList().
	 */
	public ArrayList<EventFilterOption> list;
	
	public EventFilterResponse(String headingName, ArrayList<EventFilterOption> list) {
		this.headingName = headingName;
		this.list = list;
	}

	public String getHeadingName() {
		return headingName;
	}

	public ArrayList<EventFilterOption> getList() {
		return list;
	}

	public void setHeadingName(String headingName) {
		this.headingName = headingName;
	}

	public void setList(ArrayList<EventFilterOption> list) {
		this.list = list;
	}
	

}
