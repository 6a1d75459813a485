/*
 * Base fragment for camera settings screens. It pulls the camera, user and edit-control models
 * from the shared Model singleton and finds the camera by the hash in its arguments. It then fills
 * the edit-control model with that camera's values and shows the fields in a RecyclerView, using
 * sections from an overridable createSections. While resumed it listens to the edit-control
 * model's action callbacks and turns them into spinners, alerts and navigation. Section clicks and
 * list fields open other activities, and results from the string selector are written back into
 * the model. A resolution list popup and a nested advanced dialog edit the custom video quality
 * through ARSettingsUtils.
 */
package com.fenvotor.android.controller.activity.camera;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.adapter.ARSettingsDelegate;
import com.fenvotor.android.adapter.ARSettingsUtils;
import com.fenvotor.android.adapter.CCAdapterSections;
import com.fenvotor.android.adapter.camera_details.CCAdapter_CameraDetails;
import com.fenvotor.android.adapter.settings.CCAdapterSetting;
import com.fenvotor.android.adapter.settings.CCAdapterSettings;
import com.fenvotor.android.adapter.settings.CCAdapterSettingsDelegate;
import com.fenvotor.android.controller.activity.CCFragment;
import com.fenvotor.android.controller.activity.CCFragmentActivity;
import com.fenvotor.android.controller.activity.StringSelectorActivity;
import com.fenvotor.android.controller.activity.addons.ManageAddOns;
import com.fenvotor.android.controller.activity.camera.MDAreas.MDAreasActivity;
import com.fenvotor.android.controller.activity.camera.edge_analytic.EdgeAnalyticActivity;
import com.fenvotor.android.controller.activity.camera.wireless.EditCameraWirelessSettingsQRActivity;
import com.fenvotor.android.controller.activity.camera.wireless.WirelessSaveResponseAction;
import com.fenvotor.android.controller.activity.camera.wireless.WirelessSaveType;
import com.fenvotor.android.controller.activity.camera.wireless.WirelessSettingsActivity;
import com.fenvotor.android.controller.activity.camera.wireless.WirelessSettingsActivitySetup;
import com.fenvotor.android.controller.activity.camera.wireless.WirelessSettingsType;
import com.fenvotor.android.controller.activity.notification.NotificationSetting;
import com.fenvotor.android.controller.alert.CCAlertController;
import com.fenvotor.android.data.CCFieldNameLocalizer;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Enums;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.Camera;
import com.fenvotor.android.model.camera.CameraModel;
import com.fenvotor.android.model.camera.CameraSettings;
import com.fenvotor.android.model.camera.EditCameraControlModel;
import com.fenvotor.android.model.camera.ModifyCameraControlModel;
import com.fenvotor.android.model.camera.field.CameraCapability;
import com.fenvotor.android.model.camera.field.CameraField;
import com.fenvotor.android.model.camera.field.CameraFieldOption;
import com.fenvotor.android.model.camera.field.CameraType;
import com.fenvotor.android.model.media.FenvotorEvent;
import com.fenvotor.android.model.user.User;
import com.fenvotor.android.model.user.UserModel;
import com.fenvotor.android.utilities.CCUtils;
import com.fenvotor.android.view.CCDialogFragment;
import com.fenvotor.android.view.CCDialogSpinner;
import com.fenvotor.android.view.CCDialogTableView;
import com.fenvotor.android.view.camera.CCFieldLabel;
import com.fenvotor.android.view.camera.CCFieldListViewWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses must supply getLogTag and may override createSections, getExtraValues and
 * usesCustomSections. currentStep has to be set before onCreate runs, because initializeData reads
 * it there to choose how cameraValues is seeded.
 */
public abstract class CameraSettingsBaseFragment extends CCFragment implements ModifyCameraControlModel.ModifyCameraActionListener, ModifyCameraControlModel.ModifyCameraControlListener, CCAdapterSettingsDelegate, ARSettingsDelegate {
   /**
    * Shared edit state taken from Model in initializeData. Most handlers below read and write
    * camera values only through this object.
    */
   public EditCameraControlModel editControlModel = null;
   public CameraModel cameraModel = null;
   public UserModel userModel = null;
   public String cameraHash = null;
   public String sectionKey = null;
   public String sectionIdentifier = null;
   /**
    * Step depth. 0 resets the control model and loads the camera's stored attributes; any other
    * value reuses the model's current map. A section click passes currentStep + 1 as the depth of
    * the next screen.
    */
   public int currentStep = -1;
   public Camera camera = null;
   public CameraType cameraType = null;
   /**
    * Set by onActionStart, read by onActionsComplete to choose the follow-up, and cleared when
    * actions complete, fail or are re-requested.
    */
   public String currentAction = null;
   public RecyclerView recyclerView = null;
   public CCAdapter_CameraDetails recyclerViewAdapter = null;
   /**
    * Scratch map of field values. initializeData fills it; onCreateView and onPause clear it and
    * refill it from the views.
    */
   public HashMap<String, Object> cameraValues = new HashMap<>();
   /**
    * Set to true at the start of initializeData, then overwritten in onCreate with that method's
    * result. onCreateView returns no view while it is false.
    */
   public boolean initialized = false;
   /**
    * Identity of the resolution list dialog's data source. didClickSetting and
    * didClickCogAtSetting compare against it with == to ignore callbacks from other dialogs.
    */
   public CCAdapterSettings resolutionDataSource = null;
   /**
    * Identity of the per-resolution advanced dialog's data source. settingDidChange reacts only
    * when the callback comes from this object.
    */
   public CCAdapterSettings advancedSettingsDataSource = null;

