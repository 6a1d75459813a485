/*
 * Runs the multi-step add-camera flow. It fetches the list of camera types in the background,
 * picks the step to show, builds Android views or adapter rows for that step's fields, and records
 * values into the inherited outputMapper, keyed by step number. importCameraXML starts the fetch,
 * and processGetAddCameraXMLDataResponse stores cameraTypeList; getStep, settingsForCameraType and
 * setupModifyViews resolve steps only after that. User input comes back through
 * updateAndExecuteActions, which writes the step data and starts processNextAction.
 * setupModifyViews sets the shared stepNumber, and the action, next-step and visibility code all
 * read it, so a step's views must be set up before its actions run.
 */
package com.fenvotor.android.model.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenvotor.android.adapter.ARSettingsUtils;
import com.fenvotor.android.adapter.camera_details.CCAdapter_CameraDetails.FieldInfoForAdapter;
import com.fenvotor.android.controller.activity.add_camera_scan.AddCameraScanActivity;
import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.controller.activity.util.CommonMethods;
import com.fenvotor.android.data.CCFieldNameLocalizer;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.data.camera.management.camera_command_manager.CameraCommandManager;
import com.fenvotor.android.data.camera.xml.GetAddCameraXMLDataTask;
import com.fenvotor.android.data.camera.xml.GetCameraXMLDataResponse;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Enums;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.field.CameraButton;
import com.fenvotor.android.model.camera.field.CameraButtonAction;
import com.fenvotor.android.model.camera.field.CameraField;
import com.fenvotor.android.model.camera.field.CameraFieldOption;
import com.fenvotor.android.model.camera.field.CameraType;
import com.fenvotor.android.model.camera.field.CameraTypeField;
import com.fenvotor.android.model.camera.field.CameraTypeFieldOption;
import com.fenvotor.android.model.camera.field.Step;
import com.fenvotor.android.model.media.FenvotorEvent;
import com.fenvotor.android.model.schedule.ScheduleProfile;
import com.fenvotor.android.model.user.User;
import com.fenvotor.android.utilities.CCColor;
import com.fenvotor.android.view.CCButton;
import com.fenvotor.android.view.CCEditText;
import com.fenvotor.android.view.CCView;
import com.fenvotor.android.view.camera.CCFieldButton;
import com.fenvotor.android.view.camera.CCFieldLabel;
import com.fenvotor.android.view.camera.CCFieldListView;
import com.fenvotor.android.view.camera.CCFieldPasswordField;
import com.fenvotor.android.view.camera.CCFieldSlider;
import com.fenvotor.android.view.camera.CCFieldSwitch;
import com.fenvotor.android.view.camera.CCFieldTextField;
import com.fenvotor.android.view.camera.CCStartQRReaderButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Add-mode control model. getCameraControlType reports ADD, and processGetAddCameraXMLDataResponse
 * uses that value to clear the model's refreshing state for this mode.
 */
public class AddCameraControlModel extends ModifyCameraControlModel {

	public static final String TAG = "AddCameraControlModel";

	/**
	 * A listener added twice is kept once because this is a set. The order in which listeners are
	 * notified is unspecified.
	 */
	public HashSet<ModifyCameraTypeChangedListener> camTypeListeners = new HashSet<AddCameraControlModel.ModifyCameraTypeChangedListener>();

	public interface ModifyCameraTypeChangedListener{
		public void onCameraTypeChanged();
	}

	public void addCameraTypeChangedListener(ModifyCameraTypeChangedListener l){
		camTypeListeners.add(l);
	}

	public void removeCameraTypeChangedListener(ModifyCameraTypeChangedListener l){
		camTypeListeners.remove(l);
	}

	/**
	 * The loop iterates the HashSet directly, so a listener must not add or remove listeners from
	 * inside onCameraTypeChanged. The set's iterator would throw ConcurrentModificationException.
	 */
	private void invokeCameraTypeChangedListeners(){
		for(ModifyCameraTypeChangedListener l:camTypeListeners)
		{
			l.onCameraTypeChanged();
		}
	}

	/**
	 * Static entry point that lets the anonymous camera-type list listener in setupModifyViews
	 * notify the listeners of the given instance.
	 */
	public static void notifyCameraTypeChanged(AddCameraControlModel removeCameraControlModel){
		removeCameraControlModel.invokeCameraTypeChangedListeners();
	}
	
	public CamerasActivity.IsCameraXmlAdded isCameraXmlAdded;
	/**
	 * The callback goes into the static CommonMethods.isCameraAdeddXml, not into the instance
	 * field above. It is therefore shared by every instance, and the most recent registration
	 * replaces any earlier one.
	 */
	public void isCameraXmlAdded( CamerasActivity.IsCameraXmlAdded isCameraXmlAdded){
		CommonMethods.isCameraAdeddXml = isCameraXmlAdded;
	}

	/**
	 * Reports the current xmlDataLoaded value to the callback stored in CommonMethods. When no
	 * callback is registered, it only logs.
	 */
	public void callll(){
		Log.e(TAG, "xml331=>" + cameraTypeList.size() + "=>" + xmlDataLoaded );
		CamerasActivity.IsCameraXmlAdded isCameraAdeddXml = CommonMethods.isCameraAdeddXml;
		if(isCameraAdeddXml != null)
			isCameraAdeddXml.isAddedStatus(xmlDataLoaded);
	}

	public AddCameraControlModel(Model model, Context c) {
		super(model, c);
	}

