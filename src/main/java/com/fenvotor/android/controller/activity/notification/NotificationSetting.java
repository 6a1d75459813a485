/*
 * Lets the user pick which detector, classification and health notifications to receive and which
 * schedule applies. This works either for one camera, when a camera_hash extra is given, or as
 * locally stored defaults. Loading runs as a chain: stored or server-side selections are read
 * first (the schedule setting, then the camera's selected notifications). The available sections
 * are then fetched, turned into tabs with a schedules tab appended, reversed so the schedules tab
 * is index 0, and bound to a heading RecyclerView and an option ListView. Selections live in two
 * shared string lists, one for schedule names and one for every other option name, where the
 * health switch is recorded as "true" or "false". Leaving the screen builds a JSON body from these
 * lists and sends it for the camera, finishing the activity in the response callbacks; the
 * schedule choice goes through the schedule view model or is saved locally.
 */
package com.fenvotor.android.controller.activity.notification;

import android.app.ActionBar;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.Managers.Camera.edge_analytic_manager.EdgeAnalyticManager;
import com.fenvotor.android.controller.activity.MainAppTemplateActivity;
import com.fenvotor.android.controller.activity.util.CommonMethods;
import com.fenvotor.android.controller.activity.util.UtilsMethod;
import com.fenvotor.android.data.IdentityManager;
import com.fenvotor.android.data.schedule.ScheduleViewModel;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.field.StringSelectorOptions;
import com.fenvotor.android.model.schedule.ScheduleModel;
import com.fenvotor.android.model.schedule.ScheduleProfile;
import com.fenvotor.android.retrofit.RetrofitClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers itself as the option list's long-click listener, and that handler declines every long
 * press.
 */
public class NotificationSetting extends MainAppTemplateActivity implements AdapterView.OnItemLongClickListener {


    public static final String TAG = "StringSelectorActivity";
    public int parentActivityId = 0;
    public ListView optionListView = null;
    public RecyclerView headingListView = null;
    public ArrayList<String> stringList = null;
    public ArrayList<String> headingList = null;
    /**
     * Tabs in display order once loaded: index 0 is the schedules tab, index 1 the health tab when
     * the server sent one, then the child sections in reverse of server order. It stays null until
     * the settings response is parsed.
     */
    public ArrayList<NotificationResponse> responseList;
    public ArrayList<StringSelectorOptions> selectableList = null;
    /**
     * Selections are kept as option names. selectedOptions is shared by every non-schedule tab, so
     * names from different sections sit in one list, plus "true" or "false" for the health switch.
     * callUpdateScheduleSetting also accepts a first scheduleSelection entry that is a JSON object
     * string with name and id.
     */
    public ArrayList<String> selectedOptions, scheduleSelection;
    public Boolean isMultiSelect = null;
    public NotificationOptionAdapter optionAdapter = null;
    public NotificationHeadingAdapter headingAdapter = null;
    public ArrayList<Integer> separatorIndexes = null;
    public String name = null;
    public String tag = null;
    public TextView cloudAiUnavailableText;
    public ScheduleViewModel scheduleViewModel = null;
    /**
     * True only while the tab at index 0 is shown; it decides which selection list clicks and
     * switches update.
     */
    public Boolean scheduleTabSelected = false;
    public static HashMap<String, String> alts;
    /**
     * Empty when no camera_hash extra was given, which switches the screen to locally stored
     * defaults instead of per-camera server settings.
     */
    public String cameraHash = null;
    /**
     * Passed as the third argument of updateScheduleSetting; callUpdateScheduleSetting overwrites
     * it with the id taken from a JSON selection entry.
     */
    public String scheduleHash = null;