   /**
    * Builds the popup options for a field from the name of its datasource.
    */
   private List<CCAdapterSetting> createSettings(CameraField field, AtomicInteger selectedLoop) {
      return this.createSettingsFromDataSource(field.getDatasource(), selectedLoop);
   }

   /**
    * Combines the capability list, the current custom quality JSON and the whole current field map
    * into resolution options. selectedLoop is passed on so the utility can store an index, which
    * showListPopup then reads as the initial selection.
    */
   private List<CCAdapterSetting> createSettingsFromAdvancedVideoSettings(AtomicInteger selectedLoop) {
      JSONArray capabilities = this.editControlModel.customVideoQualityCapabilities();
      JSONObject data = this.editControlModel.customVideoQuality();
      HashMap wholeDict = this.editControlModel.getCurrentMap();
      ARSettingsUtils utils = ARSettingsUtils.INSTANCE;
      return utils.getResolutionOptionSettings(capabilities, data, selectedLoop, wholeDict);
   }

   private List<CCAdapterSetting> createSettingsFromDataSource(String datasource, AtomicInteger selectedLoop) {
      // Only the "customQuality" datasource produces settings; any other name gives null, and
      // showListPopup then shows nothing. datasource must be non-null because equals is called on
      // it.
      return datasource.equals("customQuality") ? this.createSettingsFromAdvancedVideoSettings(selectedLoop) : null;
   }

   /**
    * Opens a second dialog with the detailed settings of the resolution whose cog was tapped. Its
    * subtitle is the format string filled with that setting's title. A null setting or a null key
    * shows nothing.
    */
   private void didSelectCogItem(@Nullable CCAdapterSetting setting) {
      if (setting != null) {
         String title = this.getString(R.string.AdvancedVideoSettings);
         String fString = this.getString(R.string.AdvancedVideoSettingsSubTitle);
         Object[] arrayOfObject = new Object[1];
         arrayOfObject[0] = setting.getTitle();
         String subTitle = String.format(fString, arrayOfObject);
         JSONArray capabilities = this.editControlModel.customVideoQualityCapabilities();
         JSONObject data = this.editControlModel.customVideoQuality();
         String key = (String)setting.getKey();
         if (key != null) {
            List list = ARSettingsUtils.INSTANCE.getResolutionSettings(capabilities, key, data);
            CCFragmentActivity activity = (CCFragmentActivity)this.getActivity();
            RecyclerView recyclerView = CCDialogTableView.Companion.show(activity, true, true, false, true, title, subTitle, null);
            // Keeping this reference lets settingDidChange recognise edits made in this nested
            // dialog.
            this.advancedSettingsDataSource = new CCAdapterSettings(recyclerView, list, null, null, 0, this);
         }
      }

   }

   /**
    * Rebuilds every section through the overridable createSections and reloads the adapter. Before
    * onCreateView has created the adapter it does nothing.
    */
   private void refreshViews(CameraType cameraType, String sectionKey, HashMap<String, Object> cameraValues) {
      CCAdapter_CameraDetails adapter = this.recyclerViewAdapter;
      if (adapter != null) {
         CCAdapterSections sections = this.createSections(cameraType, sectionKey, cameraValues, this.editControlModel, adapter);
         adapter.reloadSections(sections);
      }

   }

   /**
    * Shows the resolution list for a popup field. selectedLoop starts at 0 and picks the initial
    * setting from the full list. That list is then split into default settings and "more" settings
    * around the initial one. A second "more" list is built with no initial setting. A null or
    * empty list shows no dialog.
    */
   private void showListPopup(CameraField field) {
      AtomicInteger selectedLoop = new AtomicInteger();
      List allSettings = this.createSettings(field, selectedLoop);
      if (allSettings != null && allSettings.size() > 0) {
         String title = CCFieldLabel.localizedTextForFieldName(field.getName(), (String)null, false);
         CCFragmentActivity activity = (CCFragmentActivity)this.getActivity();
         RecyclerView recyclerView = CCDialogTableView.Companion.show(activity, true, true, true, false, title, null, null);
         // If the utility never writes selectedLoop, index 0 is used, so the first option becomes
         // the initial one.
         CCAdapterSetting initialSetting = (CCAdapterSetting)allSettings.get(selectedLoop.get());
         ARSettingsUtils utils = ARSettingsUtils.INSTANCE;
         List<CCAdapterSetting> defaultSettings = utils.createDefaultSettings(allSettings, initialSetting, selectedLoop);
         List<CCAdapterSetting> moreSettings = utils.createMoreSettings(allSettings, initialSetting);
         List<CCAdapterSetting> allMoreSettings = utils.createMoreSettings(allSettings, (CCAdapterSetting)null);
         // selectedLoop is read again here, after createDefaultSettings, because that call
         // received the same counter.
         this.resolutionDataSource = new CCAdapterSettings(recyclerView, defaultSettings, moreSettings, allMoreSettings, selectedLoop.get(), this);
      }

   }

