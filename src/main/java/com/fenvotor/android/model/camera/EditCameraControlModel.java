/*
 * Drives the edit-camera settings screen. It loads camera type definitions through a background
 * task, then builds setting rows (or adapter entries) from those definitions and the camera's
 * current data. It also collects what the user enters into outputMapper under the current step and
 * works out whether the edited settings differ from the saved camera. Data flows from
 * importCameraXML to processGetEditCameraXMLDataResponse, which fills cameraTypeList. setupViews
 * then sends each field through createFieldFromXML, createFieldInfoFromField and
 * createViewFromFieldInfo. updateAndExecuteActions and getDifferenceFromCamera read the values
 * gathered in outputMapper. The inherited outputMapper, stepNumber and cameraTypeList, plus
 * hiddenEntries, are the state shared across these calls.
 */
package com.fenvotor.android.model.camera;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.adapter.camera_details.CCAdapter_CameraDetails;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.data.camera.xml.GetCameraXMLDataResponse;
import com.fenvotor.android.data.camera.xml.GetEditCameraXMLDataTask;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Enums;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.field.CameraField;
import com.fenvotor.android.model.camera.field.CameraFieldOption;
import com.fenvotor.android.model.camera.field.CameraType;
import com.fenvotor.android.model.camera.field.Section;
import com.fenvotor.android.model.media.FenvotorEvent;
import com.fenvotor.android.model.schedule.ScheduleProfile;
import com.fenvotor.android.model.user.User;
import com.fenvotor.android.utilities.CCUtils;
import com.fenvotor.android.view.CCEditText;
import com.fenvotor.android.view.CCTextView;
import com.fenvotor.android.view.camera.CCFieldLabel;
import com.fenvotor.android.view.camera.CCFieldListSelectionLabel;
import com.fenvotor.android.view.camera.CCFieldListView;
import com.fenvotor.android.view.camera.CCFieldListViewWrapper;
import com.fenvotor.android.view.camera.CCFieldPasswordField;
import com.fenvotor.android.view.camera.CCFieldSlider;
import com.fenvotor.android.view.camera.CCFieldSwitch;
import com.fenvotor.android.view.camera.CCFieldTextField;
import com.fenvotor.android.view.camera.CCSectionLabel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The EDIT variant of ModifyCameraControlModel. It loads definitions with its own task, never asks
 * to skip a rebuild, and adds difference checking against an existing Camera so that only a
 * changed edit produces an update map.
 */
public class EditCameraControlModel extends ModifyCameraControlModel {

    public static final String TAG = "EditCameraControlModel";

    //-----------------------------------------------
    // Class : CreateViewFromFieldResult
    //-----------------------------------------------
    public class CreateViewFromFieldResult {

        /**
         * The whole inflated row, which createFieldFromXML adds to the parent layout when it is
         * not null.
         */
        public View view = null;
        /**
         * The label view inside the row; createFieldFromXML casts it to CCFieldLabel and gives it
         * the field's name, identifier and definition, and skips that step when it is null.
         */
        public View labelView = null;

        public CreateViewFromFieldResult(View newView, View newLabel) {
            view = newView;
            labelView = newLabel;
        }
    }

    /**
     * Holds the definition request currently in flight, if any; importCameraXML and clear cancel
     * it, and the response handler drops the reference.
     */
    public GetEditCameraXMLDataTask getEditCameraXMLDataTask = null;
    /**
     * Names of hidden fields whose default values createFieldFromXML wrote into outputMapper;
     * getDifferenceFromCamera leaves these keys out of the comparison. Names are added once each
     * and only added in this class.
     */
    public List<String> hiddenEntries = new ArrayList<>();

    /**
     * The superclass keeps model and context, which the methods here use for the user model,
     * resources and schedule lookups.
     */
    public EditCameraControlModel(Model model, Context context) {
        super(model, context);
    }