    // Toggles the tapped option in the selection of the current tab.
    public class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // On the schedules tab, tapping a name that is not yet selected clears the list first,
            // so the tab acts as single choice. With ["Night"], tapping "Day" gives ["Day"], and
            // tapping "Day" again gives [].
            if (scheduleTabSelected) {
                StringSelectorOptions stringSelections = selectableList.get(position);
                if (scheduleSelection.toString() != null) {
                    if (!scheduleSelection.contains(stringSelections.getName())) {
                        scheduleSelection.clear();
                    }
                }
                Log.e("selected=>", "" + scheduleSelection.toString());

                // Only enabled options toggle, and the adapter is given the updated list so the
                // checked states redraw.
                if (scheduleSelection != null && stringSelections.isEnable()) {
                    if (scheduleSelection.contains(stringSelections.getName())) {
                        scheduleSelection.remove(stringSelections.getName());
                    } else {
                        scheduleSelection.add(stringSelections.getName());
                    }
                    optionAdapter.notifyAdapter(selectableList, scheduleSelection);
                }
            } else {
                // Other tabs are multi-select: each tap adds or removes the name in
                // selectedOptions, which updateNotificationSetting later matches against each
                // section's option names.
                StringSelectorOptions stringSelections = selectableList.get(position);
                if (selectedOptions != null && stringSelections.isEnable()) {
                    if (selectedOptions.contains(stringSelections.getName())) {
                        selectedOptions.remove(stringSelections.getName());
                    } else {
                        selectedOptions.add(stringSelections.getName());
                    }
                    optionAdapter.notifyAdapter(selectableList, selectedOptions);
                    Log.e("selected=>", "" + selectedOptions.toString());
                }
            }
        }

    }

    /**
     * Does not call the superclass. The activity is finished by updateNotificationSetting, either
     * at once when nothing was loaded or in its network callbacks. With a camera the schedule
     * choice is sent to the server; without one it is saved locally together with the notification
     * selection.
     */
    @Override
    public void onBackPressed() {
        updateNotificationSetting();
        if (cameraHash.length() > 0) {
            callUpdateScheduleSetting();
        } else {
            saveSelectedScheduleId();
            UtilsMethod.Companion.saveNotificationSelectedOption(selectedOptions, "selectedNotificationOption");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        CCAndroidLog.d(this, TAG, "onCreate");

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_notification_setting);
        this.initView();
    }

    private void initView() {

        Bundle bundle = getIntent().getExtras();
        // camera_hash defaults to empty so the later length checks can run; schedule_hash may be
        // null.
        cameraHash = bundle.getString("camera_hash", "");
        scheduleHash = bundle.getString("schedule_hash");
        Log.e("sss2=>", "" + scheduleHash);
        cloudAiUnavailableText = findViewById(R.id.cloudAiDisableText);
        optionListView = findViewById(R.id.optionList);

        headingListView = findViewById(R.id.topHeadingList);

        optionListView.setLongClickable(true);
        // Register the ListView  for Long Click event
        optionListView.setOnItemLongClickListener(this);
        // Both selection lists must exist before callIntialApi, whose paths read them or append to
        // them.
        scheduleSelection = new ArrayList<>();
        selectedOptions = new ArrayList<>();
        callIntialApi();
        // enable up navigation
        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // use a back arrow as the up indicator
            int upResourceId = R.drawable.ic_arrow_back_24;
            actionBar.setHomeAsUpIndicator(upResourceId);
        }
        this.setTitle(" Notifications");
    }

    /**
     * Chooses where the initial selections come from. Values stored locally under the camera's
     * keys win and are then cleared, so they apply once. Without them, a camera's schedule setting
     * and selected notifications are fetched from the server before the available options; without
     * a camera, only the options are fetched.
     */
    private void callIntialApi() {
        UtilsMethod.Companion.getSaveSelectedScheduleId();
        scheduleViewModel = new ScheduleViewModel(Model.getInstance().getScheduleModel());
        ArrayList<String> notificationSelected = UtilsMethod.Companion.fetchNotificationSelectedOption(cameraHash);
        String scheduleSetting = UtilsMethod.Companion.returnStringValueFromKey(cameraHash + "selectedScheduleId");
        Log.e("notificationSaved=>", "" + notificationSelected.toString() + "=>" + scheduleSetting);
        if (notificationSelected.size() > 0 || scheduleSetting.length() > 0) {
            // The stored value is a schedule hash, and it is turned back into the matching profile
            // name(s), since selections are kept by name.
            if (scheduleSetting.length() > 0 && ScheduleModel.scheduleProfileList != null) {
                scheduleSelection = new ArrayList<>();
                for (ScheduleProfile item : ScheduleModel.scheduleProfileList) {
                    if (item.getScheduleHash().equalsIgnoreCase(scheduleSetting)) {
                        scheduleSelection.add(item.getScheduleName());
                    }
                }
            }
            if (cameraHash.length() > 0) {
                if (notificationSelected.size() > 0) {
                    selectedOptions = notificationSelected;
                }
                // Clearing both stored keys makes the carried-over values a one-time override of
                // the server state.
                UtilsMethod.Companion.saveNotificationSelectedOption(new ArrayList<String>(), cameraHash);
                UtilsMethod.Companion.saveStringValue(cameraHash + "selectedScheduleId", "");
            }
        } else {
            if (cameraHash.length() > 0) {
                // The chain continues in the callback: schedule selection, then
                // getSelectedNotification, then getNotificationSetting. The return below keeps
                // getNotificationSetting from also running directly.
                scheduleViewModel.getScheduleSetting(cameraHash, new ScheduleViewModel.GetScheduleSettingCallBack() {
                    @Override
                    public void onResult(@NonNull ArrayList<String> selectorList) {
                        scheduleSelection = new ArrayList<>();
                        Log.e("ssss1=>", "" + selectorList.toString());
                        scheduleSelection = selectorList;
                        callSelectedNotification();
                    }
                });
                return;
            }

        }
        // The spinner is hidden again in getNotificationSetting's callbacks.
        showProgress(true, getString(R.string.please_wait));
        getNotificationSetting();
    }


    /**
     * Sends the chosen schedule for the camera. Only the first scheduleSelection entry counts; it
     * is matched case-insensitively against every profile name, and each match sends one update
     * with that profile's hash.
     */
    private void callUpdateScheduleSetting() {
        if (ScheduleModel.scheduleProfileList != null && ScheduleModel.scheduleProfileList.size() > 0) {
            for (ScheduleProfile schedule : ScheduleModel.scheduleProfileList) {
                if (scheduleSelection != null && scheduleSelection.size() > 0) {
                    String scheduleName = "";
                    if (scheduleSelection.get(0).startsWith("{")) { // selection given as a JSON object with name and id
                        try {
                            scheduleName = new JSONObject(scheduleSelection.get(0)).getString("name");
                            scheduleHash = new JSONObject(scheduleSelection.get(0)).getString("id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Once the JSON entry is replaced by its plain name, later loop passes see a
                    // name and skip parsing, while scheduleHash keeps the parsed id. If parsing
                    // fails, the name stays empty and the selection is left as it was.
                    if (!scheduleName.isEmpty()) {
                        scheduleSelection.clear();
                        scheduleSelection.add(scheduleName);
                    }
                    if (schedule.getScheduleName().equalsIgnoreCase(scheduleSelection.get(0))) {
                        Log.e("UpdateScheduleSetting", "" + schedule.getScheduleName());
                        scheduleViewModel.updateScheduleSetting(cameraHash, schedule.getScheduleHash(), scheduleHash);
                    }
                }
            }
        }
    }

    /**
     * Fetches the available options and builds responseList. Each child of "children" named
     * "detectors" or "classifications" (any case) becomes a tab, and other names are skipped. The
     * first entry of the top-level "defaults" becomes the health tab, and addScheduleTab appends
     * the schedules tab before the list is reversed.
     */
    private void getNotificationSetting() {
        String bearerToken = "Bearer " + IdentityManager.getAccessToken(this);
        String devicesId = IdentityManager.getDeviceId(this);
        RetrofitClient.getInstance(UtilsMethod.Companion.getBASE_URL()).getMyApi().getNotificationSetting(
                devicesId, bearerToken).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // The spinner is hidden before the null-body check, so an empty response does
                    // not leave it showing.
                    showProgress(false, getString(R.string.please_wait));
                    if (response.body() == null) {
                        return;
                    }
                    String body = response.body().string();
                    JSONObject bodyObject = new JSONObject(body);
                    Log.e("responseNotification==>", "" + bodyObject.toString());
                    responseList = new ArrayList<>();
                    ArrayList<StringSelectorOptions> optionList = new ArrayList<>();
                    if (bodyObject.has("children")) {
                        JSONArray objectArray = bodyObject.getJSONArray("children");
                        for (int headingIndex = 0; headingIndex < objectArray.length(); headingIndex++) {
                            JSONObject eachObject = objectArray.getJSONObject(headingIndex);
                            String sectionName = eachObject.getString("name");
                            JSONArray optionArray = eachObject.getJSONArray("defaults");
                            if (sectionName.equalsIgnoreCase("detectors")) {
                                optionList = new ArrayList<>();
                                for (int optionIndex = 0; optionIndex < optionArray.length(); optionIndex++) {
                                    JSONObject optionObject = optionArray.getJSONObject(optionIndex);
                                    String optionName = optionObject.getString("name");
                                    Boolean optionStatus = optionObject.getBoolean("enabled");
                                    // A detector is kept only when getFilterSupported accepts its
                                    // name, and it keeps the server's enabled flag.
                                    boolean hardwareEventStatus = CommonMethods.getFilterSupported(optionName);
                                    Log.e("hardwareEventStatus=>", "" + hardwareEventStatus + "=>" + optionName);
                                    if (hardwareEventStatus) {
                                        optionList.add(new StringSelectorOptions(optionName, optionStatus));
                                    }
                                }
                                // If no detector passes the filter, a single enabled motion option
                                // keeps the tab from being empty.
                                if (optionList.isEmpty()) {
                                    optionList.add(new StringSelectorOptions(getString(R.string.motion_text), true));
                                }
                                NotificationResponse notificationResponse = new NotificationResponse(sectionName, optionList, false, "");
                                responseList.add(notificationResponse);
                                // Does nothing in camera mode; without a camera it seeds or
                                // restores selectedOptions.
                                saveSelectedOptionInLocal(optionList);
                            } else if (sectionName.equalsIgnoreCase("classifications")) {
                                optionList = new ArrayList<>();
                                for (int aiIndex = 0; aiIndex < optionArray.length(); aiIndex++) {
                                    JSONObject optionObject = optionArray.getJSONObject(aiIndex);
                                    String optionName = optionObject.getString("name");
                                    Boolean optionStatus = optionObject.getBoolean("enabled");
                                    // Classification options are enabled only when purchaseStatus
                                    // is true, whatever the server's enabled value.
                                    if (!EdgeAnalyticManager.purchaseStatus) {
                                        optionList.add(new StringSelectorOptions(optionName, false));
                                    } else {
                                        optionList.add(new StringSelectorOptions(optionName, true));
                                    }
                                }
                                NotificationResponse notificationResponse = new NotificationResponse(sectionName, optionList, false, "");
                                responseList.add(notificationResponse);
                                saveSelectedOptionInLocal(optionList);
                            }

                        }
                    }
                    // Only the first defaults entry is used. Its option is named "true" or "false"
                    // after its enabled value, which is the same form the health switch uses to
                    // record its state.
                    if (bodyObject.has("defaults") && !bodyObject.isNull("defaults")) {
                        optionList = new ArrayList<>();
                        JSONArray optionArray = bodyObject.getJSONArray("defaults");
                        if (optionArray.length() > 0) {
                            JSONObject eachObject = optionArray.getJSONObject(0);
                            String sectionName = eachObject.getString("name");
                            Boolean optionStatus = eachObject.getBoolean("enabled");
                            optionList.add(new StringSelectorOptions(String.valueOf(optionStatus), optionStatus));
                            NotificationResponse notificationResponse = new NotificationResponse(getString(R.string.health_text), optionList, false, "");
                            responseList.add(notificationResponse);
                            saveSelectedOptionInLocal(optionList);
                        }

                    }
                    // Appended last, so after the reversal it sits at index 0, which
                    // headingItemClick treats as the schedules tab.
                    addScheduleTab();
                    if (responseList.size() > 0) {
                        // Example: children detectors then classifications, plus a health entry,
                        // give [detectors, classifications, health, schedules], reversed to
                        // [schedules, health, classifications, detectors]. size-2 is then index 2
                        // (classifications), the tab that is marked and shown first.
                        Collections.reverse(responseList);
                        responseList.get(responseList.size() - 2).showDivider = true;
                        setBothAdapter();
                    }
                    Log.e("response11==>", "" + responseList.size());
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    showProgress(false, getString(R.string.please_wait));
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Handle network errors or other issues here
                showProgress(false, getString(R.string.please_wait));
                Toast.makeText(getApplicationContext(), "An error has occured", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds the schedules tab from the static profile list, with one enabled option per profile
     * name. With no profiles the tab is still added with an empty option list, so responseList
     * always has at least one entry.
     */
    private void addScheduleTab() {
        NotificationResponse notificationResponse;
        ArrayList<StringSelectorOptions> optionList = new ArrayList<>();
        if (ScheduleModel.scheduleProfileList != null && ScheduleModel.scheduleProfileList.size() > 0) {
            for (ScheduleProfile item : ScheduleModel.scheduleProfileList) {
                Log.e("StringSelectorActivity", " =>Schedule=>" + item.getScheduleName());
                optionList.add(new StringSelectorOptions(item.getScheduleName(), true));
            }
            notificationResponse = new NotificationResponse(getString(R.string.schedules_title), optionList, false, "");
        } else {
            notificationResponse = new NotificationResponse(getString(R.string.schedules_title), optionList, false, "");
        }
        responseList.add(notificationResponse);
    }


    private void callSelectedNotification() {
        getSelectedNotification();
    }

    /**
     * Reads the camera's current selections into a fresh selectedOptions. It then always continues
     * with getNotificationSetting: on success, on a non-200 status, on a parse error and on
     * network failure.
     */
    private void getSelectedNotification() {
        showProgress(true, getString(R.string.please_wait));
        String bearerToken = "Bearer " + IdentityManager.getAccessToken(this);
        String devicesId = IdentityManager.getDeviceId(this);
        selectedOptions = new ArrayList<>();
        Log.e("tokeeen=>", "" + devicesId + "=>" + cameraHash);
        RetrofitClient.getInstance(UtilsMethod.Companion.getBASE_URL()).getMyApi().getSelectedNotificationSetting(cameraHash, devicesId, bearerToken).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.code() == 200) {
                        String body = response.body().string();
                        if (body == null) {
                            showProgress(false, "");

                            return;
                        }
                        JSONObject jsonObject = new JSONObject(body);
                        // Every array-valued key contributes its strings, so names from all
                        // sections end up in one list.
                        for (Iterator iterator = jsonObject.keys(); iterator.hasNext(); ) {
                            String key = (String) iterator.next();
                            Object o = jsonObject.get(key);

                            if (o instanceof JSONArray) {
                                JSONArray array = (JSONArray) o;
                                ArrayList<String> selectedList = new ArrayList<>();
                                ArrayList<String> updatedList = new ArrayList<>();
                                for (int index = 0; index < array.length(); index++) {
                                    selectedOptions.add(array.getString(index));
                                }
                            }


                        }
                        // The health flag is appended as "true" or "false", matching how the
                        // health switch records its state. A missing "chc" throws into the catch,
                        // keeping the names already collected.
                        String status = String.valueOf(jsonObject.getBoolean("chc"));
                        selectedOptions.add(status.toString());
                        getNotificationSetting();

                    } else {
                        getNotificationSetting();
                    }


                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    getNotificationSetting();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Handle network errors or other issues here
                Toast.makeText(getApplicationContext(), "An error has occured", Toast.LENGTH_LONG).show();
                getNotificationSetting();
            }
        });


    }


    /**
     * Acts only without a camera. If nothing is stored under "selectedNotificationOption", every
     * option name of the section is added, so all options start selected and a health tab adds its
     * "true" or "false" name. Otherwise selectedOptions is replaced by the stored list on each
     * call.
     */
    private void saveSelectedOptionInLocal(ArrayList<StringSelectorOptions> optionList) {
        if (cameraHash.length() <= 0) {
            // without a camera, use the stored selection or select all given options
            if (UtilsMethod.Companion.fetchNotificationSelectedOption("selectedNotificationOption").size() <= 0) {
                for (StringSelectorOptions item : optionList) {
                    selectedOptions.add(item.getName());
                }
            } else {
                selectedOptions = UtilsMethod.Companion.fetchNotificationSelectedOption("selectedNotificationOption");
            }
        }

    }

    /**
     * Stores, under "selectedScheduleId", the hash of the first profile whose name matches the
     * first selected schedule. Nothing is written when no schedule is selected, so the previous
     * value stays.
     */
    private void saveSelectedScheduleId() {
        if (ScheduleModel.scheduleProfileList != null) {
            for (ScheduleProfile schedule : ScheduleModel.scheduleProfileList) {
                if (scheduleSelection != null && scheduleSelection.size() > 0) {
                    Log.e("selectorList2=>", "" + schedule.getScheduleName() + "=>" + scheduleSelection.get(0));
                    if (schedule.getScheduleName().equalsIgnoreCase(scheduleSelection.get(0))) {
                        UtilsMethod.Companion.saveStringValue("selectedScheduleId", schedule.getScheduleHash());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Shows the tab at size-2 first with the adapter flag off. scheduleTabSelected is still false
     * here, so clicks go to selectedOptions.
     */
    private void setBothAdapter() {
        setHeadingAdapter();
        setOptionAdapter(responseList.size() - 2, false);
    }

    private void setHeadingAdapter() {
        // The reversed layout undoes the list reversal on screen: in a left-to-right layout the
        // sections appear in server order with schedules last. Scrolling to the last index brings
        // the first section into view.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true);
        headingListView.setLayoutManager(linearLayoutManager);
        headingAdapter = new NotificationHeadingAdapter(responseList, new HeadingCallback() {
            @Override
            public void headingItemClick(int position) {
                NotificationResponse itemData = responseList.get(position);
                Log.e("heading=>", "" + itemData.getHeadingName() + "=>" + position);
                // The unavailable notice and dimming apply only to the classifications tab; every
                // other tab restores full opacity.
                if (itemData.getHeadingName().equalsIgnoreCase("classifications")) {
                    updateCloudAiUnavailableText(true);
                } else {
                    updateCloudAiUnavailableText(false);
                }

                // Exactly one heading is marked, the tapped one.
                for (int index = 0; index < responseList.size(); index++) {
                    NotificationResponse updateObject = responseList.get(index);
                    if (index == position) {
                        updateObject.showDivider = true;
                    } else {
                        updateObject.showDivider = false;
                    }
                }
                headingAdapter.notifyAdapter(responseList);
                // Index 0 is the schedules tab, and only index 1 is passed with the adapter flag
                // true. When a health entry exists, index 1 is the health tab; otherwise it is the
                // last child section.
                scheduleTabSelected = false;
                if (position == 1) {
                    applyOptionAdapter(position, true);
                } else {
                    if (position == 0) {
                        scheduleTabSelected = true;
                    }
                    applyOptionAdapter(position, false);
                }
            }
        });
        headingListView.setAdapter(headingAdapter);
        headingListView.scrollToPosition(responseList.size() - 1);
    }

    /**
     * Binds the option list of the tab at index. The adapter gets scheduleSelection or
     * selectedOptions depending on the tab. Its switch callback keeps exactly one "true"/"false"
     * entry in that list and replaces the switched option with one of the same name, so the stored
     * names follow the switch.
     */
    private void setOptionAdapter(int index, boolean schedule) {
        selectableList = new ArrayList<>();
        NotificationResponse selectorObject = responseList.get(index);
        selectableList = selectorObject.getOptionList();
        stringList = new ArrayList<>();
        for (int i = 0; i < selectableList.size(); i++) {
            Log.e("otpionList=>", selectableList.get(i).getName() + "==>" + selectableList.get(i).isEnable());
            stringList.add(selectableList.get(i).getName());
        }
        isMultiSelect = true;
        Log.e("selectorList=>", "" + selectableList.size());
        if (scheduleTabSelected) {
            optionAdapter = new NotificationOptionAdapter(this, selectableList, scheduleSelection, schedule, new OptionAdapterCallback() {
                @Override
                public void switchCallback(int position, boolean isChecked) {
                    // Example: with [Motion, false], turning the switch on gives [Motion, true]
                    // and an option named "true" at that position.
                    if (scheduleSelection.contains("true") || scheduleSelection.contains("false")) {
                        scheduleSelection.remove("true");
                        scheduleSelection.remove("false");
                    }
                    scheduleSelection.add(String.valueOf(isChecked));
                    if (isChecked) {
                        StringSelectorOptions items = new StringSelectorOptions("true", true);
                        selectableList.set(position, items);
                        optionAdapter.notifyAdapter(selectableList, scheduleSelection);
                    } else {
                        StringSelectorOptions items = new StringSelectorOptions("false", true);
                        selectableList.set(position, items);
                        optionAdapter.notifyAdapter(selectableList, scheduleSelection);
                    }
                }
            });

        } else {
            optionAdapter = new NotificationOptionAdapter(this, selectableList, selectedOptions, schedule, new OptionAdapterCallback() {
                @Override
                public void switchCallback(int position, boolean isChecked) {
                    if (selectedOptions.contains("true") || selectedOptions.contains("false")) {
                        selectedOptions.remove("true");
                        selectedOptions.remove("false");
                    }
                    selectedOptions.add(String.valueOf(isChecked));
                    if (isChecked) {
                        StringSelectorOptions items = new StringSelectorOptions("true", true);
                        selectableList.set(position, items);
                        optionAdapter.notifyAdapter(selectableList, selectedOptions);
                    } else {
                        StringSelectorOptions items = new StringSelectorOptions("false", true);
                        selectableList.set(position, items);
                        optionAdapter.notifyAdapter(selectableList, selectedOptions);
                    }
                }
            });
        }
        optionListView.setAdapter(optionAdapter);

        // The click listener is attached in a posted runnable, so it takes effect after the
        // current message is handled. Each call installs a new listener, which reads whatever the
        // fields hold at tap time.
        optionListView.post(new Runnable() {
            @Override
            public void run() {
                optionListView.setOnItemClickListener(new ItemClickListener());
            }
        });
    }

    /**
     * true shows the spinner with a "Loading..." title and the given message; false hides it.
     */
    private void showProgress(boolean showProgress, String message) {
        if (showProgress) {
            this.showRefreshSpinner("Loading...", message);
        } else {
            this.hideRefreshSpinner(message, null);
        }

    }


    private void applyOptionAdapter(int position, boolean isScheduleTab) {
        setOptionAdapter(position, isScheduleTab);
    }

    /**
     * The notice and half opacity appear only when the classifications tab is shown and
     * purchaseStatus is false.
     */
    private void updateCloudAiUnavailableText(boolean status) {
        if (!EdgeAnalyticManager.purchaseStatus && status) {
            cloudAiUnavailableText.setVisibility(View.VISIBLE);
            optionListView.setAlpha(0.5f);
        } else {
            optionListView.setAlpha(1.0f);
            cloudAiUnavailableText.setVisibility(View.GONE);
        }
    }


    /**
     * Saves the selection for the camera and then closes the screen. The body is built from
     * responseList and selectedOptions, stored through CommonMethods.setNotificationSetting, and
     * then sent; the activity finishes in both response callbacks, whatever the status.
     */
    private void updateNotificationSetting() {
        showProgress(true, getString(R.string.please_wait));
        String bearerToken = "Bearer " + IdentityManager.getAccessToken(this);
        String devicesId = IdentityManager.getDeviceId(this);
        JSONObject bodyObject = new JSONObject();
        JSONArray optionArray = new JSONArray();

        // responseList is null when the settings fetch never completed, so there is nothing to
        // send and the screen closes at once.
        if (responseList == null) {
            showProgress(false, getString(R.string.please_wait));
            this.finish();
            return;
        }
        Log.e("updateValue=>", "" + selectedOptions.toString());
        // The health section only decides the "chc" flag, which is true when any option name of
        // that section, or the text "true", is in selectedOptions. The schedule section is skipped.
        // Every other section becomes a key named after its heading, holding the selected option
        // names, or an empty array when none are selected.
        for (int i = 0; i < responseList.size(); i++) {
            // define the first array
            JSONArray array = new JSONArray();
            NotificationResponse notiObject = responseList.get(i);
            if (notiObject.getHeadingName().equals(getString(R.string.schedules_title))) {
                continue;
            }
            boolean isHealth = notiObject.getHeadingName().equals(getString(R.string.health_text));
            for (int optionIndex = 0; optionIndex < notiObject.optionList.size(); optionIndex++) {
                StringSelectorOptions optionObject = notiObject.optionList.get(optionIndex);
                // Add each value to the array
                if (isHealth) {
                    try {
                        if (selectedOptions.contains(optionObject.getName()) || selectedOptions.contains("true")) {
                            bodyObject.put("chc", true);

                        } else {
                            bodyObject.put("chc", false);
                        }

                    } catch (Exception e) {
                    }
                } else {
                    if (selectedOptions.contains(optionObject.getName())) {
                        array.put(optionObject.getName());
                    }
                }
            }
            if (!isHealth) {
                try {
                    // Example: sections detectors [Motion, Person] and classifications [Vehicle]
                    // with selectedOptions [Motion, true] give
                    // {"detectors":["Motion"],"classifications":[],"chc":true}.
                    bodyObject.put(notiObject.getHeadingName(), array);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.e("updateNotification=>", "" + bodyObject.toString() + "=>" + cameraHash);

        CommonMethods.setNotificationSetting(bodyObject);

        // convert to the request body
        JsonObject requestBody = new JsonObject();
        // The org.json object is turned into a Gson JsonObject by reparsing its text, because the
        // API call is given the Gson type.
        requestBody = (JsonObject) new JsonParser().parse(bodyObject.toString());

        RetrofitClient.getInstance(UtilsMethod.Companion.getBASE_URL()).getMyApi().updateNotificationSetting(cameraHash, requestBody, devicesId, bearerToken).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.e("updateResponse=>", "" + response.code());
                showProgress(false, "");

                // Finishing here, not in onBackPressed, keeps the activity open until the request
                // ends.
                NotificationSetting.this.finish();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Handle network errors or other issues here
                Log.e("updateResponse=>", "error");
                showProgress(false, getString(R.string.please_wait));
                NotificationSetting.this.finish();
            }
        });


    }


    /**
     * The up arrow follows the same save-and-close path as back, and the method always reports the
     * item as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        CCAndroidLog.d(this, TAG, "onOptionsItemSelected");
        super.onOptionsItemSelected(menuItem);
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;
        }
        return true;
    }


    /**
     * Returning false leaves the long press unconsumed.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }


}