   /**
    * Chooses the spinner text from the control model's processing action. For example, "reconfig"
    * gives the reconfiguring label. A null model, or an action other than "test", "register",
    * "connected" or "reconfig", gives the generic processing label. Hiding always uses the
    * completion label.
    */
   private void showProgress(boolean show) {
      String text = null;
      if (show) {
         String processingAction = "";
         if (this.editControlModel != null) {
            processingAction = this.editControlModel.getProcessingAction();
         }

         if (this.editControlModel != null && "test".equals(processingAction)) {
            text = this.getResources().getString(R.string.label_testing_camera_connection);
         } else if (this.editControlModel != null && "register".equals(processingAction)) {
            text = this.getResources().getString(R.string.label_registering_camera);
         } else if (this.editControlModel != null && "connected".equals(processingAction)) {
            text = this.getResources().getString(R.string.label_connecting_camera);
         } else if (this.editControlModel != null && "reconfig".equals(processingAction)) {
            text = this.getResources().getString(R.string.label_camera_reconfiguring_camera);
         } else {
            text = this.getResources().getString(R.string.label_add_camera_processing);
         }

         this.showRefreshSpinner(text, null);
      } else {
         text = this.getResources().getString(R.string.label_complete);
         this.hideRefreshSpinner(text, null);
      }

   }