	/**
	 * Any running fetch is cancelled and its reference dropped before a new task starts, so this
	 * model refers to at most one fetch at a time.
	 */
	@Override
	public void importCameraXML(){
		// get the current fenvotor xml file:

		if(getAddCameraXMLDataTask != null)
		{
			getAddCameraXMLDataTask.cancel(true);
			getAddCameraXMLDataTask = null;
		}

		getAddCameraXMLDataTask = new GetAddCameraXMLDataTask(this, model.getUserModel());
		// The null argument fills the task's varargs params array.
		getAddCameraXMLDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null); // This implements parallel execution with other calls
	}

	@Override
	public Enums.CameraControlType getCameraControlType(){
		return Enums.CameraControlType.ADD;
	}

	/**
	 * In-flight fetch. It is cleared when its response is processed and when clear() runs.
	 */
	public GetAddCameraXMLDataTask getAddCameraXMLDataTask = null;

	/**
	 * Callback for the fetch result. The task reference is dropped first. SUCCESS replaces
	 * cameraTypeList, sets xmlDataLoaded, reports through callll and notifies update listeners.
	 * Auth and upgrade failures empty the list and raise authentication listeners. Every other
	 * code goes to notifyModifyControlError and leaves the previous list untouched.
	 */
	public void processGetAddCameraXMLDataResponse(GetCameraXMLDataResponse response){

		getAddCameraXMLDataTask = null;

		ResponseCode responseCode = response.getResponseCode();
		switch(responseCode){
			case SUCCESS:
				cameraTypeList = response.getCameraTypes();
				Log.e(TAG, "xml33=>" + cameraTypeList.size() + "");
				// xmlDataLoaded tracks whether the fetched list is non-empty, and callll
				// reports it to the registered callback.
				if(cameraTypeList.size() > 0){
					xmlDataLoaded = true;
				}else{
					xmlDataLoaded = false;
				}
				callll();
				notifyModifyControlUpdate();
				break;
			case AUTH_FAILURE:
			case UPGRADE_REQUIRED:
				// Emptying the list makes getStep and getNextStep return null for every camera
				// type until a later fetch succeeds.
				cameraTypeList.clear();
				model.invokeAuthenticationFailureListeners();
				break;
			default:
				notifyModifyControlError(responseCode);
				break;
		}
		// This runs after every branch, so the ADD refreshing flag is reset whether the fetch
		// succeeded or failed.
		model.clearModifyCameraControlModelRefreshing(getCameraControlType());
	}

	/**
	 * Builds adapter rows for the first usable step at or after stepNumber. Steps whose
	 * isMobilePlatform is false are skipped by advancing the index. For example, if step 2 is not
	 * mobile and step 3 is, the rows come from step 3. The result is null when no step is found,
	 * the step has no type, or its type is neither "ftp_optional_fields" nor "optional_fields".
	 */
	public List<FieldInfoForAdapter> settingsForCameraType(String cameraTypeName, int stepNumber, boolean overrideVisibility, boolean overrideFieldVisibility){
		Step s = getStep(cameraTypeName, stepNumber, overrideVisibility);

		// getStep also skips steps that fail capability or requirement checks, so this loop adds
		// the mobile-platform skip on top of that.
		while(s != null && s.isMobilePlatform() == false){
			s = getStep(cameraTypeName, ++stepNumber, overrideVisibility);
		}

		List<FieldInfoForAdapter> ret = null;

		if(s != null && s.getType() != null){
			if(s.getType().equals("ftp_optional_fields")){

				ret = new ArrayList<FieldInfoForAdapter>();

				// tack on common FTP fields:
				boolean cloudStorageOnly = "1".equals(outputMapper.getValueForKey(context.getResources().getString(R.string.json_field_cloud_storage_only)));

				// cloudStorageOnly is true only when the stored value is exactly "1". In that case
				// a notice row comes before the FTP rows.
				if(cloudStorageOnly){
					FieldInfoForAdapter skipMessage = new FieldInfoForAdapter("label", context.getResources().getString(R.string.SECTION_INFORMATION),null, context.getResources().getString(R.string.label_add_camera_skip_notice));
					ret.add(skipMessage);
				}


				String labelFTPServer = context.getResources().getString(R.string.label_ftp_server);
				String ftpServer = context.getResources().getString(R.string.ftp_server);
				FieldInfoForAdapter serverFieldInfo = new FieldInfoForAdapter("immutable_text", context.getResources().getString(R.string.SECTION_NETWORK), labelFTPServer, ftpServer);
				ret.add(serverFieldInfo);
				// The fixed server string is also written as a camera value, so the saved data
				// matches the row that is shown.
				setCameraValue("ftp_server", ftpServer);

				String labelFTPUsername = context.getResources().getString(R.string.label_ftp_username);
				String ftpUserName = (String)outputMapper.getValueForKey("ftp_user");
				// A missing username becomes "", so neither the row nor the stored camera value is
				// null. The password below follows the same rule.
				if(ftpUserName == null){
					ftpUserName = "";
				}
				FieldInfoForAdapter ftpUsernameInfo = new FieldInfoForAdapter("immutable_text", context.getResources().getString(R.string.SECTION_NETWORK), labelFTPUsername, ftpUserName);

				ret.add(ftpUsernameInfo);
				setCameraValue("ftp_user", ftpUserName);

				String labelFTPPassword = context.getResources().getString(R.string.label_ftp_password);
				String ftpPassword = (String)outputMapper.getValueForKey("ftp_pass");
				if(ftpPassword == null){
					ftpPassword = "";
				}
				FieldInfoForAdapter ftpPasswordInfo = new FieldInfoForAdapter("immutable_text", context.getResources().getString(R.string.SECTION_NETWORK), labelFTPPassword, ftpPassword);
				ret.add(ftpPasswordInfo);
				setCameraValue("ftp_pass", ftpPassword);

				// add the normal step fields last:
				List<FieldInfoForAdapter> f = getStepFieldInfos(s, overrideFieldVisibility);
				// The step's own field and button rows follow the three fixed FTP rows.
				ret.addAll(f);

			}else if(s.getType().equals("optional_fields")){
				ret = getStepFieldInfos(s, overrideFieldVisibility);

			}
		}

		return ret;
	}

	/**
	 * Turns one step field into an adapter row and stores its resolved value. The result is null
	 * when the field is null or fails capability or requirement checks. Two types are rewritten on
	 * a clone before use: "md_schedules" gets an "ENABLED" option plus one option per schedule,
	 * and "customdatalist" named "camera_labels" becomes a multilist of the user's labels. The
	 * value is always written with setCameraValue, even when the row itself comes back null.
	 */
	private FieldInfoForAdapter createFieldDataFromXMLDictionary(CameraField f, boolean overrideVisibility){
		if(f == null || !meetsCapabilities(f.getCapabilities()) || !meetsRequirements(f.getRequirements())){
			return null;
		}

		FieldInfoForAdapter ret = null;
		String name = f.getName();
		String type = f.getType();
		CameraField newField = f;
		// The rewrite happens only when the schedule model is enabled. Otherwise the original
		// field is used unchanged.
		if ("md_schedules".equals(f.getType()) && Model.getInstance().getScheduleModel().isScheduleModelEnabled())
		{
			List<CameraFieldOption> options = new ArrayList<CameraFieldOption>();
			options.add(new CameraFieldOption("ENABLED","On"));

			List<ScheduleProfile> mdSchedule = Model.getInstance().getScheduleModel().getScheduleList();
			for (ScheduleProfile schedule : mdSchedule){
				options.add(new CameraFieldOption(schedule.getScheduleHash(),schedule.getScheduleName()));
			}

			newField = f.clone();
			HashMap<String, Object> attributes = new HashMap<String, Object>();
			attributes.put("options", options);
			newField.setAttributes(attributes);
			newField.setValue("ENABLED");
			// options always holds the "ENABLED" entry, so a size of 1 or less means the user has
			// no schedules. The field is then dropped, and its value is set to null further down.
			if (options.size() <= 1 ) { newField = null;}
		}
		else if ("customdatalist".equals(f.getType())) {
			//only support camera_labels
			if ("camera_labels".equals(f.getName()))
			{
				type="multilist";
				List<CameraFieldOption> options = new ArrayList<CameraFieldOption>();
				List<CameraLabel> labels = model.getUserModel().getUser().getCameraLabels();
				// A user with no camera labels gets no row. Any other customdatalist name is
				// dropped as well.
				if (labels.size() > 0) {
					for (CameraLabel label : labels){
						options.add(new CameraFieldOption(label.getLabelId(),label.getLabelName()));
					}

					newField = f.clone();
					HashMap<String, Object> attributes = new HashMap<String, Object>();
					attributes.put("type", type);
					attributes.put("options", options);
					newField.setAttributes(attributes);

				}
				else {newField = null;}

			}
			else {newField = null;}
		}
		// A schedule field stores its value under "schedule_hash" instead of the field's own name.
		if(type.equals("md_schedules")){name = "schedule_hash";}

		if (newField != null) {

			String selectedValue = newField.getValue();
			String savedValue = (String)null;
			ret = new FieldInfoForAdapter(newField, selectedValue, true, true);



			// check for saved value:

			savedValue = (String)outputMapper.getValueForKey(name);

			// With nothing saved yet, the field's own value is used. For a switch, "ENABLED" picks
			// the on-state value from getValue(true), and anything else picks the off-state value.
			if(savedValue == null){

				if("hidden".equals(type)){
					savedValue = selectedValue;

				}else if("switch".equals(type)){

					if(selectedValue.equals("ENABLED")){
						savedValue = newField.getValue(true);
					}else{
						savedValue = newField.getValue(false);
					}
				}else{
					savedValue = selectedValue;

				}
			}

			// For schedules, "ENABLED" is the plain "On" entry with no schedule hash, so the
			// stored value is cleared to null.
			if (type.equals("md_schedules") && savedValue.equals("ENABLED")) {
				savedValue = null;
			}

			// Saved comma-separated values are kept only if they match a selectable option. For
			// example, saved "A,X,B" with selectable options A, B and C becomes "A,B". A value
			// repeated in the saved string is kept as many times as it appears.
			if("list".equals(newField.getType()) || "multilist".equals(newField.getType())){
				String[] values = null;

				if(savedValue != null && savedValue.length() >= 1){
					values = savedValue.split(",");
				}

				List<CameraFieldOption> allSelectableItemsForField = selectableItemsForField(newField);
				ArrayList<String> checkedValues = new ArrayList<String>();

				if(newField.getOptions() != null && values != null && values.length > 0){
					for(String value : values){
						for(int ix = 0; ix  < allSelectableItemsForField.size(); ix++ ){
							CameraFieldOption o = allSelectableItemsForField.get(ix);
							if(value.equals(o.getValue())){
								checkedValues.add(value);
							}
						}
					}
				}

				savedValue = TextUtils.join(",", checkedValues);

				// When nothing survives the filter, a "list" always falls back. A multilist falls
				// back only if some selectable option isAlt; otherwise it stays "".
				if((savedValue== null) || (savedValue.length() <= 0)){
					boolean foundAlt = false;

					if(!type.equals("list")){
						for(CameraFieldOption opt : allSelectableItemsForField){
							if(opt.isAlt()){
								foundAlt = true;
								break;
							}
						}
					}

					// Fallback order: the field's own value if it is selectable, otherwise the
					// first selectable option. For example, default MEDIUM with options [LOW,
					// HIGH] gives LOW.
					if(type.equals("list") || foundAlt){
						// select the default value if it's available, otherwise the first option in the list:
						savedValue = null;
						for(CameraFieldOption opt : allSelectableItemsForField){
							if(opt.getValue().equals(selectedValue)){
								savedValue = selectedValue;
								break;
							}
						}
						if(savedValue == null && allSelectableItemsForField.size() > 0){
							savedValue = allSelectableItemsForField.get(0).getValue();
						}
						// With no selectable options at all, the value becomes "" rather than
						// null.
						if(savedValue == null){
							savedValue = "";
						}
					}
				}


				// For the "customQuality" datasource, the saved custom video quality JSON is made
				// to exist, adjusted against the current combined values and quality capabilities,
				// and written back to the outputMapper.
				final String datasource = ret.cameraField.getDatasource();
				if (datasource != null && datasource.equals("customQuality")) {
					HashMap<String,Object> selectedMap = outputMapper.getCombinedMap();

					// get the quality capabilities (option_types)
					JSONArray customVideoQualities = outputMapper.customVideoQualityCapabilities();

					// get the saved quality value, if it exists
					JSONObject customVideo = outputMapper.customVideoQuality();

					// see if we have a custom video value. if not, make one:
					if (customVideo == null) {
						// A missing saved quality is replaced with a default built from the
						// capabilities and the current combined values.
						customVideo = ARSettingsUtils.INSTANCE.getDefaultResolution(customVideo, customVideoQualities, selectedMap);
					}

					// update the customVideo using the the customVideo and set the new value
					JSONObject customVideoUpdate = ARSettingsUtils.INSTANCE.updateSaveDataForRequirements(customVideo, customVideoQualities, selectedMap);

					outputMapper.customVideoQualityUpdate(customVideoUpdate);
				}

				// display the setting if there's a datasource, if visibility
				// isn't overridden, or if it has selectable options
				boolean displayFilteredSetting = false;
				// The row is dropped only when all three tests fail: there is no datasource,
				// visibility is overridden, and no option is selectable.
				if (datasource != null) displayFilteredSetting = true;
				else if (!overrideVisibility) displayFilteredSetting = true;
				if(allSelectableItemsForField.size() > 0) displayFilteredSetting = true;

				if(!displayFilteredSetting){
					ret = null;
				}
			}else if(type.equals("hidden")){
				// Hidden fields never get a row, but their value is still stored below.
				ret = null;
			}

			// record_mode also sets camera_status. Any value other than "OFF" means ENABLED. The
			// status is written to outputMapper step 0 and as a camera value.
			if(name.equals("record_mode")){

				String cameraStatus = "";
				if(Boolean.valueOf(!savedValue.equals("OFF"))){
					cameraStatus = "ENABLED";
				}else{
					cameraStatus = "DISABLED";
				}
				outputMapper.setValueForKey("camera_status",cameraStatus, 0);
				setCameraValue("camera_status", cameraStatus);
			}

			// This runs whether or not a row is returned, so filtered and hidden fields still
			// contribute their values.
			setCameraValue(name, savedValue);
			if (ret != null) {
				ret.defaultValue = savedValue;
			}
		}else {
			// A dropped field stores null under its name, so no stale value remains.
			setCameraValue(name, null);
		}

		return ret;
	}

	/**
	 * Returns false only when f is named zeroName and some field in the same list named filterName
	 * passes its capability and requirement checks. getStepFieldInfos uses it to leave out
	 * "camera_quality" whenever "camera_resolution" applies.
	 */
	private boolean hackFilterSetting(CameraField f, List<CameraField> fields, CameraControlOutputMapper outputMapper, String zeroName, String filterName){
		boolean ret = true;

		if(f.getName().equals(zeroName)){
			ret = true;
			if(ret){
				for(CameraField compareField : fields){
					if(areCapabilitiesMet(compareField.getCapabilities(), model.getUserModel().getUser())
							&& areRequirementsMet(compareField.getRequirements(), outputMapper)){
						if(compareField.getName().equals(filterName)){
							ret = false;
							break;
						}
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Field rows come first, in step order, followed by one row per button. Each button row
	 * carries its localized label and the types of those actions whose capabilities and
	 * requirements are met.
	 */
	public List<FieldInfoForAdapter> getStepFieldInfos(Step s, boolean overrideVisibility){
		List<FieldInfoForAdapter> adapterList = new ArrayList<FieldInfoForAdapter>();
		FieldInfoForAdapter fieldData;

		if(s != null)
		{
			List<CameraField> fields = s.getFields();
			for(CameraField f : fields){
				fieldData = createFieldDataFromXMLDictionary(f, overrideVisibility);
				if(fieldData != null){
					if(hackFilterSetting(f, fields, outputMapper, "camera_quality", "camera_resolution")){
						adapterList.add(fieldData);
					}
				}
			}
		}

		List<FieldInfoForAdapter> buttonInfoObjects = new ArrayList<FieldInfoForAdapter>();
		// Buttons that fail their checks are left out entirely. setupModifyViews does it
		// differently: it adds such buttons and hides them.
		for(CameraButton b : s.getButtons()){
			if(meetsCapabilities(b.getCapabilities()) && meetsRequirements(b.getRequirements())){
				String label = CCFieldNameLocalizer.getButtonText(getContext(), b.getName(), b.getIdentifier());

				ArrayList<String> actionTypes = new ArrayList<String>();

				if (b.getActions() != null) {
					for(CameraButtonAction action : b.getActions()){
						if(meetsCapabilities(action.getCapabilities()) && meetsRequirements(action.getRequirements())){
							actionTypes.add(action.getType());
						}
					}
				}

				buttonInfoObjects.add(new FieldInfoForAdapter(label, actionTypes, true));
			}
		}

		adapterList.addAll(buttonInfoObjects);

		return adapterList;
	}

	/**
	 * Because getStep scans forward, an index counts as existing when that step or any later one
	 * passes. For example, if step 4 fails and step 5 passes, the call for index 4 returns true.
	 */
	public boolean doesStepExist(String cameraTypeName, Integer stepIndex, boolean overrideVisibility){
		Step s = getStep(cameraTypeName, stepIndex, overrideVisibility);
		return (s != null) ? true : false;
	}

	@Nullable
	public Step getNextStep(String cameraTypeName, Integer stepIndex, boolean overrideVisibility){
		for(CameraType camType : cameraTypeList){
			if(camType.getValue().equals(cameraTypeName)){
				Step nextStep = camType.getNextStep(stepIndex, overrideVisibility);
				if(nextStep != null && nextStep.getFields() != null){
					return nextStep;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first step at or after stepIndex that has fields and meets its capabilities and
	 * requirements. For example, if index 2 fails its requirements and 3 passes, step 3 is
	 * returned. The caller is not told which index matched. The result is null for an unknown type
	 * or when the steps run out.
	 */
	public Step getStep(String cameraTypeName, Integer stepIndex, boolean overrideVisibility){
		for(CameraType camType : cameraTypeList){
			if(camType.getValue().equals(cameraTypeName)){
				int ix = stepIndex;
				for(Step s = camType.getStep(ix, overrideVisibility); s != null; s = camType.getStep(++ix, overrideVisibility)){
					if(s.getFields() != null && meetsCapabilities(s.getCapabilities()) && meetsRequirements(s.getRequirements())){
						return s;
					}
				}
			}
		}
		return null;
	}

	public String getTitle(String cameraTypeName, Integer stepIndex, boolean overrideVisibility){
		// Step 1 always gets the fixed camera-info title, whatever that step contains.
		if(stepIndex.intValue() == 1){
			return context.getResources().getString(R.string.Step_Title_camera_info);
		}

		Step s = getStep(cameraTypeName, stepIndex, overrideVisibility);
		if(s == null){
			return "";
		}

		// Localized titles for later steps are returned with a leading space. The result is ""
		// when no step resolves.
		return " " + CCFieldNameLocalizer.getStepTitle(context, s.getType(), s.getIdentifier());
	}

	/**
	 * Searches visible views depth-first for a QR text field with the given name and sets its
	 * text. Invisible subtrees are skipped. The return ends only the current level, so a matching
	 * field in a later sibling group can also be filled.
	 */
	public void setQRCodeResponse(ViewGroup container, Context c, String fieldName, String response){
		if(container == null){return;}

		for(int ix = 0; ix < container.getChildCount(); ix++){
			View v = container.getChildAt(ix);

			if(v.getVisibility() == View.VISIBLE){
				if(v instanceof CCFieldTextField){
					CCFieldTextField field = (CCFieldTextField)v;
					if(field.isQRField() && field.getName().equals(fieldName)){
						field.setText(response);
							return;
					}
				}

				if(v instanceof ViewGroup){
					setQRCodeResponse((ViewGroup)v, c, fieldName, response);
				}
			}
		}
	}

	public void setupModifyViews(String cameraTypeName, Integer stepIndex, boolean overrideVisibility,  ViewGroup viewContainer, Context context){
		// Short form with no override values and no separate button bar.
		setupModifyViews(cameraTypeName,stepIndex,overrideVisibility,viewContainer,context, new HashMap<String, Object>(), null);
	}


	/**
	 * Rebuilds the container for a step. It clears the views, resolves the first mobile step,
	 * makes it current, and adds a header that depends on the step: a camera-type picker on step
	 * 1, FTP credentials, or a QR button. It then adds fields, buttons, post-button fields and, on
	 * step 1, an optional scan entry. When no step resolves, the containers stay empty.
	 */
	public void setupModifyViews(String cameraType, Integer stepIndex, boolean overrideVisibility, ViewGroup viewContainer, Context c, HashMap<String, Object> overrideValues, LinearLayout buttonBar){
		if(viewContainer== null) {return;}

		viewContainer.removeAllViews();
		if (buttonBar != null) buttonBar.removeAllViews();

		// A null type list or an empty camera type leaves the containers empty.
		if(cameraTypeList == null || cameraType.length() < 1){
			return;
		}

		Step currentStep = getStep(cameraType, stepIndex, overrideVisibility);
		Integer stepNumber = stepIndex;
		while(currentStep != null && currentStep.isMobilePlatform() == false){
			currentStep = getStep(cameraType, ++stepNumber, overrideVisibility);
		}

		if(currentStep == null){
			return;
		}

		// From here on, this step is current. updateAndExecuteActions rejects any other index, and
		// setCameraValueForNextStep writes to this index plus one.
		this.stepNumber = stepNumber;

		LayoutInflater inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		User user = model.getUserModel().getUser();

		CCStartQRReaderButton qrButton = null;

		if(stepNumber == 1){

			// Step 1 always records the chosen camera type, even when there is only one type and
			// no picker is shown.
			if(cameraTypeList.size() > 0){
				outputMapper.setValueForKey("camera_type", cameraType, 1);
			}

			// The type picker appears only when there is more than one type to choose from.
			if(cameraTypeList.size() > 1){

				List<CameraFieldOption> options = new ArrayList<CameraFieldOption>();

				for(CameraType camType : cameraTypeList){
					options.add(new CameraTypeFieldOption(camType.getValue(), camType.getIdentifier()));
				}

				CameraField defaultField = new CameraTypeField(cameraType, options);

				CCFieldListView listView = (CCFieldListView)inflater.inflate(R.layout.view_ccfieldlistview, viewContainer, false);
				listView.setAttributes(defaultField, null, user, inflater, viewContainer);


				// The posted runnable runs after this method returns, so the listener is installed
				// only after the initial setSelection below.
				listView.post(new ListViewSetListenerRunnable(listView){
					@Override
					public void run() {
						listView.setOnListViewItemSelectedListener(new ModifyCameraControlItemSelectedListener(){

							@Override
							public void onItemSelected(CCFieldListView listView, CameraFieldOption selectedItem) {
								// Choosing a type writes it into the current step and notifies
								// camera-type listeners before the shared handling in super runs.
								if("camera_type".equals(listView.getName())){
									if(selectedItem != null){
										// stepNumber is read when the item is selected, not when
										// the listener is built.
										outputMapper.setValueForKey("camera_type", selectedItem.getValue(), AddCameraControlModel.this.stepNumber);
										notifyCameraTypeChanged(AddCameraControlModel.this);
									}
								}
								super.onItemSelected(listView, selectedItem);
							}
						});
					}
				}	);

				// Preselects the option whose value equals the field's default value. The loop
				// stops at the first match.
				if(defaultField.getOptions() != null){
					for(int ix = 0; ix < defaultField.getOptions().size(); ix++){
						if(defaultField.getDefaultValue() != null && defaultField.getDefaultValue().equals(defaultField.getOptions().get(ix).getValue())){
							listView.setSelection(ix);
							break;
						}
					}
				}


				CCFieldLabel fieldTitle = (CCFieldLabel)inflater.inflate(R.layout.view_ccfieldlabel, viewContainer, false);
				fieldTitle.setFieldLabelText(defaultField.getName(), defaultField.getIdentifier());
				viewContainer.addView(fieldTitle);

				viewContainer.addView(listView);

				// The default value is recorded so step 1 holds a camera type before the user
				// touches the picker.
				outputMapper.setValueForKey(defaultField.getName(), defaultField.getDefaultValue(), stepNumber);
			}

		}else if("ftp_optional_fields".equals(currentStep.getType())){
			boolean cloudStorageOnly = "1".equals(outputMapper.getValueForKey(context.getResources().getString(R.string.json_field_cloud_storage_only)));

			if(cloudStorageOnly){
				CCFieldLabel skipMessage = (CCFieldLabel)inflater.inflate(R.layout.view_ccfieldlabel, viewContainer, false);
				skipMessage.setText(context.getResources().getString(R.string.label_add_camera_skip_notice));
				viewContainer.addView(skipMessage);
			}

			addFTPCredentialsToView(viewContainer, inflater);
		}else if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) && "qr_code_reader".equals(currentStep.getType())){
			qrButton = new CCStartQRReaderButton(c);

			qrButton.setTextColor(CCColor.getColor(context, R.color.main_app_button_text_color_normal));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(300, 300);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			qrButton.setLayoutParams(params);
			qrButton.setPadding(16, 16, 16, 16);
			qrButton.setPadding(16, 16, 16, 16);
			qrButton.setText(context.getResources().getString(R.string.label_scan_qr_code));

			// Click handling is attached through a posted runnable, the same way as for the other
			// buttons.
			qrButton.post(new ButtonSetListenerRunnable(qrButton));

			viewContainer.addView(qrButton);
		}

		// qrButton is passed along so a qr_text field can register its name with the button.
		createFields(currentStep.getFields(), stepNumber, overrideValues, inflater, viewContainer, qrButton, user, c);


		List<CameraButton> buttons = currentStep.getButtons();


		// Buttons that meet capabilities but not requirements are still added, as GONE and
		// disabled, so updateFieldVisibility can find them. On a "model_select" step, buttons go
		// to the button bar when one is supplied.
		for(CameraButton button : buttons){
			if(meetsCapabilities(button.getCapabilities())){
				boolean meetsReqs = meetsRequirements(button.getRequirements());

				final CCFieldButton ccButton = (CCFieldButton)inflater.inflate(R.layout.view_ccfieldbutton, viewContainer, false);
				ccButton.setAttributes(button);

				ccButton.post(new ButtonSetListenerRunnable(ccButton));
				if (buttonBar != null && "model_select".equals(currentStep.getType())) {
					buttonBar.addView(ccButton);
				}

				else viewContainer.addView(ccButton);

				if(!meetsReqs){
					ccButton.setVisibility(View.GONE);
					ccButton.setEnabled(false);
				}

			}
		}

		createFields(currentStep.getPostButtonFields(), stepNumber, overrideValues, inflater, viewContainer, qrButton, user, c);

		// Extra scan entry: shown on step 1 when both capabilities equal "1" and the camera type
		// is one of two specific values. The button is tagged with the AddCameraScanActivity
		// class.
		if(stepNumber == 1
				&& user.isCapabilityMet(context.getResources().getString(R.string.json_field_camc_supported), "1")
				&& user.isCapabilityMet(context.getResources().getString(R.string.json_field_bulk_add_supported), "1")
				&& ("SAMSUNG".equals(cameraType) || "HANWHATECHWIN".equals(cameraType))){
			CCFieldLabel title = (CCFieldLabel)inflater.inflate(R.layout.view_ccfieldlabel, viewContainer, false);
			title.setText(context.getResources().getString(R.string.label_add_camera_or_udp_scan));
			viewContainer.addView(title);

			CCButton b = (CCButton)inflater.inflate(R.layout.view_ccbutton, viewContainer, false);
			b.setTag(AddCameraScanActivity.class);
			b.setText(context.getResources().getString(R.string.udp_scan_title));


			b.post(new ButtonSetListenerRunnable(b));
			viewContainer.addView(b);
		}
	}

	/**
	 * Returns the flow to the given step. Pending actions are dropped, the camera model's action
	 * execution is cancelled, the processing flag is cleared, and the outputMapper resets to that
	 * step.
	 */
	public void resetToStep(Integer step){
		pendingActions = null;
		model.getCameraModel().cancelActionExecution();
		processingActions = false;
		stepNumber = step;
		outputMapper.resetToStep(step);

	}

	/**
	 * Validates and stores the current step's values, then starts its actions. The result is false
	 * for a non-current step or a validation failure, and true once processNextAction has been
	 * started. When overrideValues is null, values are collected from the views unless the actions
	 * include "skip". Collection errors notify validation listeners and clear any pending actions.
	 */
	public boolean updateAndExecuteActions(ArrayList<String> actionTypes, HashMap<String, Object> overrideValues, String cameraType, int stepIndex, boolean isEnabled, ViewGroup viewContainer){
		// this needs to be the current step - otherwise this is a pending value: bail:
		if(stepIndex != stepNumber){
			return false;
		}

		processingActions = true;

		final boolean OVERRIDE_VALUES_WAS_NULL = (overrideValues == null) ? true : false;

		String errorString = null;

		if(OVERRIDE_VALUES_WAS_NULL){
			overrideValues = new HashMap<String, Object>();

			if(!actionTypes.contains("skip")){
				if(viewContainer != null){
					errorString = collectValues(viewContainer, overrideValues);
				}else{
					// Without a container, this error string is treated as a validation failure.
					errorString = "no view!";
				}
			}else{
				// A skip replaces the caller's list in place with just "skip", and no values are
				// collected.
				actionTypes.clear();
				actionTypes.add("skip");
			}
		}

		if(errorString != null && errorString.length() > 0){
			processingActions = false;
			pendingActions = null;
			notifyValidationFailed(errorString);
		}else{

			// The camera token is upper-cased with the default locale before anything else uses
			// it.
			if(overrideValues.containsKey("camera_token")){
				overrideValues.put("camera_token", ((String)overrideValues.get("camera_token")).toUpperCase(Locale.getDefault()));
			}

			// Only a "connected" action, combined with a positive default-credential check, sets
			// the flag and hands the token to the shared CameraCommandManager.
			if(actionTypes.contains("connected")
					&& shouldTestDefaultCredentialsForCameraType(cameraType, (String)overrideValues.get("camera_token"), (String)overrideValues.get("WifiRegexStr"))){

				this.shouldTestDefaultCredentials = true;

				CameraCommandManager ccm = CameraCommandManager.getInstance(this.context, this);

				ccm.cameraToken = (String)overrideValues.get("camera_token");
			}

			if(actionTypes.contains("add")){

				// Builds the default cloud event. It is enabled only when the stored camera_status
				// equals "ENABLED", ignoring case. Video capture is forced only for continuous
				// recording. Quality comes from the stored camera_quality, or low bandwidth when
				// none is stored, and an override camera_quality replaces either.
				FenvotorEvent defaultEvent = new FenvotorEvent(FenvotorEvent.StorageLocation.STORAGE_CLOUD, true);
				defaultEvent.enabled = outputMapper.getValueForKey("camera_status") != null && ((String)outputMapper.getValueForKey("camera_status")).equalsIgnoreCase("ENABLED") ? true : false;

				if (overrideValues.get("record_mode") != null)
				{
					defaultEvent.record_mode = FenvotorEvent.stringToRecordModeEnum((String) overrideValues.get("record_mode"));

					if (defaultEvent.record_mode == FenvotorEvent.RecordMode_ENUM.RECORD_MODE_CONTINUOUS)
					{   // only set on continuous mode -- otherwise use default
						defaultEvent.capture_mode = FenvotorEvent.CaptureMode.CAPTURE_MODE_VIDEO;
					}

				}

				defaultEvent.quality = outputMapper.getValueForKey("camera_quality") != null ? FenvotorEvent.stringToCameraQualityEnum((String) outputMapper.getValueForKey("camera_quality")) : FenvotorEvent.Quality.QUALITY_LOW_BANDWIDTH;

				if (overrideValues.get("event_triggers") != null){

					String triggerStr = (String) overrideValues.get("event_triggers");

					// Triggers are comma-separated. "NONE" and entries already present are
					// skipped, so "MOTION,NONE,MOTION" adds MOTION once.
					String[] triggers = triggerStr.split(",");

					for (String trigger : triggers)
					{
						if (!defaultEvent.media_triggers.contains(trigger) && !trigger.equalsIgnoreCase("NONE")){
							defaultEvent.media_triggers.add(trigger);
						}
					}
				}

				if (overrideValues.get("camera_quality") != null){

					defaultEvent.quality = FenvotorEvent.stringToCameraQualityEnum((String) overrideValues.get("camera_quality"));
				}

				// The event travels as a JSON string under "cloud_event" and is merged with the
				// other values on the next line.
				overrideValues.put("cloud_event", defaultEvent.toJSON().toString());
			}

			// this.stepNumber equals stepIndex here because of the check at the top.
			outputMapper.updateStepWithData(overrideValues, this.stepNumber);

			// The action list is stored before processNextAction runs, so it can take actions from
			// pendingActions.
			this.pendingActions = actionTypes;
			processNextAction();

			return true;
		}

		return false;
	}

	/**
	 * Shows the FTP server from resources and the stored username and password as selectable text,
	 * each under its own label.
	 */
	private void addFTPCredentialsToView(ViewGroup container, LayoutInflater inflater){
		// FTP Server Label
		CCFieldLabel ftpServerLabel = (CCFieldLabel) inflater.inflate(R.layout.view_ccfieldlabel, container, false);
		ftpServerLabel.setFieldLabelText("ftp_server");
		container.addView(ftpServerLabel);

		// Server
		CCEditText ftpServerEditText = (CCEditText) inflater.inflate(R.layout.view_ccedittext, container, false);
		ftpServerEditText.setText(context.getResources().getString(R.string.ftp_server));
		ftpServerEditText.setTextIsSelectable(true);
		ftpServerEditText.setPadding(16, 16, 16, 16);
		container.addView(ftpServerEditText);

		// Username Label
		CCFieldLabel ftpUsernameLabel = (CCFieldLabel) inflater.inflate(R.layout.view_ccfieldlabel, container, false);
		ftpUsernameLabel.setFieldLabelText("ftp_user");
		container.addView(ftpUsernameLabel);

		// Username
		CCEditText ftpUserEditText = (CCEditText) inflater.inflate(R.layout.view_ccedittext, container, false);
		ftpUserEditText.setText((String)outputMapper.getValueForKey("ftp_user"));
		ftpUserEditText.setTextIsSelectable(true);
		ftpUserEditText.setPadding(16, 16, 16, 16);
		container.addView(ftpUserEditText);

		// Password Label
		CCFieldLabel ftpPasswordLabel = (CCFieldLabel) inflater.inflate(R.layout.view_ccfieldlabel, container, false);
		ftpPasswordLabel.setFieldLabelText("ftp_pass");
		container.addView(ftpPasswordLabel);

		// Password
		CCEditText ftpPasswordEditText = (CCEditText) inflater.inflate(R.layout.view_ccedittext, container, false);
		ftpPasswordEditText.setText((String)outputMapper.getValueForKey("ftp_pass"));
		ftpPasswordEditText.setTextIsSelectable(true);
		ftpPasswordEditText.setPadding(16, 16, 16, 16);
		container.addView(ftpPasswordEditText);
	}

	/**
	 * Creates views for a step's fields in order. Fields that fail capabilities are skipped. A
	 * "camera_labels" customdatalist becomes a multilist, and other customdatalist fields are
	 * skipped. Hidden fields only store their default. Each remaining field gets a view and,
	 * except labels, a caption. Views that fail requirements stay in the container but are hidden,
	 * and only visible fields store their value. Unknown types produce no view.
	 */
	private void createFields(List<CameraField> fields, Integer stepIndex, HashMap<String, Object> overrideValues, LayoutInflater inflater, final ViewGroup viewContainer, CCStartQRReaderButton qrReaderButton, User user, Context c){
		for(CameraField fieldOrig : fields){
			boolean created = false;

			// check capabilities first:
			if(meetsCapabilities(fieldOrig.getCapabilities()) == false){
				continue;
			}

			CameraField field = fieldOrig;

			if ("customdatalist".equals(field.getType())) {
				// only support camera_labels
				if ("camera_labels".equals(field.getName()))
				{
					// check if labels are set
					if(model.getUserModel().getUser().getCameraLabels().size() == 0){
						// no camera labels, continue
						continue;
					}

					field = field.clone();
					HashMap<String, Object> attributes = new HashMap<String, Object>();
					attributes.put("type","multilist");
					List<CameraFieldOption> options = new ArrayList<CameraFieldOption>();
					for (CameraLabel l : model.getUserModel().getUser().getCameraLabels()){
						options.add(new CameraFieldOption(l.getLabelId(),l.getLabelName()));
					}
					attributes.put("options", options);
					field.setAttributes(attributes);
				}
				else {
					continue;
				}
			}

			// Requirements are checked after any rewrite, so the cloned field's requirements are
			// the ones used.
			boolean meetsRequirements = meetsRequirements(field.getRequirements());

			if("hidden".equals(field.getType())){
				if(meetsRequirements){
					// don't create, just set values:
					outputMapper.setValueForKey(field.getName(), field.getDefaultValue(), stepIndex);
				}
				continue;
			}

			final View view;

			String initialValue;

			if("switch".equals(field.getType())){
				// A switch default of "on" selects the on-state value, and any other default
				// selects the off-state value.
				initialValue = field.getValue("on".equals(field.getDefaultValue()));
			}else{
				initialValue = field.getDefaultValue();
			}

			// Priority order: override value, then default, then the stored value, then "". For
			// example, default "LOW" with override "HIGH" gives "HIGH".
			if(overrideValues.get(field.getName()) != null){
				initialValue = (String)overrideValues.get(field.getName());
			}else if(initialValue == null){
				// might be populated from data dict
				initialValue = (String)outputMapper.getValueForKey(field.getName());
			}

			if(initialValue == null){
				initialValue = "";
			}

			if("qr_text".equals(field.getType())){
				view = (CCFieldTextField)inflater.inflate(R.layout.view_ccfieldtextfield, viewContainer, false);
				((CCFieldTextField)view).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
				((CCFieldTextField)view).setAttributes(field);
				((CCFieldTextField)view).setText(initialValue);
				created = true;

				// The QR button learns this field's key. When a step has several qr_text fields,
				// the last one wins.
				if(qrReaderButton != null && "qr_text".equals(field.getType())){
					qrReaderButton.setFieldKey(field.getName());
				}
			}else if("text".equals(field.getType())){
				view = (CCFieldTextField)inflater.inflate(R.layout.view_ccfieldtextfield, viewContainer, false);
				((CCFieldTextField)view).setAttributes(field);
				((CCFieldTextField)view).setText(initialValue);
				created = true;

			}else if("label".equals(field.getType())){
				view = (CCFieldLabel)inflater.inflate(R.layout.view_ccfieldlabel, viewContainer, false);

				if(field.getIdentifier() == null){
					((CCFieldLabel)view).setFieldLabelText(field.getName(), field.getValue());
				}else{
					((CCFieldLabel)view).setFieldLabelText(field.getName(), field.getIdentifier());
				}

				((CCFieldLabel)view).setField(field);

				created = true;

			}else if("password".equals(field.getType())){
				view = (CCFieldPasswordField)inflater.inflate(R.layout.view_ccfieldpasswordfield, viewContainer, false);
				((CCFieldPasswordField)view).setAttributes(field);
				((CCFieldTextField)view).setText(initialValue);
				created = true;

			}else if("list".equals(field.getType()) || "md_schedules".equals(field.getType()) || "multilist".equals(field.getType())){
				view = (CCFieldListView)inflater.inflate(R.layout.view_ccfieldlistview, viewContainer, false);

				List<CameraFieldOption> optionFields = null;

				// Schedule options are built here only when the schedule model is enabled. In
				// every other case null is passed.
				if ("md_schedules".equals(field.getType()) && Model.getInstance().getScheduleModel().isScheduleModelEnabled()){
					optionFields = new ArrayList<CameraFieldOption>();

					for (ScheduleProfile schedule : Model.getInstance().getScheduleModel().getScheduleList()){
						optionFields.add(new CameraFieldOption(schedule.getScheduleHash(),schedule.getScheduleName()));
					}
				}

				((CCFieldListView)view).setAttributes(field,optionFields, outputMapper, user, inflater, viewContainer, !field.getName().equalsIgnoreCase("event_triggers"));
				((CCFieldListView)view).setSelection(0);

				((CCFieldListView)view).post(new ListViewSetListenerRunnable(((CCFieldListView)view)));

				// The comma-separated initial value is turned into indices among the selectable
				// options. For example, "B,C" with options [A,B,C] gives [1,2].
				String[] values = null;
				if(initialValue.length() < 1){
					values = null;
				}else{
					values = initialValue.split(",");
				}

				ArrayList<Integer> checkedIndecies = new ArrayList<Integer>();
				CCFieldListView lv = ((CCFieldListView)view);
				List<CameraFieldOption> allSelectableItemsForField = lv.getSelectableOptions();

				if(field.getOptions() != null && values != null && values.length > 0){
					for(String value : values){

						for(int ix = 0; ix  < allSelectableItemsForField.size(); ix++ ){
							CameraFieldOption o = allSelectableItemsForField.get(ix);
							if(value.equals(o.getValue())){
								checkedIndecies.add(ix);
							}
						}
					}
				}

				lv.setSelections(checkedIndecies);

				// A list with fewer than two selectable options is treated as failing
				// requirements, so it is added hidden. updateFieldVisibility applies the same
				// more-than-one rule.
				if(lv.getSelectableOptions().size() < 2){
					meetsRequirements = false;
				}

				// record_mode derives camera_status from the selected item: anything other than
				// "OFF" means ENABLED.
				if(field.getName().equals("record_mode")){

					String cameraStatus = "";
					if(Boolean.valueOf(!lv.getSelectedItem().getValue().equalsIgnoreCase("OFF"))){
						cameraStatus = "ENABLED";
					}else{
						cameraStatus = "DISABLED";
					}
					outputMapper.setValueForKey("camera_status",cameraStatus, stepNumber);
				}


				created = true;

			}else if("switch".equals(field.getType())){
				view = (CCFieldSwitch)inflater.inflate(R.layout.view_ccfieldswitch, viewContainer, false);

				((CCFieldSwitch)view).setAttributes(field);

				// The switch starts checked only when the initial value equals the field's
				// on-state value.
				if(field.getValue(true) != null){
					((CCFieldSwitch)view).setChecked(field.getValue(true).equals(initialValue));
				}

				view.post(new Runnable() {
					@Override
					public void run() {
						((CCFieldSwitch)view).setOnCheckedChangeListener(new ModifyCameraControlCheckedChangeListener());
					}
				});

				created = true;

			}else if("slider".equals(field.getType())){
				view = (CCFieldSlider)inflater.inflate(R.layout.view_ccfieldslider, viewContainer, false);

				((CCFieldSlider)view).setAttributes(field);

				((CCFieldSlider)view).setValue(initialValue);

				view.post(new Runnable() {
					@Override
					public void run() {
						((CCFieldSlider)view).setOnSeekBarChangeListener(new ModifyCameraControlSeekBarChangeListener());
					}
				});

				created = true;
			}else{
				view = null;
			}

			// Label fields are added alone; other fields get a caption label above them. Hidden
			// views exit through continue, so their initial value is never stored.
			if(created){
				// add either a label and the view, or just the view:
				if("label".equals(field.getType())){
					// A dialogBG attribute of exactly "true" skins the label.
					if(field.getDialogBG() != null && field.getDialogBG().equals("true")){
						CCView.skin(view);
					}
					viewContainer.addView(view);

					if(!meetsRequirements){
						view.setVisibility(View.GONE);
						view.setEnabled(false);
						continue;
					}
				}else{
					CCFieldLabel label = (CCFieldLabel) inflater.inflate(R.layout.view_ccfieldlabel, viewContainer, false);
					label.setFieldLabelText(field.getName(), field.getIdentifier());
					viewContainer.addView(label);
					viewContainer.addView(view);

					if(!meetsRequirements){
						label.setVisibility(View.GONE);
						label.setEnabled(false);
						view.setVisibility(View.GONE);
						view.setEnabled(false);
						continue;
					}
				}

				outputMapper.setValueForKey(field.getName(), initialValue, stepNumber);
			}
		}
	}

	/**
	 * Walks the container in order and re-applies requirements. The most recent CCFieldLabel is
	 * paired with the next field view. Failing views and their caption are hidden; views that pass
	 * again are shown. Values from valuesDidChange are pushed into matching views, and their data
	 * maps are merged into the current step. Other ViewGroups are searched recursively. The return
	 * value says whether any visibility changed.
	 */
	@Override
	public boolean updateFieldVisibility(LayoutInflater inflater, ViewGroup viewContainer, HashMap<String, Object> valuesDidChange){

		boolean viewsChanged = false;

		CCFieldLabel associatedlabel = null;

		// the child count is read on every pass, refreshing list options may change it
		for (int i = 0; i < viewContainer.getChildCount(); i++)
		{
			final View v = viewContainer.getChildAt(i);
			final boolean metReqs;
			boolean isFieldView;
			boolean removeView;

			removeView = false;
			isFieldView = false;

			// A label bound to a field is judged by that field's requirements. Because it is also
			// the associated label, it is hidden below when it fails.
			if(v instanceof CCFieldLabel){
				CCFieldLabel fieldLabel = ((CCFieldLabel)v);
				associatedlabel = fieldLabel;

				if(fieldLabel.getField() != null){
					removeView = !meetsRequirements(fieldLabel.getField().getRequirements());
					isFieldView = true;
				}

			}else if(v instanceof CCFieldListView){
				CCFieldListView listView = (CCFieldListView)v;
				listView.recalculateSelectableOptions(outputMapper, model.getUserModel().getUser());

				// Refresh options in listview
				listView.refreshOptions(inflater, viewContainer);

				// A list counts as valid only with more than one selectable option and met
				// requirements.
				metReqs = listView.getSelectableOptions().size() > 1 && meetsRequirements(listView.getField().getRequirements());
				removeView = !metReqs;
				if(removeView){
					v.setVisibility(View.GONE);
					v.setEnabled(false);
					viewsChanged = true;
				}

				// record_mode is stored as CONTINUOUS when any selected item is CONTINUOUS, and as
				// TRIGGERED otherwise. When nothing is selected, no value is written.
				if(listView.getName().equals("record_mode")){
					String rcmode = "";
					for (CameraFieldOption item : listView.getSelectedItems()){
						if (item.getValue().equalsIgnoreCase("CONTINUOUS"))
						{
							rcmode = "CONTINUOUS";
							outputMapper.setValueForKey("record_mode", rcmode, stepNumber);
							break;
						}
						else {rcmode = "TRIGGERED";outputMapper.setValueForKey("record_mode", rcmode, stepNumber);}

					}

					String cameraStatus = "";
					if(Boolean.valueOf(!listView.getSelectedItem().getValue().equalsIgnoreCase("OFF"))){
						cameraStatus = "ENABLED";
					}else{
						cameraStatus = "DISABLED";
					}
					outputMapper.setValueForKey("camera_status",cameraStatus, stepNumber);
				}

				// A changed value moves the list selection, and the selected option's data map is
				// merged into the current step.
				if(valuesDidChange != null && valuesDidChange.get(listView.getName()) != null){
					String nameValue = (String)valuesDidChange.get(listView.getName());
					listView.updateSelection(nameValue);

					CameraFieldOption selectedOption = listView.getSelectedItem();
					if(selectedOption != null) {
						HashMap<String,Object> dataMap = selectedOption.getDataMap();
						if(dataMap != null){
							outputMapper.updateStepWithData(dataMap, stepNumber);
						}
					}
				}

				isFieldView = true;
			}else if(v instanceof CCFieldTextField){
				CCFieldTextField fieldTF = (CCFieldTextField)v;
				removeView = !meetsRequirements(fieldTF.getField().getRequirements());
				if(removeView){
					v.setVisibility(View.GONE);
					v.setEnabled(false);
					viewsChanged = true;
				}


				if(valuesDidChange != null && valuesDidChange.get(fieldTF.getName()) != null){
					String nameValue = (String)valuesDidChange.get(fieldTF.getName());
					fieldTF.setText(nameValue);
				}

				isFieldView = true;
			}else if(v instanceof CCFieldSwitch){
				CCFieldSwitch ccfs = (CCFieldSwitch)v;
				removeView = !meetsRequirements(ccfs.getField().getRequirements());
				if(removeView){
					v.setVisibility(View.GONE);
					v.setEnabled(false);
					viewsChanged = true;
				}

				if(valuesDidChange != null && valuesDidChange.get(ccfs.getName()) != null){

					Object nameValue = valuesDidChange.get(ccfs.getName());
					// The switch turns on only when the new value equals its on-state value. The
					// data for the resulting state is then merged into the step.
					ccfs.setChecked(nameValue.equals(ccfs.getValueForState(true)));

					HashMap<String, Object> data = ccfs.getDataMapForState(ccfs.isChecked(), outputMapper, model.getUserModel().getUser());
					if(data != null){
						outputMapper.updateStepWithData(data, stepNumber);
					}
				}

				isFieldView = true;
			}else if(v instanceof CCFieldSlider){
				CCFieldSlider ccfs = (CCFieldSlider)v;
				removeView = !meetsRequirements(ccfs.getField().getRequirements());
				if(removeView){
					v.setVisibility(View.GONE);
					v.setEnabled(false);
					viewsChanged = true;
				}

				isFieldView = true;
			}else if(v instanceof CCFieldButton){
				CCFieldButton ccfb = (CCFieldButton)v;
				removeView = !meetsRequirements(ccfb.getButtonField().getRequirements());
				if(removeView){
					v.setVisibility(View.GONE);
					v.setEnabled(false);
					viewsChanged = true;
				}

			}else if( v instanceof ViewGroup){
				// Nested results are ORed in, so a change anywhere below counts.
				viewsChanged |= updateFieldVisibility(inflater, (ViewGroup)v, valuesDidChange);
			}

			// The paired caption is hidden and then forgotten, so it is not applied to a later
			// view.
			if(removeView && associatedlabel != null){
				associatedlabel.setVisibility(View.GONE);
				associatedlabel.setEnabled(false);
				associatedlabel = null;
			}


			// A field view that was hidden and now passes is shown again, together with its
			// caption.
			if(isFieldView && v.getVisibility() != View.VISIBLE && !removeView){
				if(associatedlabel != null){
					associatedlabel.setVisibility(View.VISIBLE);
					associatedlabel.setEnabled(true);
				}
				v.setVisibility(View.VISIBLE);
				v.setEnabled(true);
				viewsChanged = true;
			}
		}

		return viewsChanged;
	}

	/**
	 * Returns the options that pass the filter, capability and requirement checks. When the field
	 * names a filter field, an option passes only if its value is empty or appears in that field's
	 * comma-separated stored value. An empty or missing stored value lets only empty-value options
	 * through. For example, filter "A,B" with options A, C and "" keeps A and "".
	 */
	public List<CameraFieldOption> selectableItemsForField(CameraField modelField){
		ArrayList<CameraFieldOption> selectableFields = new ArrayList<CameraFieldOption>();
		CameraFieldOption field;
		User user = model.getUserModel().getUser();
		String[] filterValues = null;

		// first check for a a filter
		String filterField = modelField.getFilter();

		// check for a dependency on another field and populate the available
		// options based on allow/deny rule
		if(filterField != null && filterField.length() > 0){
			filterValues = new String[0];
			String filterString = (String)outputMapper.getValueForKey(filterField);
			if(filterString != null && filterString.length() > 0){
				filterValues = filterString.split(",");
			}
		}

		for(CameraFieldOption fieldOption : modelField.getOptions()){
			field = fieldOption;
			boolean matchesDependency = true;
			if(filterValues != null){
				matchesDependency = false;
				for(String filterVal:filterValues){
					if(field.getValue().length() == 0 || filterVal.equals(field.getValue())){
						matchesDependency = true;
						break;
					}
				}
			}

			if(matchesDependency && areCapabilitiesMet(field.getCapabilities(),user) && areRequirementsMet(field.getRequirements(),outputMapper)){
				selectableFields.add(field);
			}
		}
		return selectableFields;
	}

	@Override
	public void setCameraValueForNextStep(String key, String value){
		// Calls with a null or empty key do nothing.
		if(key != null && key.length() > 0){
			if(value != null && value.length() > 0){
				// Values for the next step go to stepNumber + 1. A null or empty value removes
				// the key from that step instead of storing "".
				outputMapper.setValueForKey(key, value, this.stepNumber+1);
			}else{
				outputMapper.removeKeyFromStep(key, this.stepNumber+1);
			}
		}
	}

	/**
	 * True when auto_config is "1", "yes", "true" or "on", ignoring case. Any other value, or
	 * none, gives false.
	 */
	public boolean isAutoConfig() {
		String autoConfig = (String)outputMapper.getValueForKey("auto_config");

		if (autoConfig != null && ("1".equalsIgnoreCase(autoConfig)
				|| "yes".equalsIgnoreCase(autoConfig)
				|| "true".equalsIgnoreCase(autoConfig)
				|| "on".equalsIgnoreCase(autoConfig))){
			return true;
		}
		return false;
	}




	@Override
	public void clear(){
		// The in-flight fetch is cancelled and dropped before the inherited clear runs.
		if(getAddCameraXMLDataTask != null){
			getAddCameraXMLDataTask.cancel(true);
			getAddCameraXMLDataTask = null;
		}

		super.clear();
	}

}