    @Override
    public void importCameraXML() {
        // Cancelling the old request first means a second import does not leave two requests
        // running at once; cancel(true) also allows the running thread to be interrupted.
        if (getEditCameraXMLDataTask != null) {
            getEditCameraXMLDataTask.cancel(true);
            getEditCameraXMLDataTask = null;
        }

        // The new task is given this model and the user model.
        getEditCameraXMLDataTask = new GetEditCameraXMLDataTask(this, model.getUserModel());
        // THREAD_POOL_EXECUTOR lets the request run in parallel rather than queue behind other
        // AsyncTasks on the serial default executor; the (Void[]) cast passes null as the whole
        // varargs array.
        getEditCameraXMLDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void[])null);
    }

    @Override
    public void clear() {
        // The pending request is stopped and dropped before the superclass resets its own state.
        if (getEditCameraXMLDataTask != null) {
            getEditCameraXMLDataTask.cancel(true);
            getEditCameraXMLDataTask = null;
        }

        super.clear();
    }

    @Override
    public Enums.CameraControlType getCameraControlType() {
        // Also used by processGetEditCameraXMLDataResponse as the key when it clears the
        // refreshing flag on the main model.
        return Enums.CameraControlType.EDIT;
    }
    @Override
    public boolean shouldSkipUpdate(LayoutInflater inflater, ViewGroup parentLayout, HashMap<String, Object> cameraData) {
        return false; //Edit camera: always update
    }

    /**
     * Handles the result of getEditCameraXMLDataTask. The task reference is dropped first, so a
     * later importCameraXML or clear does not cancel a task that has already finished.
     * xmlDataLoaded is true only for a non-empty list. Authentication and upgrade failures
     * empty cameraTypeList and notify listeners. The EDIT refreshing flag is cleared whatever the
     * response code.
     */
    public void processGetEditCameraXMLDataResponse(GetCameraXMLDataResponse response) {
        getEditCameraXMLDataTask = null;
        ResponseCode responseCode = response.getResponseCode();
        switch (responseCode) {
            case SUCCESS:
                // The list reference is replaced by the one carried in the response, not merged
                // into the old list.
                cameraTypeList = response.getCameraTypes();
                Log.e(TAG, "xml33=>"+cameraTypeList.size()+"");
                if(cameraTypeList.size() > 0){
                    xmlDataLoaded = true;
                }else {
                    xmlDataLoaded = false;
                }
                notifyModifyControlUpdate();
                break;
            case UPGRADE_REQUIRED:
            case AUTH_FAILURE:
                // The current list is emptied in place before the authentication-failure listeners
                // run, so they see no camera types.
                cameraTypeList.clear();
                if(model != null) {
                    model.invokeAuthenticationFailureListeners();
                }
                break;
            default:
                // Any other response code goes to the error listeners with that code, and
                // cameraTypeList keeps whatever it held before.
                notifyModifyControlError(responseCode);
                break;
        }

        if(model != null) {
            model.clearModifyCameraControlModelRefreshing(getCameraControlType());
        }
    }

    /**
     * Normalizes a settings map in place so two maps compare by content. Event keys are rewritten
     * as re-serialized JSON and multi-item notification lists are sorted. Keys with null values
     * are dropped, and so are keys with empty strings or empty lists unless the key is allowed to
     * be empty. Overwriting an existing key through put during the entrySet loop is not a
     * structural change, so it does not break the iteration.
     */
    private void formatMapping(HashMap<String, Object> map) {
        ArrayList<String> removeValuesList = new ArrayList<>();

        for(Map.Entry<String, Object> entrySet : map.entrySet()) {
            String key = entrySet.getKey();
            Object value = entrySet.getValue();

            // Only the three event keys named in keyValueIsFenvotorEvent take this branch; their
            // values must be Strings, because of the cast below.
            if (keyValueIsFenvotorEvent(key)) {
                value = map.get(key);
                if (value != null) {
                    // Event keys are parsed and re-serialized through FenvotorEvent, so both maps
                    // hold them in the same JSON form before they are compared.
                    FenvotorEvent event = new FenvotorEvent((String)value);
                    String eventValue = event.toJSON().toString();
                    map.put(key, eventValue);
                }
            } else if (keyValueShouldBeAlphabeticalized(key)) {
                value = map.get(key);
                if (value != null) {
                    // The comma-separated value is split and sorted so that order alone never
                    // counts as a change. Example: "sms,email,push" becomes [email, push, sms] and
                    // is stored as "email,push,sms". A single-item value is left as it was.
                    ArrayList<String> valueArray = new ArrayList<>(Arrays.asList(((String) value).split(",")));
                    if (valueArray.size() > 1) {
                        Collections.sort(valueArray);
                        String sortedValue = getStringValueForSelectedItems(valueArray);
                        map.put(key, sortedValue);
                    }
                }
            }

            // value still holds the value read before any rewrite. Sorting and re-serializing
            // never turn a non-empty value into an empty one, so this emptiness check gives the
            // same result either way.
            if (value == null) {
                removeValuesList.add(key);
            } else if (!keyValueAllowEmpty(key)) {
                if (value instanceof String) {
                    String stringValue = (String)value;
                    // Any key containing "camera_labels" keeps an empty string. An emptied label
                    // list then stays in the new map and reaches the update map through putAll in
                    // getDifferenceFromCamera.
                    if (!key.contains("camera_labels") && stringValue.length() <= 0) {
                        removeValuesList.add(key);
                    }
                } else if (value instanceof List) {
                    // Empty lists are dropped. Values that are neither String nor List, such as
                    // booleans or numbers, are kept whatever they hold.
                    List valueList = (List)value;
                    if (valueList.size() <= 0) {
                        removeValuesList.add(key);
                    }
                }
            }
        }

        // Keys are removed only after the loop ends, because removing from the map while iterating
        // its entrySet would throw ConcurrentModificationException.
        for(String removeKey : removeValuesList){
            map.remove(removeKey);
        }
    }

    /**
     * Returns the full normalized new settings map when it differs from the camera's stored
     * attributes in any key. It returns an empty map when there is no difference or camera is
     * null. Keys named in nullValues and in hiddenEntries are removed from both maps before
     * comparison. The removals and formatMapping act in place on whatever maps the two getters
     * return.
     */
    public HashMap<String, Object> getDifferenceFromCamera(Camera camera, List<String> nullValues) {
        HashMap<String, Object> cameraUpdatesMap = new HashMap<>();

        if (camera != null) {
            /* xml field names to not check differences */
            List<String> excludeKeyFieldNames = new ArrayList<>(nullValues);

            /* hidden fields */
            List<String> hiddenKeys = hiddenEntries;
            // Hidden keys are merged in without duplicates.
            for(String key : hiddenKeys) {
                if (!excludeKeyFieldNames.contains(key)) {
                    excludeKeyFieldNames.add(key);
                }
            }

            //Check differences
            HashMap<String, Object> originalCameraMap = camera.getCameraSettings().getAttributes();
            HashMap<String, Object> newCameraMap = outputMapper.getCombinedMap();

            // Exclusions are applied before normalization, so excluded keys are never parsed or
            // sorted.
            for(String key : excludeKeyFieldNames) {
                originalCameraMap.remove(key);
                newCameraMap.remove(key);
            }

            formatMapping(originalCameraMap);
            formatMapping(newCameraMap);

            // Both maps are compared only after the same normalization, so event JSON and
            // notification order cannot produce false differences.
            List<Object> differences = getKeyValueDifferences(originalCameraMap, newCameraMap);

            if(differences.size() > 0) {
                // examineDifference only logs the changed keys; it recomputes them from the same
                // two maps.
                examineDifference(originalCameraMap, newCameraMap);
                // Every remaining key of the new map is copied, changed or not, so the result
                // holds the full edited settings rather than just the changed keys.
                cameraUpdatesMap.putAll(newCameraMap);
            }
        }

        return cameraUpdatesMap;
    }

    /**
     * Returns each key, at most once, that is present in only one map or whose two values are not
     * equal. The first loop walks the original map and the second walks the new map, so keys
     * present only in the new map are caught too. Example: original {a:"1", b:"2"} and new {a:"1",
     * b:"3", c:"x"} give [b, c]. Neither map is modified.
     */
    public static List<Object> getKeyValueDifferences(HashMap<String, Object> originalCameraMap,
                                               HashMap<String, Object> newCameraMap) {
        List<Object> differences = new ArrayList<>();

        for(Map.Entry<String, Object> entrySet : originalCameraMap.entrySet()) {
            Object key = entrySet.getKey();

            if (newCameraMap.containsKey(key)) {
                Object cameraValue = originalCameraMap.get(key);
                Object newcameraValue = newCameraMap.get(key);

                /* special cases... HACK */
                if (key.equals("video_quality")) {
                    cameraValue = cameraValue.toString();
                    newcameraValue = newcameraValue.toString();
                }

                // When both values are present they are compared with equals. The contains check
                // keeps a key from being added twice when both loops find it.
                if (cameraValue != null && newcameraValue != null) {
                    boolean same = cameraValue.equals(newcameraValue);
                    if (!same && !differences.contains(key)) {
                        differences.add(key);
                    }
                } else if (cameraValue == null || newcameraValue == null) {
                    if (cameraValue != null || newcameraValue != null) {
                        if (!differences.contains(key)) {
                            differences.add(key);
                        }
                    }
                }
            } else if (!differences.contains(key)) {
                differences.add(key);
            }
        }

        // This second pass repeats the value checks for shared keys, which adds nothing new, but
        // it is the only place that finds keys present only in newCameraMap.
        for(Map.Entry<String, Object> entrySet : newCameraMap.entrySet()) {
            Object key = entrySet.getKey();

            if (originalCameraMap.containsKey(key)) {
                Object cameraValue = originalCameraMap.get(key);
                Object newcameraValue = newCameraMap.get(key);

                /* special cases... HACK */
                if (key.equals("video_quality")) {
                    cameraValue = cameraValue.toString();
                    newcameraValue = newcameraValue.toString();
                }

                if (cameraValue != null && newcameraValue != null) {
                    boolean same = cameraValue.equals(newcameraValue);
                    if (!same && !differences.contains(key)) {
                        differences.add(key);
                    }
                } else if (cameraValue == null || newcameraValue == null) {
                    if (cameraValue != null || newcameraValue != null) {
                        if (!differences.contains(key)) {
                            differences.add(key);
                        }
                    }
                }
            } else if (!differences.contains(key)) {
                differences.add(key);
            }
        }


        return differences;
    }

    /**
     * True only for "cloud_event", "nas_event" and "sd_event". formatMapping parses these values
     * as FenvotorEvent JSON strings.
     */
    private boolean keyValueIsFenvotorEvent(String key) {
        boolean isFenvotorEvent = false;

        isFenvotorEvent = (key.equals("cloud_event")?true:isFenvotorEvent);
        isFenvotorEvent = (key.equals("nas_event")?true:isFenvotorEvent);
        isFenvotorEvent = (key.equals("sd_event")?true:isFenvotorEvent);

        return isFenvotorEvent;
    }

    /**
     * Only "notifications" has its comma-separated items sorted before comparison.
     */
    private boolean keyValueShouldBeAlphabeticalized(String key) {
        boolean shouldSort = false;

        shouldSort = key.equals("notifications")?true:shouldSort;

        return shouldSort;
    }

    /**
     * Only "notifications" may keep an empty value in formatMapping.
     */
    private boolean keyValueAllowEmpty(String key) {
        boolean allowEmpty = false;

        allowEmpty = (key.equals("notifications")?true:allowEmpty);

        return allowEmpty;
    }

    /**
     * Joins the items with commas and no trailing separator; for example [a, b] gives "a,b" and an
     * empty list gives "".
     */
    private String getStringValueForSelectedItems(List<String> objects) {
        String value = "";

        for(Object object : objects) {
            if (value.length() > 0) value += ",";
            value += object;
        }

        return value;
    }

    /**
     * Returns the first entry in cameraTypeList whose name equals typeName, or null when typeName
     * is null or empty or nothing matches.
     */
    public CameraType getCameraTypeList(String typeName) {
        if (typeName != null && typeName.length() > 0) {
            for (CameraType info : cameraTypeList) {
                if (typeName.equals(info.getName())) {
                    return info;
                }
            }
        }

        return null;
    }

    /**
     * Logging only: it recomputes the differing keys for the debug log and changes neither map.
     */
    private void examineDifference(HashMap<String, Object> originalCameraMap,
                                   HashMap<String, Object> newCameraMap) {

        List<Object> differences = getKeyValueDifferences(originalCameraMap, newCameraMap);
        CCAndroidLog.DEBUG_LOG("ATTRIBUTES ARE NOT THE SAME -- SAVING: ");
        CCAndroidLog.DEBUG_LOG(differences.toString());
    }

    /* searches the visible views of the layout (recursively) for the field view with the given name */
    public View getFieldViewInLayoutWithName(ViewGroup parentLayout, String fieldName) {
        for (int index = 0; index < parentLayout.getChildCount(); index++) {
            View child = parentLayout.getChildAt(index);
            if (child.getVisibility() == View.VISIBLE) {
                // Five field view kinds are matched by name; a list selection label is matched
                // through the name of the wrapper it shows. The search is depth-first in child
                // order, and the first visible match wins.
                if ((child instanceof CCFieldListSelectionLabel && fieldName.equals(((CCFieldListSelectionLabel) child).getWrapper().getName()))
                        || (child instanceof CCFieldListView && fieldName.equals(((CCFieldListView) child).getName()))
                        || (child instanceof CCFieldTextField && fieldName.equals(((CCFieldTextField) child).getName()))
                        || (child instanceof CCFieldSwitch && fieldName.equals(((CCFieldSwitch) child).getName()))
                        || (child instanceof CCFieldSlider && fieldName.equals(((CCFieldSlider) child).getName()))) {
                    return child;
                }

                // A child that is not a match is searched recursively when it is a ViewGroup.
                // Invisible children are skipped along with everything inside them.
                if (child instanceof ViewGroup) {
                    View fieldView = getFieldViewInLayoutWithName((ViewGroup) child, fieldName);
                    if (fieldView != null) {
                        return fieldView;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Negative steps are ignored. stepNumber is the step index under which outputMapper stores
     * values, and createFieldFromXML also overwrites it.
     */
    public void updateCurrentStep(int newStep) {
        if (newStep >= 0) {
            stepNumber = newStep;
        }
    }
    /**
     * Returns false without touching the model when parentLayout is null or collectFieldValues
     * reports a validation error. On an error, processingActions is reset and pendingActions dropped. On
     * success, the collected values go into the current step before the actions run.
     */
    public boolean updateAndExecuteActions(ArrayList<String> actionsIds, ViewGroup parentLayout) {

        if(parentLayout == null) {
            return false;
        }

        //Update the camera data model with values entered by the user:
        processingActions = true;
        HashMap<String, Object> updatedData = new HashMap<String, Object>();
        // collectValues fills updatedData from the layout's field views and returns an error
        // title; a null or empty title means every field passed.
        String errorTitle = collectValues(parentLayout,updatedData);

        if(errorTitle != null && errorTitle.length() >= 1){
            processingActions = false;
            pendingActions = null;
            notifyValidationFailed(errorTitle);
            return false;
        }

        // Values are merged into outputMapper only after validation passes, under the current
        // stepNumber.
        outputMapper.updateStepWithData(updatedData, stepNumber);

        //Handle actions specified by the user:
        pendingActions = actionsIds;

        processNextAction(); //handle actions and any other fragment specific actions

        return true;
    }
    /**
     * Writes dataMap into outputMapper under the current step without the validation that
     * updateAndExecuteActions applies.
     */
    public void updateStepWithData(HashMap<String, Object> dataMap) {
        outputMapper.updateStepWithData(dataMap, stepNumber);
    }

    /**
     * Fills parentLayout with rows for one camera type. With specificFields set, it builds only
     * the first section of that kind whose capabilities and requirements pass, plus FTP rows for
     * "network". Otherwise it builds every passing section (inline fields for "camera_settings",
     * clickable rows for the rest), then wireless, reconfigure, test and delete-all-media rows as
     * the camera data and user allow.
     */
    public void setupViews(CameraType typeList, String specificFields,
                           ViewGroup parentLayout, Context context, HashMap<String, Object> cameraData, boolean shouldSkipUpdate) {
        // A null parentLayout returns before anything is touched. After that, the old rows are
        // removed before the typeList, cameraTypeList and cameraData checks, so those early returns
        // leave the layout empty.
        if(parentLayout == null) {
            return;
        }
        parentLayout.removeAllViews();

        if(typeList == null || cameraTypeList == null) {
            return;
        }

        if(cameraData == null) {
            return;
        }

        // The inflater comes from the context passed in, not from the model's own context field.
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // When true, cameraData is merged into the current step first, so the requirement checks
        // and outputMapper lookups below already see it.
        if (shouldSkipUpdate == true) {
            outputMapper.updateStepWithData(cameraData, stepNumber);
        }

        // This user is checked against each section's capabilities.
        User user = model.getUserModel().getUser();

        if(specificFields != null && specificFields.length() > 0) {
            List<Section> sections = typeList.getSectionsForType(specificFields);
            for (Section section : sections) {
                // Sections whose capabilities or requirements fail are skipped entirely, with no
                // row and no fields.
                if (!ModifyCameraControlModel.areCapabilitiesMet(section.getCapabilities(), user) ||
                        !ModifyCameraControlModel.areRequirementsMet(section.getRequirements(), outputMapper)) {
                    continue;
                }

                List<CameraField> fields = section.getFields();

                for(CameraField field : fields) {
                    createFieldFromXML(field, inflater, parentLayout, cameraData, stepNumber);
                }

                // The "network" section may get three extra read-only FTP rows after its fields.
                if(specificFields.equals("network")) {
                    // Each value is taken from cameraData first and falls back to outputMapper
                    // when cameraData has none.
                    String type = (String)cameraData.get(context.getResources().getString(R.string.json_field_camera_type));
                    String autoConfig = (String)cameraData.get(context.getResources().getString(R.string.json_field_auto_config));
                    String csOnly = (String)cameraData.get(context.getResources().getString(R.string.json_field_cloud_storage_only));
                    if(type == null) {
                        type = (String)outputMapper.getValueForKey(context.getResources().getString(R.string.json_field_camera_type));
                    }
                    if(autoConfig == null) {
                        autoConfig = (String)outputMapper.getValueForKey(context.getResources().getString(R.string.json_field_auto_config));
                    }
                    if(csOnly == null) {
                        csOnly = (String)outputMapper.getValueForKey(context.getResources().getString(R.string.json_field_cloud_storage_only));
                    }
                    // No FTP rows are added when the camera type is unknown or one of the four
                    // listed types, or when auto config reads as true while cloud-storage-only
                    // reads as false. Example: type "X" with autoConfig true and csOnly false adds
                    // nothing, but the same with csOnly true adds the rows.
                    if(type == null || "AXIS_O3C".equals(type) || "FOSCAM_P2P".equals(type) || "AMCREST".equals(type) || "HILLS".equals(type)||
                            (CCUtils.INSTANCE.apiStringToBoolean(autoConfig) && !CCUtils.INSTANCE.apiStringToBoolean(csOnly))) {
                        //ignore
                    } else {
                        // Three rows follow: the server from a string resource, then the user and
                        // password from outputMapper. Each text is selectable so it can be copied.
                        View cameraInfoView = inflater.inflate(R.layout.row_camera_settings_ftp_text_field, parentLayout, false);
                        CCFieldLabel cameraInfoLabel = (CCFieldLabel)cameraInfoView.findViewById(R.id.row_camera_settings_ftp_text_field_label);
                        CCEditText cameraInfoField = (CCEditText)cameraInfoView.findViewById(R.id.row_camera_settings_ftp_text_field_field);
                        cameraInfoLabel.setFieldLabelText("ftp_server");
                        cameraInfoField.setText(context.getResources().getString(R.string.ftp_server));
                        cameraInfoField.setTextIsSelectable(true);
                        parentLayout.addView(cameraInfoView);

                        cameraInfoView = inflater.inflate(R.layout.row_camera_settings_ftp_text_field, parentLayout, false);
                        cameraInfoLabel = (CCFieldLabel)cameraInfoView.findViewById(R.id.row_camera_settings_ftp_text_field_label);
                        cameraInfoField = (CCEditText)cameraInfoView.findViewById(R.id.row_camera_settings_ftp_text_field_field);
                        cameraInfoLabel.setFieldLabelText("ftp_user");
                        cameraInfoField.setText((String)outputMapper.getValueForKey("ftp_user"));
                        cameraInfoField.setTextIsSelectable(true);
                        parentLayout.addView(cameraInfoView);

                        cameraInfoView = inflater.inflate(R.layout.row_camera_settings_ftp_text_field, parentLayout, false);
                        cameraInfoLabel = (CCFieldLabel)cameraInfoView.findViewById(R.id.row_camera_settings_ftp_text_field_label);
                        cameraInfoField = (CCEditText)cameraInfoView.findViewById(R.id.row_camera_settings_ftp_text_field_field);
                        cameraInfoLabel.setFieldLabelText("ftp_pass");
                        cameraInfoField.setText((String)outputMapper.getValueForKey("ftp_pass"));
                        cameraInfoField.setTextIsSelectable(true);
                        parentLayout.addView(cameraInfoView);
                    }
                }
                // Only the first section that passes the checks is built; any later sections of
                // the same kind are ignored.
                break;
            }
        } else {
            // Full mode: "camera_settings" sections put their fields inline, and every other
            // passing section becomes a single row that opens it.
            List<Section> sections = typeList.getSections();

            for(Section section : sections) {
                if (!ModifyCameraControlModel.areCapabilitiesMet(section.getCapabilities(), user) ||
                        !ModifyCameraControlModel.areRequirementsMet(section.getRequirements(), outputMapper)) {
                    continue;
                }

                if("camera_settings".equals(section.getType())) {
                    List<CameraField> fields = section.getFields();

                    for(CameraField field : fields) {
                        /* create field */
                        createFieldFromXML(field, inflater, parentLayout, cameraData, stepNumber);
                    }
                } else {
                    // The row is not attached by inflate (attachToRoot false); addView attaches
                    // it.
                    View sectionView = inflater.inflate(R.layout.row_camera_settings_section, parentLayout, false);
                    CCSectionLabel label = (CCSectionLabel)sectionView.findViewById(R.id.row_camera_settings_section_label);
                    label.setSection(section);
                    parentLayout.addView(sectionView);

                    // Clicking reports the section's type and identifier to listeners. The
                    // enhanced-for variable section is effectively final, so each row captures its
                    // own section.
                    sectionView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            invokeModifyControlSectionClicked(section.getType(),section.getIdentifier());
                        }
                    });
                }
            }

            //Show option to setup wireless, if enabled
            String wifiSupportedStr = (String)outputMapper.getValueForKey(context.getResources().getString(R.string.json_field_wifi_supported));
            // The wireless row is shown only when outputMapper's wifi-supported value reads as
            // true. It uses a Section built here, and its click passes a null identifier.
            boolean wifiSupported = CCUtils.INSTANCE.apiStringToBoolean(wifiSupportedStr);
            if(wifiSupported) {
                View networkView = inflater.inflate(R.layout.row_camera_settings_section, parentLayout, false);
                CCSectionLabel networkLabel = (CCSectionLabel)networkView.findViewById(R.id.row_camera_settings_section_label);
                Section wifiSection = new Section("wireless_settings","section_network");
                networkLabel.setSection(wifiSection);

                networkView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        invokeModifyControlSectionClicked("wireless_settings",null);
                    }
                });
                parentLayout.addView(networkView);
            }

            //Reconfigure button, if enabled for camera:
            String reconfigApiStr = (String)outputMapper.getValueForKey(context.getResources().getString(R.string.json_field_reconfig_supported));
            // The reconfigure row is shown when the reconfig-supported value reads as true. Its
            // click requests the single action "reconfig" with a fresh list and a null second
            // argument.
            boolean hasActionReconfig = CCUtils.INSTANCE.apiStringToBoolean(reconfigApiStr);
            if(hasActionReconfig) {
                View reconfigView = inflater.inflate(R.layout.row_camera_settings_action, parentLayout, false);
                CCTextView label = (CCTextView)reconfigView.findViewById(R.id.row_camera_settings_action_label);
                label.setText(context.getResources().getString(R.string.label_camera_reconfigure_camera));

                reconfigView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ArrayList<String> actionIds = new ArrayList<String>();
                        actionIds.add("reconfig");
                        invokeActionsRequestedListeners(new ArrayList<String>(actionIds), null);
                    }
                });
                parentLayout.addView(reconfigView);
            }

            //Test connection button, if enabled for camera:
            String testApiStr = (String)outputMapper.getValueForKey(context.getResources().getString(R.string.json_field_test_supported));
            // The test-connection row works the same way with the action "test" and the
            // test-supported value.
            boolean hasActionTest = CCUtils.INSTANCE.apiStringToBoolean(testApiStr);
            if(hasActionTest) {
                View testView = inflater.inflate(R.layout.row_camera_settings_action, parentLayout, false);
                CCTextView label = (CCTextView)testView.findViewById(R.id.row_camera_settings_action_label);
                label.setText(context.getResources().getString(R.string.label_camera_test_connection));

                testView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ArrayList<String> actionIds = new ArrayList<String>();
                        actionIds.add("test");
                        invokeActionsRequestedListeners(new ArrayList<String>(actionIds), null);
                    }
                });
                parentLayout.addView(testView);
            }

            //Show "delete all media" option for account admin and owners:
            if(model.getUserModel().getUser().isUSerAdminOrOwnerType()) {

                // Unlike reconfigure and test, delete-all-media goes through
                // invokeModifyControlActionRequested with a plain action name, not through the
                // actions list.
                View deleteAllMediaView = inflater.inflate(R.layout.row_camera_settings_action, parentLayout, false);
                CCTextView label = (CCTextView)deleteAllMediaView.findViewById(R.id.row_camera_settings_action_label);
                label.setText(context.getResources().getString(R.string.label_camera_delete_all_media));

                deleteAllMediaView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        invokeModifyControlActionRequested("delete_all_media");
                    }
                });
                parentLayout.addView(deleteAllMediaView);
            }
        }
    }

    /**
     * Adapter path: each qualifying field is appended to fieldEntries as field info, and no view
     * is inflated.
     */
    public void createRecyclerViewAdapterEntryFromXML(CameraField field, HashMap<String, Object> cameraData, int step,
                                                      List<CCAdapter_CameraDetails.FieldInfoForAdapter> fieldEntries) {

        createFieldFromXML(field, null, null, cameraData, step, fieldEntries);
    }

    /**
     * View path: passing null entries makes the six-argument version inflate and attach the row.
     */
    private void createFieldFromXML(CameraField field, LayoutInflater inflater, ViewGroup parentLayout, HashMap<String, Object> cameraData, int step) {
        createFieldFromXML(field, inflater, parentLayout, cameraData, step, null);
    }

    /**
     * Sets stepNumber to step as a side effect. With fieldEntries null, the row view is built and
     * added to parentLayout. Otherwise the field info is appended to fieldEntries and no view is
     * made, which lets the adapter path pass a null inflater and layout. Fields that fail
     * capabilities or requirements produce nothing.
     */
    private void createFieldFromXML(CameraField field, LayoutInflater inflater, ViewGroup parentLayout, HashMap<String, Object> cameraData, int step,
                                    List<CCAdapter_CameraDetails.FieldInfoForAdapter> fieldEntries) {
        /* capabilities to meet? */
        if(!meetsCapabilities(field.getCapabilities())) {
            // A capability failure returns before stepNumber is changed.
            return;
        }

        stepNumber = step;

        // Custom "camera_labels" list support
        if("customdatalist".equals(field.getType())) {
            if(!"camera_labels".equals(field.getName())){
                return;
            }
            int size = model.getUserModel().getUser().getCameraLabels().size();
            if(size==0){
                return;
            }
            // The clone, not the field passed in, receives the new attributes.
            field = field.clone();
            HashMap<String, Object> cameraLabelAttributes = new HashMap<>();
            // The attributes are replaced wholesale with a multilist type and one option per user
            // label, whose value is the label id and whose text is the label name. Example: two
            // labels give a two-option multilist.
            cameraLabelAttributes.put("type", "multilist");
            List<CameraFieldOption> cameraLabelOptions = new ArrayList<>();
            for(CameraLabel cl : model.getUserModel().getUser().getCameraLabels()) {
                cameraLabelOptions.add(new CameraFieldOption(cl.getLabelId(), cl.getLabelName()));
            }
            cameraLabelAttributes.put("options", cameraLabelOptions);
            field.setAttributes(cameraLabelAttributes);
        }

        /* requirements met? */
        boolean requirementsMet = meetsRequirements(field.getRequirements());

        /* hidden field */
        if("hidden".equals(field.getType())) {

            /* requirements and regex? */
            if(requirementsMet) {
                String portString = (String)cameraData.get("camera_token");
                String requiredFieldRegex = field.getWifiRegexStr();

                if(requiredFieldRegex == null || matchesWifiRegex(portString,requiredFieldRegex)) {
                    outputMapper.setValueForKey(field.getName(),
                            field.getDefaultValue(), stepNumber);
                    if(!hiddenEntries.contains(field.getName())) {
                        hiddenEntries.add(field.getName());
                    }
                }
            }
            return;
        }

        User user = model.getUserModel().getUser();

        /* default value */
        String defaultValue = (String)cameraData.get(field.getName());
        if(defaultValue == null) {
            defaultValue = (String)outputMapper.getValueForKey(field.getName());
        }
        if(defaultValue == null) {
            defaultValue = "";
        }

        /* field info */
        CCAdapter_CameraDetails.FieldInfoForAdapter fieldInfo = createFieldInfoFromField(field, inflater, parentLayout, defaultValue, user, requirementsMet);

        // Field info with unmet requirements is neither shown nor added to fieldEntries.
        if(fieldInfo != null && fieldInfo.requirementsMet) {

            if(fieldEntries == null) {

                /* create view */
                CreateViewFromFieldResult result = createViewFromFieldInfo(fieldInfo, inflater, parentLayout);

                if(result != null) {
                    if(result.labelView != null) {
                        ((CCFieldLabel) result.labelView).setFieldLabelText(field.getName(), field.getIdentifier(), true);
                        ((CCFieldLabel) result.labelView).setField(field);
                    }

                    // The row is attached only here, after its label has been set up.
                    if(result.view != null) {
                        parentLayout.addView(result.view);
                    }
                }

            } else {

                /* create entry for fields map */
                fieldEntries.add(fieldInfo);
            }
        }
    }

    /* create field info */
    private CCAdapter_CameraDetails.FieldInfoForAdapter createFieldInfoFromField(CameraField field,
                                                                                 LayoutInflater inflater, ViewGroup parentLayout, String defaultValue,
                                                                                 User user, boolean requirementsMet) {

        // For list, md_schedules and multilist fields, a CCFieldListViewWrapper is built holding
        // the selectable options and the indices selected by the comma-separated defaultValue.
        // Every other type gets field info without a wrapper. Either way requirementsMet may come
        // back lowered.
        CCAdapter_CameraDetails.FieldInfoForAdapter fieldInfo;

        if("list".equals(field.getType()) ||
                "md_schedules".equals(field.getType()) || "multilist".equals(field.getType())) {
            ArrayList<Integer> selectedIndices = new ArrayList<>();
            List<CameraFieldOption> options;
            CCFieldListViewWrapper wrapper = new CCFieldListViewWrapper(context);

            List<CameraFieldOption> dynamicOptions = new ArrayList<CameraFieldOption>();

            // Schedules are listed only when the schedule model is enabled. A missing cloud_event
            // is first created as an enabled cloud event from outputMapper and stored through
            // setCameraValue.
            if("md_schedules".equals(field.getType())
                    && Model.getInstance().getScheduleModel().isScheduleModelEnabled()) { // schedules list
                FenvotorEvent fenvotorEvent;
                Object settingValue = outputMapper.getValueForKey("cloud_event");
                if(settingValue == null) {
                    fenvotorEvent = new FenvotorEvent(FenvotorEvent.StorageLocation.STORAGE_CLOUD, true, outputMapper);
                    String eventJSON = fenvotorEvent.toJSON().toString();
                    setCameraValue("cloud_event", eventJSON);
                } else {
                    fenvotorEvent = new FenvotorEvent((String)outputMapper.getValueForKey("cloud_event"));
                }

                // A disabled cloud event forces camera_status to "DISABLED" in step 0 and leaves
                // the schedule options empty.
                if(!fenvotorEvent.enabled) {
                    outputMapper.setValueForKey("camera_status", "DISABLED", 0);
                }

                if(fenvotorEvent.enabled) {
                    // Each schedule profile becomes an option whose value is its hash and whose
                    // text is its name. The default becomes the stored schedule hash when there is
                    // one.
                    for (ScheduleProfile profile : Model.getInstance().getScheduleModel().getScheduleList()) {
                        dynamicOptions.add(new CameraFieldOption(profile.getScheduleHash(), profile.getScheduleName()));
                    }

                    settingValue = outputMapper.getValueForKey(context.getResources().getString(R.string.json_field_schedule_hash));
                    if (settingValue != null)
                        defaultValue = (String)settingValue;
                }

            } else if("camera_quality".equalsIgnoreCase(field.getName())) {
                // camera_quality takes its default from the quality stored in the cloud event,
                // when one exists.
                Object settingValue = outputMapper.getValueForKey("cloud_event");
                if(settingValue != null) {
                    FenvotorEvent event = new FenvotorEvent((String)outputMapper.getValueForKey("cloud_event"));
                    defaultValue = event.quality.getString();
                }
            }

            // The record_mode default comes from the cloud event (created and stored first if
            // missing) and is "OFF" when the event is disabled; the value is also written back as
            // the field's default.
            if("record_mode".equalsIgnoreCase(field.getName())) {
                FenvotorEvent cloud_Event;
                Object settingValue = outputMapper.getValueForKey("cloud_event");
                if(settingValue == null) {
                    cloud_Event = new FenvotorEvent(FenvotorEvent.StorageLocation.STORAGE_CLOUD, true, outputMapper);
                    String eventJSON = cloud_Event.toJSON().toString();
                    setCameraValue("cloud_event", eventJSON);
                    Log.e("feildData23=>", cloud_Event.record_mode + "=>" + cloud_Event.enabled);
                } else {
                    cloud_Event = new FenvotorEvent((String)outputMapper.getValueForKey("cloud_event"));
                    Log.e("feildData22=>", cloud_Event.record_mode + "=>" + cloud_Event.enabled);
                }

                defaultValue =  cloud_Event.enabled ? cloud_Event.record_mode.getString() : "OFF";
                field.setDefaultValue(defaultValue);

                // setAttributes and setSelection(0) must run before getSelectableOptions, which
                // supplies the options the codes are matched against.
                wrapper.setAttributes(field, dynamicOptions, outputMapper, user, true);
                wrapper.setSelection(0);

                options = wrapper.getSelectableOptions();

                String[] mediaTriggerCodes = null;
                List<CameraFieldOption> originalOptions = field.getOptions();

                // An empty default yields no codes, so nothing is selected.
                if(defaultValue.length() < 1) {
                    mediaTriggerCodes = null;
                } else {
                    mediaTriggerCodes = defaultValue.split(",");
                }

                if (originalOptions != null && mediaTriggerCodes != null && mediaTriggerCodes.length > 0) {
                    for(String codeVal : mediaTriggerCodes) {
                        for (int i = 0; i < options.size(); i++) {
                            if (codeVal.equals(options.get(i).getValue())) {
                                selectedIndices.add(i);
                            }else if (codeVal.equals("MOTION") && options.get(i).getValue().equals("TRIGGERED")) {
                                selectedIndices.add(i);
                            }
                        }
                    }
                }
            } else if("event_triggers".equalsIgnoreCase(field.getName())) {
                // event_triggers codes come from the cloud event's media_triggers whenever
                // cloud_event exists, which overrides defaultValue. Only enabled options are
                // selected.
                wrapper.setAttributes(field, dynamicOptions, outputMapper, user, true);
                wrapper.setSelection(0);

                options = wrapper.getSelectableOptions();

                String[] mediaTriggerCodes = null;
                List<CameraFieldOption> originalOptions = field.getOptions();

                if(defaultValue.length() < 1) {
                    mediaTriggerCodes = null;
                } else {
                    mediaTriggerCodes = defaultValue.split(",");
                }

                Object settingValue = outputMapper.getValueForKey("cloud_event");
                if(settingValue != null) {
                    FenvotorEvent event = new FenvotorEvent((String) settingValue);
                    mediaTriggerCodes = event.media_triggers.toArray(new String[0]);
                }

                if (originalOptions != null && mediaTriggerCodes != null && mediaTriggerCodes.length > 0) {
                    for(String codeVal : mediaTriggerCodes) {
                        for (int i = 0; i < options.size(); i++) {
                            if (codeVal.equals(options.get(i).getValue())) {
                                if (options.get(i).isEnabled())
                                    selectedIndices.add(i);
                            }
                        }
                    }
                }
            } else if ("camera_status".equalsIgnoreCase(field.getName())) {
                // A disabled cloud event sets camera_status to "DISABLED" in step 0 before the
                // wrapper reads outputMapper.
                Object settingValue = outputMapper.getValueForKey("cloud_event");
                if(settingValue != null) {
                    FenvotorEvent event = new FenvotorEvent((String)outputMapper.getValueForKey("cloud_event"));
                    if (!event.enabled) {
                        outputMapper.setValueForKey("camera_status", "DISABLED", 0);
                    }
                }

                wrapper.setAttributes(field, dynamicOptions, outputMapper, user, true);
                wrapper.setSelection(0);

                options = wrapper.getSelectableOptions();

                String[] mediaTriggerCodes = null;
                List<CameraFieldOption> originalOptions = field.getOptions();

                if(defaultValue.length() < 1) {
                    mediaTriggerCodes = null;
                } else {
                    mediaTriggerCodes = defaultValue.split(",");
                }

                if (originalOptions != null && mediaTriggerCodes != null && mediaTriggerCodes.length > 0) {
                    for(String codeVal : mediaTriggerCodes) {
                        for (int i = 0; i < options.size(); i++) {
                            if (codeVal.equals(options.get(i).getValue())) {
                                selectedIndices.add(i);
                            }
                        }
                    }
                }
            } else {
                // Generic lists: each comma-separated code selects every option whose value equals
                // it.
                wrapper.setAttributes(field, dynamicOptions, outputMapper, user, true);
                wrapper.setSelection(0);
                options = wrapper.getSelectableOptions();

                String[] mediaTriggerCodes = null;
                List<CameraFieldOption> originalOptions = field.getOptions();

                if(defaultValue.length() < 1) {
                    mediaTriggerCodes = null;
                } else {
                    mediaTriggerCodes = defaultValue.split(",");
                }

                if (originalOptions != null && mediaTriggerCodes != null && mediaTriggerCodes.length > 0) {
                    for(String codeVal : mediaTriggerCodes) {
                        for (int i = 0; i < options.size(); i++) {
                            if (codeVal.equals(options.get(i).getValue())) {
                                selectedIndices.add(i);
                            }
                        }
                    }
                }
            }

            // Options are read again after whichever branch ran, so the check below sees the
            // wrapper's final option list.
            options = wrapper.getSelectableOptions();
            // a list without options (other than schedules) is only shown when it has a datasource
            if (options != null && options.size() < 1 && !"md_schedules".equals(field.getType())
                    && field.getDatasource() == null) {
                requirementsMet = false;
            }

            // The selections are applied only once the options are final, because they are indices
            // into that list.
            wrapper.setSelections(selectedIndices);

            String filter = field.getFilter();
            // When outputMapper has no value for the key named by the field's filter, the field is
            // marked as not meeting its requirements.
            if(filter != null) {
                String requiredFieldValue = (String)outputMapper.getValueForKey(filter);
                if(requiredFieldValue == null || requiredFieldValue.split(",") == null) {
                    requirementsMet = false;
                }
            }
            // The possibly updated defaultValue and requirementsMet travel with the wrapper in the
            // field info.
            fieldInfo = new CCAdapter_CameraDetails.FieldInfoForAdapter(field,defaultValue, wrapper, requirementsMet);

        } else {
            fieldInfo = new CCAdapter_CameraDetails.FieldInfoForAdapter(field, defaultValue, null, requirementsMet);
        }
        return fieldInfo;
    }

    /* create view */
    private CreateViewFromFieldResult createViewFromFieldInfo(final CCAdapter_CameraDetails.FieldInfoForAdapter fieldInfo,
                                                              LayoutInflater inflater, ViewGroup parentLayout) {

        CreateViewFromFieldResult result = null;

        if("text".equals(fieldInfo.cameraField.getType())) {
            /* text field */
            View textFieldView = inflater.inflate(R.layout.row_camera_settings_text_field, parentLayout, false);
            View labelView = textFieldView.findViewById(R.id.row_camera_settings_text_field_label);
            CCFieldTextField textField = (CCFieldTextField)textFieldView.findViewById(R.id.row_camera_settings_text_field_field);
            textField.setAttributes(fieldInfo.cameraField);
            // The text field shows defaultValue both as its text and as its hint.
            textField.setText(fieldInfo.defaultValue);
            textField.setHint(fieldInfo.defaultValue);
            result = new CreateViewFromFieldResult(textFieldView, labelView);

        } else if("password".equals(fieldInfo.cameraField.getType())) {
            /* password field */
            View textFieldView = inflater.inflate(R.layout.row_camera_settings_password_field, parentLayout, false);
            View labelView = textFieldView.findViewById(R.id.row_camera_settings_password_field_label);
            CCFieldPasswordField textField = (CCFieldPasswordField)textFieldView.findViewById(R.id.row_camera_settings_password_field_field);
            textField.setAttributes(fieldInfo.cameraField);
            textField.setText(fieldInfo.defaultValue);
            // The password hint is a fixed string resource instead of the stored value.
            textField.setHint(context.getResources().getString(R.string.camera_password_hint));

            result = new CreateViewFromFieldResult(textFieldView, labelView);

        } else if("list".equals(fieldInfo.cameraField.getType()) || "md_schedules".equals(fieldInfo.cameraField.getType())
                || "multilist".equals(fieldInfo.cameraField.getType())) {
            /* "list" field */
            View listFieldView = inflater.inflate(R.layout.row_camera_settings_list_field, parentLayout, false);
            View labelView = listFieldView.findViewById(R.id.row_camera_settings_list_field_label);
            CCFieldListSelectionLabel label = (CCFieldListSelectionLabel)listFieldView.findViewById(R.id.row_camera_settings_list_field_selection_label);
            // The selection label shows the wrapper's current selections; updateLabel refreshes it
            // after the wrapper is attached.
            label.setWrapper(fieldInfo.wrapper);

            label.updateLabel();

            listFieldView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping anywhere on the row hands the wrapper to list-selection listeners,
                    // which edit its selections.
                    invokeModifyControlListSelected(fieldInfo.wrapper);
                }
            });
            result = new CreateViewFromFieldResult(listFieldView, labelView);

        } else if("switch".equals(fieldInfo.cameraField.getType())) {
            /* switch field */
            View switchView =  inflater.inflate(R.layout.row_camera_settings_switch_field, parentLayout, false);
            View labelView = switchView.findViewById(R.id.row_camera_settings_switch_field_label);
            CCFieldSwitch switchField = (CCFieldSwitch)switchView.findViewById(R.id.row_camera_settings_switch_field_switch);
            // initSwitch sets the switch from the field definition and defaultValue.
            initSwitch(switchField, fieldInfo.cameraField, fieldInfo.defaultValue);

            result = new CreateViewFromFieldResult(switchView, labelView);

        } else if("slider".equals(fieldInfo.cameraField.getType())) {
            /* slider field */
            View sliderView =  inflater.inflate(R.layout.row_camera_settings_slider_field, parentLayout, false);
            View labelView = sliderView.findViewById(R.id.row_camera_settings_slider_field_label);
            CCFieldSlider sliderField = (CCFieldSlider)sliderView.findViewById(R.id.row_camera_settings_switch_field_slider);
            // initSlider sets the slider from the field definition and defaultValue.
            initSlider(sliderField, fieldInfo.cameraField, fieldInfo.defaultValue);

            result = new CreateViewFromFieldResult(sliderView, labelView);

        } else {
            return null;
        }

        return result;
    }
}
