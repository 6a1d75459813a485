/*
 * Holds the current user's schedules and keeps them in step with the server, gated by
 * isScheduleEnabled, which onUserModelUpdate recomputes from the user model. The public add,
 * delete and edit methods set an in-progress flag, sometimes change the local list first, then
 * pass the request to a new ScheduleViewModel. The matching process*Response methods take each
 * result, clear the flag, patch or replace the list, and notify one of four listener sets. An
 * auth-failure or upgrade-required result wipes local state and is passed to the Model's
 * authentication-failure listeners. A second path, getScheduleListWithNewApi, fetches one
 * schedule's detail as raw JSON through Retrofit.
 */
package com.fenvotor.android.model.schedule;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.controller.activity.util.CommonMethods;
import com.fenvotor.android.controller.activity.util.UtilsMethod;
import com.fenvotor.android.data.IdentityManager;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.data.schedule.AddScheduleDataResponse;
import com.fenvotor.android.data.schedule.AddScheduleDataTask;
import com.fenvotor.android.data.schedule.AddScheduleEntryDataResponse;
import com.fenvotor.android.data.schedule.AddScheduleEntryDataTask;
import com.fenvotor.android.data.schedule.DeleteScheduleDataResponse;
import com.fenvotor.android.data.schedule.DeleteScheduleDataTask;
import com.fenvotor.android.data.schedule.DeleteScheduleEntryDataResponse;
import com.fenvotor.android.data.schedule.DeleteScheduleEntryDataTask;
import com.fenvotor.android.data.schedule.EditScheduleDataResponse;
import com.fenvotor.android.data.schedule.EditScheduleDataTask;
import com.fenvotor.android.data.schedule.EditScheduleEntryDataResponse;
import com.fenvotor.android.data.schedule.EditScheduleEntryDataTask;
import com.fenvotor.android.data.schedule.GetScheduleDataResponse;
import com.fenvotor.android.data.schedule.GetScheduleDataTask;
import com.fenvotor.android.data.schedule.ScheduleViewModel;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.user.UserModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// ** Model class for ScheduleModel

public class ScheduleModel implements UserModel.UserModelUpdateListener
{
	// ** Shared copy of the last loaded schedule list
	public static ScheduleProfileList scheduleProfileList = new ScheduleProfileList();

	// ** Static

	public static final String TAG = "ScheduleModel";

	// ** Member Variables

	public Model model = null;
	public Context context = null;
	public UserModel userModel = null;

	/**
	 * Working list of profiles. updateModel(list) replaces it as a whole; the other responses edit
	 * it in place.
	 */
	public ScheduleProfileList scheduleList	 = new ScheduleProfileList();

	/**
	 * Data-task handles; this class only cancels and nulls them, in clear, refresh and editEntry.
	 */
	public GetScheduleDataTask getScheduleDataTask = null;
	public EditScheduleDataTask editScheduleDataTask = null;
	public AddScheduleDataTask addScheduleDataTask = null;
	public DeleteScheduleDataTask deleteScheduleDataTask = null;
	public EditScheduleEntryDataTask editScheduleEntryDataTask = null;
	public AddScheduleEntryDataTask addScheduleEntryDataTask = null;
	public DeleteScheduleEntryDataTask deleteScheduleEntryDataTask = null;

	/**
	 * HashSets, so registering the same listener twice keeps one copy and it is called once per
	 * event.
	 */
	public HashSet<ScheduleModelUpdateListener> updateListeners = new HashSet<ScheduleModelUpdateListener>();
	public HashSet<ScheduleModelErrorListener> errorListeners = new HashSet<ScheduleModelErrorListener>();
	public HashSet<ScheduleModelAddListener> addListeners = new HashSet<ScheduleModelAddListener>();
	public HashSet<ScheduleModelDeleteListener> deleteListeners = new HashSet<ScheduleModelDeleteListener>();

	/**
	 * Becomes true on the first successful full list load in updateModel.
	 */
	public boolean isLoaded = false;
	/**
	 * Checked first by almost every public operation and response handler; while false they return
	 * early or give empty or null results.
	 */
	public boolean isScheduleEnabled = false;

	/**
	 * These four flags make up isProcessingChange; each is set before its request and cleared by
	 * the matching response handler.
	 */
	public boolean isDeleting = false;
	public boolean isEditing = false;
	public boolean isDeletingEntry = false;
	public boolean isEditingEntry = false;

	// ** Constructor

