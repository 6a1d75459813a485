/*
 * Holds one schedule: its hash, its name, its entry list, three camera-id lists and a selection
 * flag. Each setter swaps in the list reference it is given. The removal helpers change mEntryList
 * in place.
 */
package com.fenvotor.android.model.schedule;

import java.util.ArrayList;

public class ScheduleProfile
{
	// ** Member Variables
	
	public ScheduleEntryList mEntryList = new ScheduleEntryList();
	public String mScheduleHash;
	public String mScheduleName;
	public ArrayList<String> cameraIds = new ArrayList<String>();
	public ArrayList<String> selectedCameraIdsEventRecording = new ArrayList<String>();
	public ArrayList<String> selectedCameraIdsNotification = new ArrayList<String>();
	public boolean selected;
	
	// ** Constructor
	
	public ScheduleProfile()
	{
		// Both hash and name start as empty strings, so a profile has a non-null hash until
		// setScheduleHash gives it null.
		this("", "");
	}
	
	public ScheduleProfile(String scheduleName)
	{
		// A name-only profile gets an empty hash until setScheduleHash sets a real one.
		this("", scheduleName);
	}
	
	public ScheduleProfile(String scheduleHash, String scheduleName)
	{
		mScheduleHash = scheduleHash;
		mScheduleName = scheduleName;
	}
	
	// ** Implement - public getters and setters for Member Variables
	
	public ScheduleEntryList getEntryList() {
		return mEntryList;
	}

	public void setEntryList(ScheduleEntryList entryList) {
		this.mEntryList = entryList;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getScheduleHash() {
		return mScheduleHash;
	}

	public String getScheduleName() {
		return mScheduleName;
	}

	public void setScheduleHash(String mScheduleHash) {
		this.mScheduleHash = mScheduleHash;
	}

	public void setScheduleName(String mScheduleName) {
		this.mScheduleName = mScheduleName;
	}

	public ArrayList<String> getCameraIds() {
		return cameraIds;
	}

	public void setCameraIds(ArrayList<String> cameraIds) {
		this.cameraIds = cameraIds;
	}
	
	public ArrayList<String> getSelectedCameraIdsEventRecording() {
		return selectedCameraIdsEventRecording;
	}

	public void setSelectedCameraIdsEventRecording(ArrayList<String> selectedCameraIdsEventRecording) {
		this.selectedCameraIdsEventRecording = selectedCameraIdsEventRecording;
	}
	
	public ArrayList<String> getSelectedCameraIdsNotification() {
		return selectedCameraIdsNotification;
	}

	public void setSelectedCameraIdsNotification(ArrayList<String> selectedCameraIdsNotification) {
		this.selectedCameraIdsNotification = selectedCameraIdsNotification;
	}

	// ** Implement - public methods

	public void deleteEntry(ScheduleEntry entryToDelete)
	{
		mEntryList.remove(entryToDelete);
	}

	public void deleteEntries(ScheduleEntryList _entryList)
	{
		// Calls remove once for each entry in the given list.
		for (ScheduleEntry entry : _entryList) {
			mEntryList.remove(entry);
		}
	}
}