   /**
    * Needs both a host activity and arguments, or nothing starts. true opens the QR entry screen.
    * false builds a setup object for the full wireless screen. Both intents carry the camera hash
    * from the arguments.
    */
   private void showWifiScreen(boolean inputQRCode) {
      FragmentActivity activity = this.getActivity();
      Bundle arguments = this.getArguments();
      if (activity != null && arguments != null) {
         Intent wifiIntent;
         if (inputQRCode) {
            wifiIntent = new Intent(activity, EditCameraWirelessSettingsQRActivity.class);
         } else {
            String title = this.getString(R.string.wireless_settings);
            boolean isQRSupported = false;
            String cameraType = this.camera.type();
            CameraSettings cameraSettings = this.camera.getCameraSettings();
            WirelessSettingsActivitySetup wirelessSettingsActivitySetupObject = new WirelessSettingsActivitySetup(title, 0, isQRSupported, cameraType, null, cameraSettings, null, null, false, WirelessSettingsType.CAMERA_SETTINGS, WirelessSettingsType.CAMERA_SETTINGS, WirelessSettingsType.CAMERA_SETTINGS, WirelessSaveResponseAction.EDIT, WirelessSaveType.SAVE_BUTTON);
            // The setup object is handed over through a static setter, not the intent, so it must
            // be set before the activity is started.
            WirelessSettingsActivity.Companion.setSetupObject(wirelessSettingsActivitySetupObject);
            wifiIntent = new Intent(activity, WirelessSettingsActivity.class);
         }

         String cameraHash = arguments.getString(this.getResources().getString(R.string.key_camera_hash));
         wifiIntent.putExtra(this.getResources().getString(R.string.key_camera_hash), cameraHash);
         this.startActivity(wifiIntent);
         activity.overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);
      }

   }

   /**
    * Rewrites the custom quality JSON so it meets the requirements of the current field map. It
    * does nothing when the model has no capabilities or no custom quality data. It runs after each
    * selector result so dependent values stay consistent.
    */
   private void updateAdvancedVideoSettings() {
      JSONArray capabilities = this.editControlModel.customVideoQualityCapabilities();
      JSONObject data = this.editControlModel.customVideoQuality();
      if (capabilities != null && data != null) {
         HashMap wholeDict = this.editControlModel.getCurrentMap();
         JSONObject updatedData = ARSettingsUtils.INSTANCE.updateSaveDataForRequirements(data, capabilities, wholeDict);
         this.editControlModel.customVideoQualityUpdate(updatedData);
      }

   }

   /**
    * A null or empty capability list counts as met. Otherwise it returns false at the first
    * capability the user fails. For example, with [a, b], if a fails then b is never checked. user
    * must be non-null whenever the list has entries.
    */
   public boolean areCapabilitiesMet(List<CameraCapability> capabilities, User user) {
      if (capabilities != null) {
         for (CameraCapability capability : capabilities) {
            if (!user.isCapabilityMet(capability)) {
               return false;
            }
         }
      }

      return true;
   }

   /**
    * Tag used in every log line this class writes.
    */
   public abstract String getLogTag();

   /**
    * Hook for subclasses; the base version has no extra values and returns null.
    */
   @Nullable
   public Map<String, Object> getExtraValues() {
      return null;
   }

   /**
    * Default returns no sections. Subclasses override it to decide which fields refreshViews
    * shows.
    */
   public CCAdapterSections createSections(CameraType cameraType, String sectionKey, HashMap<String, Object> cameraValues, EditCameraControlModel controlModel, CCAdapter_CameraDetails adapter) {
      return new CCAdapterSections();
   }

   /**
    * Returns false and logs a reason at the first failure, in this order: no Model, a missing
    * sub-model, no camera for the hash, no control model, or no camera type list.
    * setRetainInstance(true) keeps this instance, and with it the adapter, across activity
    * recreation.
    */
   public boolean initializeData(Bundle savedInstanceState) {
      boolean success = true;
      boolean retainInstance = true;
      this.setRetainInstance(retainInstance);
      this.initialized = true;
      Model model = Model.getInstance();
      String errorMessage;
      String logTag;
      if (model == null) {
         errorMessage = "Null model";
         logTag = this.getLogTag();
         CCAndroidLog.d(this.getActivity(), logTag, errorMessage);
         success = false;
      } else {
         this.cameraModel = ((Model) model).getCameraModel();
         this.userModel = ((Model) model).getUserModel();
         this.editControlModel = ((Model) model).getEditCameraControlModel();
         if (this.cameraModel != null && this.userModel != null) {
            this.camera = null;
            Bundle arguments = this.getArguments();
            if (arguments != null) {
               this.cameraHash = arguments.getString(this.getResources().getString(R.string.key_camera_hash));
            }

            // A null or empty hash skips the lookup, so camera stays null and the "Bad camera
            // hash" branch is taken.
            if (this.cameraHash != null && this.cameraHash.length() > 0) {
               this.camera = this.cameraModel.getCameraForHash(this.cameraHash);
            }

            if (this.camera == null) {
               errorMessage = "Bad camera hash: " + this.cameraHash;
               logTag = this.getLogTag();
               CCAndroidLog.d(this.getActivity(), logTag, errorMessage);
               success = false;
            } else if (this.editControlModel == null) {
               errorMessage = "Null control model";
               logTag = this.getLogTag();
               CCAndroidLog.d(this.getActivity(), logTag, errorMessage);
               success = false;
            } else if (!this.editControlModel.doesCameraTypeListExist()) {
               errorMessage = "No camera types";
               logTag = this.getLogTag();
               CCAndroidLog.d(this.getActivity(), logTag, errorMessage);
               success = false;
            } else if (this.currentStep == 0) {
               this.editControlModel.reset();
               CameraSettings msg = this.camera.getCameraSettings();
               this.cameraValues.putAll((Map)msg.getAttributes());
               this.editControlModel.updateStepWithData(this.cameraValues);
            } else {
               this.cameraValues.putAll((Map)this.editControlModel.getCurrentMap());
            }
         } else {
            errorMessage = "Null submodel(s)";
            logTag = this.getLogTag();
            CCAndroidLog.d(this.getActivity(), logTag, errorMessage);
            success = false;
         }
      }

      return success;
   }

   /**
    * Default hook that reports no custom sections; subclasses may override it.
    */
   public boolean usesCustomSections() {
      return false;
   }

   /**
    * A cog tap counts only on the resolution list; cogs in other dialogs are ignored.
    */
   @Override
   public void didClickCogAtSetting(@Nullable CCAdapterSettings settings, @Nullable CCAdapterSetting setting) {
      if (settings == this.resolutionDataSource) {
         this.didSelectCogItem(setting);
      }

   }

   /**
    * Tapping a resolution in the list switches the custom quality JSON to the tapped key and
    * stores the result in the model. A null setting or a null key changes nothing.
    */
   @Override
   public void didClickSetting(@Nullable CCAdapterSettings settings, @Nullable CCAdapterSetting setting) {
      if (settings == this.resolutionDataSource) {
         JSONArray capabilities = this.editControlModel.customVideoQualityCapabilities();
         JSONObject data = this.editControlModel.customVideoQuality();
         if (setting != null) {
            String key = (String)setting.getKey();
            if (key != null) {
               JSONObject updatedData = ARSettingsUtils.INSTANCE.switchResolution(data, capabilities, key);
               this.editControlModel.customVideoQualityUpdate(updatedData);
            }
         }
      }

   }

   @Override
   public void modifyControlActionRequested(@NonNull String requestedAction) {
   }

   @Override
   public void modifyControlDeleteCameraClicked() {
   }

   @Override
   public void modifyControlListSelected(@NonNull CameraField field) {
   }

   /**
    * Popup fields open the resolution dialog in place. Other list fields start an activity on the
    * parent with request code 1. That activity is NotificationSetting for "notifications", with
    * the camera and schedule hashes, and StringSelectorActivity for any other list. Nothing starts
    * without a parent activity.
    */
   @Override
   public void modifyControlListSelected(@NonNull CCFieldListViewWrapper wrapper) {
      if (wrapper.getField().isPopup()) {
         this.showListPopup(wrapper.getField());
      } else {
         FragmentActivity parentActivity = this.getActivity();
         if (parentActivity != null) {
            Log.e("wrapper=>",wrapper.getName()+"=>"+cameraHash);
            // For "record_mode", the wrapper's default is replaced with the media model's selected
            // record value before the selector intent is prepared from the wrapper.
            if (wrapper.getName().equalsIgnoreCase("record_mode"))
            {
               Log.e("feildData12=>",Model.getInstance().getMediaModel().selectedRecordValue);
               wrapper.setDefaultValue(Model.getInstance().getMediaModel().selectedRecordValue);
            }
            if (wrapper.getName().equalsIgnoreCase("notifications")) {
               Intent i = new Intent(parentActivity, NotificationSetting.class);
               i.putExtra("camera_hash", cameraHash);
               i.putExtra("schedule_hash", (String) editControlModel.retrieveValueForKey("schedule_hash"));
               parentActivity.startActivityForResult(i, 1);
            } else {
               Intent intent = new Intent(parentActivity, StringSelectorActivity.class);
               StringSelectorActivity.prepareIntent(this.getActivity(), intent, 5, wrapper);
               parentActivity.startActivityForResult(intent, 1);
            }
            parentActivity.overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);
         }
      }

   }

   /**
    * "wireless_settings" prefers the full wireless screen when wifi is supported. It falls back to
    * the QR screen when only QR is supported, and otherwise does nothing. Other known sections
    * start their own activity with the camera hash. Any other section opens a generic section
    * screen with the section, its identifier and depth currentStep + 1. For example, from step 0
    * the nested screen gets depth 1. No host activity or no arguments means nothing happens.
    */
   @Override
   public void modifyControlSectionClicked(@NonNull String section, @Nullable String identifier) {
      FragmentActivity activity = this.getActivity();
      Bundle arguments = this.getArguments();
      Log.e("section-->",section);
      if (activity != null && arguments != null) {
         if ("wireless_settings".equals(section)) {
            // The flag is stored as an API string and converted by CCUtils.apiStringToBoolean.
            String wifiSupported = (String)editControlModel.getValueForKey(getResources().getString(R.string.json_field_wifi_supported));
            if (CCUtils.INSTANCE.apiStringToBoolean(wifiSupported)) {
               this.showWifiScreen(false);
            } else {
               String wifiQRSupported = (String)editControlModel.getValueForKey(getResources().getString(R.string.json_field_wifi_qr_supported));
               if (CCUtils.INSTANCE.apiStringToBoolean(wifiQRSupported)) {
                  this.showWifiScreen(true);
               }
            }
         } else {
            Intent intent;
            String hash;
            if ("md_area".equals(section)) {
               intent = new Intent(activity, MDAreasActivity.class);
               hash = arguments.getString(this.getResources().getString(R.string.key_camera_hash));
               intent.putExtra(this.getResources().getString(R.string.key_camera_hash), hash);
               startActivity(intent);
            } else if ("analytics".equals(section)) {
               intent = new Intent(activity, EdgeAnalyticActivity.class);
               hash = arguments.getString(this.getResources().getString(R.string.key_camera_hash));
               intent.putExtra(this.getResources().getString(R.string.key_camera_hash), hash);
               startActivity(intent);
            } else if ("edge_storage".equals(section)) {
               intent = new Intent(activity, EdgeStorageActivity.class);
               hash = arguments.getString(this.getResources().getString(R.string.key_camera_hash));
               intent.putExtra(this.getResources().getString(R.string.key_camera_hash), hash);
               startActivity(intent);
            } else if ("addons".equals(section)) {
               Intent  addOnsIntent = new Intent(activity, ManageAddOns.class);
               String cameraHash = arguments.getString(this.getResources().getString(R.string.key_camera_hash));
               addOnsIntent.putExtra(this.getResources().getString(R.string.key_camera_hash), cameraHash);
               startActivity(addOnsIntent);
            } else {
               Intent intent2 = new Intent(activity, CameraSettingsSectionActivity.class);
               String cameraHash = arguments.getString(this.getResources().getString(R.string.key_camera_hash));
               intent2.putExtra(this.getResources().getString(R.string.key_camera_hash), cameraHash);
               intent2.putExtra(this.getResources().getString(R.string.key_edit_settings_section), section);
               intent2.putExtra(this.getResources().getString(R.string.key_edit_settings_section_identifier), identifier);
               intent2.putExtra(this.getResources().getString(R.string.key_edit_settings_section_depth), this.currentStep + 1);
               startActivity(intent2);
            }
            // This transition applies to the non-wireless branches only; showWifiScreen sets its
            // own.
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);
         }
      }

   }

   /**
    * Swaps the top dialog's spinner for the failure text, then hides that dialog once the spinner
    * animation completes.
    */
   @Override
   public void onARSettingsSaveFailure() {
      CCDialogFragment.Companion.grabTop().hideRefreshSpinner(this.getString(R.string.spinner_text_failure), null, true, 0.5F, (CCDialogSpinner.AnimationComplete)(new CCDialogSpinner.AnimationComplete() {
         @Override
         public void onComplete() {
            CCDialogFragment.Companion.grabTop().hide();
         }
      }));
   }

   /**
    * Same sequence as the failure path, but with the success text.
    */
   @Override
   public void onARSettingsSaveSuccess() {
      CCDialogFragment.Companion.grabTop().hideRefreshSpinner(this.getString(R.string.spinner_text_success), null, true, 0.5F, (CCDialogSpinner.AnimationComplete)(new CCDialogSpinner.AnimationComplete() {
         @Override
         public void onComplete() {
            CCDialogFragment.Companion.grabTop().hide();
         }
      }));
   }

   /**
    * Only EDIT control events are handled. The action name is kept so onActionsComplete can choose
    * what to do next.
    */
   @Override
   public void onActionStart(@NonNull Enums.CameraControlType controlType, @NonNull String action) {
      if (controlType == Enums.CameraControlType.EDIT) {
         this.currentAction = action;
         this.showProgress(true);
      }

   }

   /**
    * After "reconfig" a success alert is shown; after "edit" the host pops back to the previous
    * screen. The host is cast to CameraSettingsActivity, so this path assumes that host. Any other
    * action only hides the spinner.
    */
   @Override
   public void onActionsComplete(@NonNull Enums.CameraControlType controlType) {
      if (controlType == Enums.CameraControlType.EDIT) {
         if ("reconfig".equals(this.currentAction)) {
            this.showAlert(this.getString(R.string.label_camera_reconfigure_camera), this.getString(R.string.label_camera_reconfigure_camera_success));
         } else if ("edit".equals(this.currentAction)) {
            CameraSettingsActivity activity = (CameraSettingsActivity)this.getActivity();
            if (activity != null) {
               activity.popToPreviousActivity();
            }
         }

         this.currentAction = null;
         CCAndroidLog.d(this.getActivity(), this.getLogTag(), "onActionsComplete");
         this.showProgress(false);
      }

   }

   /**
    * Uses the action passed in, not currentAction. Branches are checked in order: "reconfig" and
    * "test" get fixed alerts. A results map with a "test_result" entry gets the test-results
    * alert. Anything else shows the ResponseCode label. The last two both pop back to the previous
    * screen once dismissed.
    */
   @Override
   public void onActionsFailed(@NonNull Enums.CameraControlType controlType, @NonNull ResponseCode error, @NonNull String action, @Nullable HashMap<String, Object> resultsMap) {
      if (controlType == Enums.CameraControlType.EDIT) {
         CCAndroidLog.d(this.getActivity(), this.getLogTag(), "onActionsFailed");
         this.showProgress(false);
         String title;
         if ("reconfig".equals(action)) {
            title = this.getString(R.string.label_camera_reconfigure_camera);
            this.showAlert(title, this.getString(R.string.label_edit_camera_error_message));
         } else if ("test".equals(action)) {
            title = this.getString(R.string.label_camera_test_connection);
            this.showAlert(title, this.getString(R.string.label_camera_action_failed));
         } else if (resultsMap != null && resultsMap.get("test_result") != null) {
            CCAlertController.displayTestResultsAlert(this.getActivity(), resultsMap, (String)null, (DialogInterface.OnClickListener)(new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                  CameraSettingsActivity activity = (CameraSettingsActivity)CameraSettingsBaseFragment.this.getActivity();
                  if (activity != null) {
                     activity.popToPreviousActivity();
                  }

               }
            }));
         } else {
            title = this.getString(R.string.label_camera_action_failed);
            String msg = error.getLabel(this.getActivity());
            this.showAlert(title, msg, (View.OnClickListener)(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                  CameraSettingsActivity activity = (CameraSettingsActivity)CameraSettingsBaseFragment.this.getActivity();
                  if (activity != null) {
                     activity.popToPreviousActivity();
                  }

               }
            }));
         }

         this.currentAction = null;
      }

   }

   /**
    * Clears the pending action and asks the model to queue and run the new actions. The spinner
    * appears only if the model reports that processing has started.
    */
   @Override
   public void onActionsRequested(@NonNull Enums.CameraControlType controlType, @NonNull ArrayList<String> actions, @Nullable HashMap<String, Object> resultsMap) {
      if (controlType == Enums.CameraControlType.EDIT) {
         this.currentAction = null;
         boolean processing = this.editControlModel.updateAndExecuteActions(actions, this.recyclerView);
         if (processing) {
            this.showProgress(true);
         }
      }

   }

   /**
    * Called with a selector result. It applies the chosen positions to the field's wrapper and
    * then writes the new value into the model. Field-specific branches run first; the cloud_event
    * branches apply only when the current map holds a "cloud_event" entry. A missing field name or
    * a missing adapter returns early and skips the refresh. Otherwise the advanced video settings
    * are re-validated and the sections are rebuilt.
    */
   public void onActivityResult(Intent intent) {
      Bundle thisBundle = intent.getExtras();
      if (thisBundle != null && this.editControlModel != null) {
         ArrayList selectedItemPositions = thisBundle.getIntegerArrayList(this.getResources().getString(R.string.key_string_selector_selected_list_response));
         String name = thisBundle.getString(this.getResources().getString(R.string.key_string_selector_name));
         if (name == null || this.recyclerViewAdapter == null) {
            return;
         }
         CCFieldListViewWrapper wrapper = this.recyclerViewAdapter.getWrapperWithName(name);
         if (wrapper != null) {
            wrapper.setSelections((List)selectedItemPositions);
            FenvotorEvent cameraEvent;
            // A single-choice schedule list treats position 0 or below as "no schedule" and clears
            // the schedule hash. For example, [0] stores null, while [2] stores option 2's value.
            if ("md_schedules".equals(wrapper.getField().getType()) && wrapper.getSelectionsCount() == 1) {
               if (wrapper.getSelectedItemPosition() <= 0) {
                  this.editControlModel.setCameraValue(this.getResources().getString(R.string.json_field_schedule_hash), (String)null);
               } else {
                  this.editControlModel.setCameraValue(this.getResources().getString(R.string.json_field_schedule_hash), wrapper.getSelectedItem().getValue());
               }
            } else if ("camera_quality".equals(wrapper.getField().getName()) && this.editControlModel.getCurrentMap().get("cloud_event") != null) {
               // The quality choice is written in two places: inside the cloud_event JSON and as
               // the plain field value.
               cameraEvent = new FenvotorEvent((String)this.editControlModel.getCurrentMap().get("cloud_event"));
               cameraEvent.quality = FenvotorEvent.stringToCameraQualityEnum(wrapper.getSelectedItem().getValue());
               this.editControlModel.setCameraValue("cloud_event", cameraEvent.toJSON().toString());
               this.editControlModel.setCameraValue(wrapper.getField().getName(), wrapper.getSelectedItem().getValue());
            } else if ("capture_mode".equals(wrapper.getField().getName()) && this.editControlModel.getCurrentMap().get("cloud_event") != null) {
               cameraEvent = new FenvotorEvent((String)this.editControlModel.getCurrentMap().get("cloud_event"));
               cameraEvent.capture_mode = FenvotorEvent.stringToCaptureModeEnum(wrapper.getSelectedItem().getValue());
               this.editControlModel.setCameraValue("cloud_event", cameraEvent.toJSON().toString());
               this.editControlModel.setCameraValue(wrapper.getField().getName(), wrapper.getSelectedItem().getValue());
            } else if ("record_mode".equals(wrapper.getField().getName()) && this.editControlModel.getCurrentMap().get("cloud_event") != null) {
               CameraFieldOption option = wrapper.getSelectedItem();
               // XOR with true negates the test, so enabled is false only when the value is "OFF"
               // in any case.
               boolean enabled = true ^ option.getValue().equalsIgnoreCase("OFF");
               if (enabled) {
                  this.editControlModel.setCameraValue(wrapper.getField().getName(), option.getValue());
                  cameraEvent = new FenvotorEvent((String)this.editControlModel.getCurrentMap().get("cloud_event"));
                  cameraEvent.enabled = true;
                  cameraEvent.record_mode = FenvotorEvent.stringToRecordModeEnum(option.getValue());
               } else {
                  cameraEvent = new FenvotorEvent((String)this.editControlModel.getCurrentMap().get("cloud_event"));
                  cameraEvent.enabled = false;
               }

               this.editControlModel.setCameraValue("cloud_event", cameraEvent.toJSON().toString());
               // camera_status follows the record choice: any value other than "OFF" gives
               // ENABLED.
               this.editControlModel.setCameraValue("camera_status", enabled ? "ENABLED" : "DISABLED");
            } else if ("event_triggers".equals(wrapper.getField().getName()) && this.editControlModel.getCurrentMap().get("cloud_event") != null) {
               // The trigger list is rebuilt from scratch, reusing or creating the list inside the
               // event.
               cameraEvent = new FenvotorEvent((String)this.editControlModel.getCurrentMap().get("cloud_event"));
               List<String> mediaTriggers = cameraEvent.media_triggers;
               if (mediaTriggers != null) {
                  mediaTriggers.clear();
               } else {
                  cameraEvent.media_triggers = new ArrayList<>();
               }

               // Collect the selected triggers, stopping at the "NONE" option
               for (Integer next : wrapper.getSelectedPositions()) {
                  int pos = next.intValue();
                  if (((CameraFieldOption)wrapper.getSelectableOptions().get(pos)).getValue().equalsIgnoreCase("NONE")) {
                     break;
                  }

                  String value = ((CameraFieldOption)wrapper.getSelectableOptions().get(pos)).getValue();
                  cameraEvent.media_triggers.add(value);
               }

               this.editControlModel.setCameraValue("cloud_event", cameraEvent.toJSON().toString());
            } else if (wrapper.isMultiSelectList()) {
               this.editControlModel.setCameraValue(wrapper.getField().getName(), wrapper.getStringValueForSelectedItems());
            } else {
               this.editControlModel.setCameraValue(wrapper.getField().getName(), wrapper.getSelectedItem().getValue());
            }
         }
      }

      this.updateAdvancedVideoSettings();
      this.refreshViews(this.cameraType, this.sectionKey, this.cameraValues);
   }

   /**
    * Data is initialised before super.onCreate, and the result decides whether onCreateView builds
    * a view.
    */
   @Override
   public void onCreate(@Nullable Bundle savedInstanceState) {
      CCAndroidLog.d(this.getActivity(), this.getLogTag(), "onCreate");
      this.initialized = this.initializeData(savedInstanceState);
      super.onCreate(savedInstanceState);
   }

   /**
    * Builds the list only for an initialised fragment whose user is an admin or owner; otherwise
    * it returns no view. A retained adapter is re-attached to the new RecyclerView instead of
    * being recreated.
    */
   @Override
   @Nullable
   public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      CCAndroidLog.d(this.getActivity(), this.getLogTag(), "onCreateView");
      if (this.initialized && this.userModel.getUser().isUSerAdminOrOwnerType()) {
         View view = inflater.inflate(R.layout.activity_camera_settings, container, false);
         this.recyclerView = (RecyclerView)view.findViewById(R.id.camera_settings_recycler_view);
         LinearLayout tableLayout = (LinearLayout)view.findViewById(R.id.camera_settings_table);
         if (this.recyclerViewAdapter == null) {
            this.recyclerViewAdapter = new CCAdapter_CameraDetails(this.recyclerView, this.editControlModel);
         } else {
            this.recyclerViewAdapter.onCreateView((RecyclerView)this.recyclerView);
         }

         this.showProgress(false);
         this.editControlModel.updateCurrentStep(this.currentStep);
         // cameraValues is reset to hold only the camera hash from the arguments. The model then
         // adds the values from the subviews, and the result is pushed into the current step.
         this.cameraValues.clear();
         Bundle arguments = this.getArguments();
         if (arguments != null) {
            this.cameraValues.put(this.getResources().getString(R.string.json_field_camera_hash), arguments.getString(this.getResources().getString(R.string.key_camera_hash)));
         }

         this.editControlModel.getValuesForSubviews((RecyclerView)this.recyclerView, this.cameraValues);
         this.editControlModel.updateStepWithData(this.cameraValues);
         FragmentActivity activity = this.getActivity();
         if (activity != null) {
            ActionBar actionBar = activity.getActionBar();
            if (actionBar != null) {
               TextView textView = (TextView)actionBar.getCustomView().findViewById(R.id.mytext);
               if (textView != null) {
                  // With no section key the generic settings title is used; otherwise it is the
                  // localised label for the section key and identifier.
                  CharSequence title = this.sectionKey == null ? (CharSequence)this.getResources().getString(R.string.title_camera_settings) : (CharSequence) CCFieldNameLocalizer.getSectionLabel(this.getContext(), this.sectionKey, this.sectionIdentifier);
                  textView.setText(title);
               }
            }
         }

         return view;
      } else {
         return null;
      }
   }

   @Override
   public void onModifyCameraControlError(@NonNull Enums.CameraControlType controlType, @NonNull ResponseCode error) {
   }

   @Override
   public void onModifyCameraControlUpdate(@NonNull Enums.CameraControlType controlType) {
   }

   /**
    * Snapshots the view values into cameraValues and detaches both listeners, so model callbacks
    * stop reaching this fragment until onResume registers it again.
    */
   @Override
   public void onPause() {
      CCAndroidLog.d(this.getActivity(), this.getLogTag(), "onPause");
      super.onPause();
      if (this.editControlModel != null) {
         this.cameraValues.clear();
         this.editControlModel.getValuesForSubviews((RecyclerView)this.recyclerView, this.cameraValues);
         this.editControlModel.removeActionListener(this);
         this.editControlModel.removeModifyCameraControlListener(this);
      }

      this.showProgress(false);
   }

   /**
    * Only EDIT refreshes are forwarded, together with the current activity and list, to the model.
    */
   @Override
   public void onRefreshRequested(@NonNull Enums.CameraControlType controlType, @Nullable HashMap<String, Object> resultsMap) {
      if (controlType == Enums.CameraControlType.EDIT && this.editControlModel != null) {
         FragmentActivity activity = this.getActivity();
         this.editControlModel.refreshViews((Activity)activity, (RecyclerView)this.recyclerView, resultsMap);
      }

   }

   /**
    * Registers this fragment for model callbacks and restores its step in the shared model. It
    * shows the spinner if actions are still running and rebuilds the sections. Finally it copies
    * the visible camera_quality choice into the cloud_event JSON and the field value.
    */
   @Override
   public void onResume() {
      CCAndroidLog.d(this.getActivity(), this.getLogTag(), "onResume1");
      super.onResume();
      if (this.editControlModel != null) {
         this.editControlModel.addActionListener(this);
         this.editControlModel.addModifyCameraControlListener(this);
         this.editControlModel.updateCurrentStep(this.currentStep);
         this.showProgress(this.editControlModel.isProcessingActions());
         this.refreshViews(this.cameraType, this.sectionKey, this.cameraValues);
         if (this.recyclerViewAdapter != null) {
            CCFieldListViewWrapper wrapper = this.recyclerViewAdapter.getWrapperWithName("camera_quality");
            if (wrapper != null) {
               FenvotorEvent cameraEvent = new FenvotorEvent((String)this.editControlModel.getCurrentMap().get("cloud_event"));
               cameraEvent.quality = FenvotorEvent.stringToCameraQualityEnum(wrapper.getSelectedItem().getValue());
               this.editControlModel.setCameraValue("cloud_event", cameraEvent.toJSON().toString());
               this.editControlModel.setCameraValue(wrapper.getField().getName(), wrapper.getSelectedItem().getValue());
            }
         }
      }

   }

   /**
    * Both arguments are string resource ids, turned into a title and message for a plain alert.
    */
   @Override
   public void onShowDialog(int titleId, int msgId) {
      String title = this.getString(titleId);
      String message = this.getString(msgId);
      this.showAlert(title, message);
   }

   @Override
   public void onShowProgress(boolean showProgress, @NonNull String message) {
   }

   /**
    * Hides the spinner and shows the test results from the map. onTestActionSuccess does the same,
    * so both outcomes use one alert.
    */
   @Override
   @SuppressLint({"InflateParams"})
   public void onTestActionFailed(@NonNull Enums.CameraControlType controlType, @Nullable HashMap<String, Object> resultsMap) {
      if (controlType == Enums.CameraControlType.EDIT) {
         CCAndroidLog.d(this.getActivity(), this.getLogTag(), "onTestActionFailed");
         this.showProgress(false);
         CCAlertController.displayTestResultsAlert(this.getActivity(), resultsMap);
      }

   }

   @Override
   public void onTestActionSuccess(@NonNull Enums.CameraControlType controlType, @Nullable HashMap<String, Object> resultsMap) {
      if (controlType == Enums.CameraControlType.EDIT) {
         CCAndroidLog.d(this.getActivity(), this.getLogTag(), "onTestActionSuccess");
         this.showProgress(false);
         CCAlertController.displayTestResultsAlert(this.getActivity(), resultsMap);
      }

   }

   /**
    * Hides the spinner and shows the model's validation message under the generic failure title.
    */
   @Override
   public void onValidationFailed(@NonNull Enums.CameraControlType controlType, @NonNull String errorMessage) {
      if (controlType == Enums.CameraControlType.EDIT) {
         CCAndroidLog.d(this.getActivity(), this.getLogTag(), "onValidationFailed");
         this.showProgress(false);
         String title = this.getString(R.string.label_camera_action_failed);
         this.showAlert(title, errorMessage);
      }

   }

   /**
    * Only edits in the advanced dialog count. The single changed setting is merged into the
    * current custom quality JSON, which is then stored back in the model.
    */
   @Override
   public void settingDidChange(@Nullable CCAdapterSettings settings, @Nullable CCAdapterSetting changedSetting) {
      if (settings == this.advancedSettingsDataSource) {
         JSONObject beforeData = this.editControlModel.customVideoQuality();
         JSONObject updatedData = ARSettingsUtils.INSTANCE.updateSaveData(beforeData, Collections.singletonList(changedSetting));
         this.editControlModel.customVideoQualityUpdate(updatedData);
      }

   }

   @Override
   public void settingsDataDidChange(@Nullable CCAdapterSettings settings) {
   }

   /**
    * Starts the given activity class from this fragment, adding the extras only when some are
    * given.
    */
   @Override
   public void startActivityIntent(@NonNull Class classType, @Nullable Bundle extras) {
      Intent intent = new Intent(this.getActivity(), classType);
      if (extras != null) {
         intent.putExtras(extras);
      }
      this.startActivity(intent);
   }

   @Override
   public void startQRCodeReader(@NonNull Enums.CameraControlType controlType, @NonNull String tag) {
   }
}