	public ScheduleModel()
	{

	}

	public ScheduleModel(Model model, Context context)
	{
		this();
		this.model = model;
		this.context = context;
	}

	// ** Implement - public getters and setters for Member Variables

	public Context getContext() {
		return context;
	}

	/**
	 * When scheduling is disabled this returns a new empty list, so changes the caller makes to it
	 * never reach the model.
	 */
	public ScheduleProfileList getScheduleList()
	{
		if (!isScheduleEnabled) {
			return new ScheduleProfileList();
		}

		return scheduleList;
	}

	public void add(String scheduleName)
	{
		if (!isScheduleEnabled) {
			return;
		}

		CCAndroidLog.d(context, TAG, "Add");

		new ScheduleViewModel(this).createSchedule(scheduleName);
	}

	public void delete(ScheduleProfile scheduleInstance)
	{
		if (!isScheduleEnabled) {
			return;
		}

		CCAndroidLog.d(context, TAG, "Delete");

		// The profile is removed locally before the server answers;
		// processDeleteScheduleDataResponse reloads the list if the delete fails.
		isDeleting = true;
		scheduleList.remove(scheduleInstance);

		new ScheduleViewModel(this).deleteSchedule(scheduleInstance);
	}

	public void edit(ScheduleProfile scheduleInstance, String schedulename)
	{
		if (!isScheduleEnabled) {
			return;
		}

		CCAndroidLog.d(context, TAG, "Edit");
		isEditing = true;
		// Nothing changes locally here; the renamed profile is swapped in by hash when the edit
		// response succeeds.
		new ScheduleViewModel(this).updateSchedule(scheduleInstance, schedulename);
	}

	public void addEntry(ScheduleEntry entry, String scheduleHash)
	{
		if (!isScheduleEnabled) {
			return;
		}

		CCAndroidLog.d(context, TAG, "Add Entry");

		new ScheduleViewModel(this).addScheduleEntry(entry, scheduleHash);
	}

	public void deleteEntry(ScheduleEntry entry, String scheduleHash)
	{
		if (!isScheduleEnabled) {
			return;
		}

		CCAndroidLog.d(context, TAG, "Delete Entry");
		isDeletingEntry = true;
		// Removes the entry from each profile whose hash matches. If a matching profile lacks the
		// entry, the flag is reset and no request is sent. If no profile matches, the request is
		// still sent. Example: hash "a" with entry E in a's list removes E and sends the request;
		// if E is not there, nothing is sent.
		for (ScheduleProfile sp : scheduleList) {
			if (sp.getScheduleHash().equals(scheduleHash)) {
				if (sp.getEntryList() != null && sp.getEntryList().contains(entry)) {
					sp.getEntryList().remove(entry);
				} else {
					isDeletingEntry = false;
					return;
				}
			}
		}

		new ScheduleViewModel(this).deleteScheduleEntry(entry, scheduleHash);
	}

	public void editEntry(ScheduleEntry entry, String scheduleHash)
	{
		if (!isScheduleEnabled) {
			return;
		}

		CCAndroidLog.d(context, TAG, "Edit Entry");

		isEditingEntry = true;
		// A pending entry-edit task is cancelled before the new edit starts, so at most one is
		// kept here.
		if (editScheduleEntryDataTask != null) {
			editScheduleEntryDataTask.cancel(true);
			editScheduleEntryDataTask = null;
		}
		new ScheduleViewModel(this).updateScheduleEntry(entry, scheduleHash);
	}

	// ** Implement - public methods

	public void setUserModel(UserModel userModel)
	{
		this.userModel = userModel;
		// Once registered, each later user update recomputes isScheduleEnabled through
		// onUserModelUpdate.
		this.userModel.addUpdateListener(this);
	}

	public interface ScheduleModelUpdateListener
	{
		void onScheduleModelUpdate();
	}

	public void addUpdateListener(ScheduleModelUpdateListener listener)
	{
		updateListeners.add(listener);
	}

	public void removeUpdateListener(ScheduleModelUpdateListener listener)
	{
		updateListeners.remove(listener);
	}

	public interface ScheduleModelErrorListener
	{
		void onScheduleModelError(ResponseCode responseCode);
	}

	public void addErrorListener(ScheduleModelErrorListener listener)
	{
		errorListeners.add(listener);
	}

	public void removeErrorListener(ScheduleModelErrorListener listener)
	{
		errorListeners.remove(listener);
	}

	public interface ScheduleModelAddListener
	{
		void onScheduleModelAdd(ResponseCode responseCode);
	}

	public void addAddListener(ScheduleModelAddListener listener)
	{
		addListeners.add(listener);
	}

	public void removeAddListener(ScheduleModelAddListener listener)
	{
		addListeners.remove(listener);
	}

	public interface ScheduleModelDeleteListener
	{
		void onScheduleDeleted();
	}

	public void addDeleteListener(ScheduleModelDeleteListener listener)
	{
		deleteListeners.add(listener);
	}

	public void removeDeleteListener(ScheduleModelDeleteListener listener)
	{
		deleteListeners.remove(listener);
	}

	public ScheduleProfile getScheduleForHash(String scheduleHash)
	{
		if (!isScheduleEnabled) {
			return null;
		}

		// Linear search by hash; returns the first match, or null when none matches or scheduling
		// is disabled.
		for (ScheduleProfile myProfile : scheduleList) {
			if (myProfile.getScheduleHash().equals(scheduleHash)) {
				return myProfile;
			}
		}

		return null;
	}

	public boolean isProcessingChange()
	{
		if (!isScheduleEnabled) {
			return false;
		}

		return (isEditing || isDeleting || isEditingEntry || isDeletingEntry);
	}

	public boolean isScheduleModelEnabled()
	{
		// When disabled, the flag is recomputed before answering, so a user who has just gained
		// permission reads true on the same call. This needs userModel to be set.
		if (!isScheduleEnabled) {
			Log.e("userPermission44=>",""+isScheduleEnabled);
			onUserModelUpdate();
		}
		return isScheduleEnabled;
	}

	public boolean isScheduleDataLoaded()
	{
		return isLoaded;
	}

	public void clear()
	{
		// Each non-null task is cancelled and dropped, so no handle survives a clear.
		if (getScheduleDataTask != null) {
			getScheduleDataTask.cancel(true);
			getScheduleDataTask = null;
		}
		if (editScheduleDataTask != null) {
			editScheduleDataTask.cancel(true);
			editScheduleDataTask = null;
		}
		if (addScheduleDataTask != null) {
			addScheduleDataTask.cancel(true);
			addScheduleDataTask = null;
		}
		if (deleteScheduleDataTask != null) {
			deleteScheduleDataTask.cancel(true);
			deleteScheduleDataTask = null;
		}
		if (editScheduleEntryDataTask != null) {
			editScheduleEntryDataTask.cancel(true);
			editScheduleEntryDataTask = null;
		}
		if (addScheduleEntryDataTask != null) {
			addScheduleEntryDataTask.cancel(true);
			addScheduleEntryDataTask = null;
		}
		if (deleteScheduleEntryDataTask != null) {
			deleteScheduleEntryDataTask.cancel(true);
			deleteScheduleEntryDataTask = null;
		}
		// After updateModel, the static scheduleProfileList points to this same object, so it is
		// emptied as well.
		scheduleList.clear();
		isScheduleEnabled = false;
	}

	public void refresh()
	{
		// Any earlier load task is cancelled before a new load starts.
		if (getScheduleDataTask != null) {
			getScheduleDataTask.cancel(true);
			getScheduleDataTask = null;
		}

		new ScheduleViewModel(this).getscheduleList();
	}

	// ** Implement - UserModelUpdateListener interface methods

	@Override
	public void onUserModelUpdate()
	{
		if (userModel.getUser() != null) {
			Log.e("userPermission11=>", ""+userModel.getUser().isUSerAdminOrOwnerType()+"=>"+userModel.getUser().isSchedulingEnable());
		}
		// True only when a user exists, is admin or owner type, and has scheduling enabled; for
		// example, an owner with scheduling off gives false.
		isScheduleEnabled = userModel.getUser() != null &&
				userModel.getUser().isUSerAdminOrOwnerType() &&
				userModel.getUser().isSchedulingEnable();
	}

	// ** Implement - private methods

	private void invokeUpdateListeners()
	{
		for (ScheduleModelUpdateListener listener : updateListeners) {
			listener.onScheduleModelUpdate();
		}
	}

	private void invokeErrorListeners(ResponseCode responseCode)
	{
		for (ScheduleModelErrorListener listener : errorListeners) {
			listener.onScheduleModelError(responseCode);
		}
	}

	private void invokeAddListeners(ResponseCode responseCode)
	{
		for (ScheduleModelAddListener listener : addListeners) {
			listener.onScheduleModelAdd(responseCode);
		}
	}

	private void invokeDeleteListeners(ResponseCode responseCode)
	{
		for (ScheduleModelDeleteListener listener : deleteListeners) {
			listener.onScheduleDeleted();
		}
	}

	private void updateModel(ScheduleProfileList newScheduleList)
	{
		// Both fields are given the same object, so later in-place edits to scheduleList also show
		// through the static field.
		scheduleList = newScheduleList;
		scheduleProfileList = newScheduleList;
		isLoaded = true;
		invokeUpdateListeners();
	}

	private void updateModel(ScheduleProfile newScheduleInstance)
	{
		// Finds the profile with the same hash and replaces it at its index. The early return
		// keeps the loop from continuing over the list it has just changed.
		for (ScheduleProfile scheduleInstance : scheduleList) {
			if(scheduleInstance.getScheduleHash().equals(newScheduleInstance.getScheduleHash())) {
				scheduleList.set(scheduleList.indexOf(scheduleInstance), newScheduleInstance);
				invokeUpdateListeners();
				return;
			}
		}

		// An unknown hash means the local list is out of date, so the whole list is reloaded.
		CCAndroidLog.d(context, TAG, "Couldn't find schedule in list: " + newScheduleInstance.getScheduleHash());
		refresh();
	}

	// ** Implement - response processing

	public void processGetScheduleDataResponse(GetScheduleDataResponse response)
	{
		// Handles every response code and always ends by clearing the Model's refreshing state. An
		// auth failure here empties only the list and does not call clear().
		getScheduleDataTask = null;

		ResponseCode responseCode = response.getResponseCode();
		switch (responseCode)
		{
		case SUCCESS:
			updateModel(response.getScheduleProfileList());
			break;

		case AUTH_FAILURE:
		case UPGRADE_REQUIRED:
			scheduleList.clear();
			model.invokeAuthenticationFailureListeners();
			break;

		default:
			invokeErrorListeners(responseCode);
			break;
		}

		model.clearScheduleModelRefreshing();
	}

	public void processDeleteScheduleDataResponse(DeleteScheduleDataResponse response)
	{
		if (!isScheduleEnabled) {
			return;
		}

		ResponseCode responseCode = response.getResponseCode();
		// The flag is cleared before the switch, so every branch, including auth failure, leaves
		// it false.
		isDeleting = false;

		switch (responseCode)
		{
		case SUCCESS:
			break;

		case AUTH_FAILURE:
		case UPGRADE_REQUIRED:
			clear();
			model.invokeAuthenticationFailureListeners();
			break;

		default:
			// For any other error the list is reloaded, so it matches the server again after the
			// local removal done in delete.
			model.refreshSchedules();
			break;
		}

		// Delete listeners run for every response code, not only on success.
		invokeDeleteListeners(responseCode);
	}

	public void processEditScheduleDataResponse(EditScheduleDataResponse response)
	{
		if (!isScheduleEnabled) {
			return;
		}

		editScheduleDataTask = null;
		isEditing = false;

		ResponseCode responseCode = response.getResponseCode();
		switch (responseCode)
		{
		case SUCCESS:
			// The returned profile is given the name from the response before it replaces the old
			// one by hash.
			ScheduleProfile profile = response.getScheduleProfile();
			profile.setScheduleName(response.getScheduleName());
			updateModel(profile);
			break;

		case AUTH_FAILURE:
		case UPGRADE_REQUIRED:
			clear();
			model.invokeAuthenticationFailureListeners();
			break;

		default:
			// For an ordinary error the user sees a toast with the code's label; update listeners
			// also run so views can redraw the unchanged list.
			Toast.makeText(context, responseCode.getLabel(context), Toast.LENGTH_LONG).show();
			invokeErrorListeners(responseCode);
			invokeUpdateListeners();
			break;
		}
	}

	public void processAddScheduleDataResponse(AddScheduleDataResponse response)
	{
		if (!isScheduleEnabled) {
			return;
		}

		ResponseCode responseCode = response.getResponseCode();

		switch (responseCode)
		{
		case SUCCESS:
			// The new profile is built from its hash and name only, so its entry list and camera
			// lists start empty.
			scheduleList.add(new ScheduleProfile(response.getScheduleHash(),response.getScheduleName()));
			invokeUpdateListeners();
			break;

		case AUTH_FAILURE:
		case UPGRADE_REQUIRED:
			clear();
			model.invokeAuthenticationFailureListeners();
			break;

		default:
			break;
		}

		// Add listeners get the response code on every outcome, including errors and auth failure.
		invokeAddListeners(responseCode);

	}

	public void processAddScheduleEntryDataResponse(AddScheduleEntryDataResponse response)
	{
		if (!isScheduleEnabled) {
			return;
		}

		switch (response.getResponseCode())
		{
		case SUCCESS:
			// The returned entry is added to every profile whose hash matches. Update listeners
			// then run at the end whatever the outcome.
			for (ScheduleProfile profile : scheduleList) {
				if (profile.getScheduleHash().equals(response.getScheduleHash())) {
					profile.getEntryList().add(response.getScheduleEntry());
				}
			}
			break;

		case AUTH_FAILURE:
		case UPGRADE_REQUIRED:
			clear();
			model.invokeAuthenticationFailureListeners();
			break;

		default:
			model.refreshSchedules();
			break;
		}

		invokeUpdateListeners();
	}

	public void processDeleteScheduleEntryDataResponse(DeleteScheduleEntryDataResponse response)
	{
		if (!isScheduleEnabled) {
			return;
		}

		ResponseCode responseCode = response.getResponseCode();
		// Cleared before the switch, as in the schedule delete handler; the entry itself was
		// already removed locally by deleteEntry.
		isDeletingEntry = false;

		switch (responseCode)
		{
		case SUCCESS:
			break;

		case AUTH_FAILURE:
		case UPGRADE_REQUIRED:
			clear();
			model.invokeAuthenticationFailureListeners();
			break;

		default:
			model.refreshSchedules();
			break;
		}

		invokeUpdateListeners();
	}

	public void processEditScheduleEntryDataResponse(EditScheduleEntryDataResponse response)
	{
		if (!isScheduleEnabled) {
			return;
		}
		// The entry-edit task field and the entry edit flag are cleared here.
		editScheduleEntryDataTask = null;
		isEditingEntry = false;

		ResponseCode responseCode = response.getResponseCode();
		switch (responseCode)
		{
		case SUCCESS:
			// Finds the profile by schedule hash, then the entry by entry hash. It replaces that
			// entry at its index, notifies, and stops. Example: hashes "a" then "a", where only
			// the second holds entry E, skips the first and replaces E in the second. If no entry
			// matches, no listener runs on success.
			for (ScheduleProfile profile : scheduleList) {
				if (profile.getScheduleHash().equals(response.getScheduleHash())) {
					ArrayList<ScheduleEntry> entryArray = profile.getEntryList();
					ScheduleEntry currentEntry = null;
					for(ScheduleEntry entry: entryArray){
						if(entry.getEntryHash().equals(response.getScheduleEntry().getEntryHash()))
						{
							currentEntry = entry;
							break;
						}
					}
					// ** Entry not in this profile, keep looking in the others
					if (currentEntry == null) {
						continue;
					}
					entryArray.set(entryArray.indexOf(currentEntry), response.getScheduleEntry());
					invokeUpdateListeners();
					break;
				}
			}
			break;

		case AUTH_FAILURE:
		case UPGRADE_REQUIRED:
			clear();
			model.invokeAuthenticationFailureListeners();
			break;

		default:
			Toast.makeText(context, responseCode.getLabel(context), Toast.LENGTH_LONG).show();
			invokeErrorListeners(responseCode);
			invokeUpdateListeners();
			break;
		}
	}

	public interface ScheduleNewListUpdate{
		void updateScheduleDetail(JSONObject response);
	}
	/**
	 * Sends the access token as a Bearer header and requests the detail for the global user id and
	 * hash. The callback runs only for HTTP 200 with a body that parses as JSON. Other codes, read
	 * or parse errors, and transport failures never reach the caller.
	 */
	public void getScheduleListWithNewApi(String scheduleHash, ScheduleNewListUpdate scheduleNewListUpdate){
		String bearer = "Bearer "+IdentityManager.getAccessToken(context);
		IdentityManager.getDeviceId(context);
		String globalUserId = CommonMethods.globalUserId;

		UtilsMethod.Companion.getInstance().getScheduleDetail(globalUserId,scheduleHash,bearer).enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				try {
					if (response.code() == 200){
						String responseString =response.body().string();
						JSONObject jsObj = new JSONObject(responseString);
						scheduleNewListUpdate.updateScheduleDetail(jsObj);
					}
				}catch (IOException | JSONException e){e.printStackTrace();}
			}
			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {

			}
		});

	}
}
