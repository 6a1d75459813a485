/*
 * Builds a sectioned RecyclerView list of camera detail rows: section headers, action rows,
 * buttons, and editable or read-only fields. Each FieldInfoForAdapter is turned into a data object
 * by convert, which picks a subclass based on which of its fields are set.
 * createSectionsFromSupportedEditSettings then groups the objects into sections keyed by the title
 * that each object's getSection returns, and can reorder them into a fixed order. When rows are
 * bound, the inner section class maps each entry to a view type and fills its holder. It also
 * wires clicks and inputs to the ModifyCameraControlModel kept on the adapter, which sections
 * reach through a weak reference.
 */
package com.fenvotor.android.adapter.camera_details;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.adapter.CCAdapterSection;
import com.fenvotor.android.adapter.CCAdapterSections;
import com.fenvotor.android.adapter.CCRecyclerViewAdapter;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.ModifyCameraControlModel;
import com.fenvotor.android.model.camera.field.CameraField;
import com.fenvotor.android.model.camera.field.Section;
import com.fenvotor.android.obfuscation.viewholders.ViewHolder_CameraDetails;
import com.fenvotor.android.view.CCView;
import com.fenvotor.android.view.camera.CCFieldLabel;
import com.fenvotor.android.view.camera.CCFieldListViewWrapper;
import com.sectionedrecyclerviewadapter.CustomViewType;

import java.util.ArrayList;
import java.util.List;

public class CCAdapter_CameraDetails extends CCRecyclerViewAdapter {

    /**
     * Each view type pairs a view holder class with a layout. The immutable text field type below
     * reuses the text field layout with a different holder. The constructor registers all of these
     * types, so a new type must be added there too.
     */
    public static CustomViewType CameraSectionCell = new CustomViewType(ViewHolder_CameraDetails.ViewHolder_CameraSectionCell.class, R.layout.camera_details_section_cell);
    public static CustomViewType CameraActionCell = new CustomViewType(ViewHolder_CameraDetails.ViewHolder_CameraActionCell.class, R.layout.camera_details_action_cell);
    public static CustomViewType CameraDetailsSelectorCell = new CustomViewType(ViewHolder_CameraDetails.ViewHolder_CameraDetailsSelectorCell.class, R.layout.camera_details_selector_cell);
    public static CustomViewType CameraDetailsSwitchCell = new CustomViewType(ViewHolder_CameraDetails.ViewHolder_CameraDetailsSwitchCell.class, R.layout.camera_details_switch_cell);
    public static CustomViewType CameraDetailsSliderCell = new CustomViewType(ViewHolder_CameraDetails.ViewHolder_CameraDetailsSliderCell.class, R.layout.camera_details_slider_cell);
    public static CustomViewType CameraDetailsTextFieldCell = new CustomViewType(ViewHolder_CameraDetails.ViewHolder_CameraDetailsTextFieldCell.class, R.layout.camera_details_text_field_cell);
    public static CustomViewType CameraDetailsTextFieldImmutableCell = new CustomViewType(ViewHolder_CameraDetails.ViewHolder_CameraDetailsImmutableTextFieldCell.class, R.layout.camera_details_text_field_cell);
    public static CustomViewType CameraDetailsPasswordFieldCell = new CustomViewType(ViewHolder_CameraDetails.ViewHolder_CameraDetailsPasswordFieldCell.class, R.layout.camera_details_password_field_cell);
    public static CustomViewType CameraWirelessSettingsCell = new CustomViewType(ViewHolder_CameraDetails.ViewHolder_CameraWirelessSettingsCell.class, R.layout.camera_details_wireless_settings_cell);
    public static CustomViewType CameraNetworkSettingsCell = new CustomViewType(ViewHolder_CameraDetails.ViewHolder_CameraNetworkSettingsCell.class, R.layout.camera_details_network_settings_cell);
    public static CustomViewType CameraDeleteAllCell = new CustomViewType(ViewHolder_CameraDetails.ViewHolder_CameraDeleteAllCell.class, R.layout.camera_details_delete_all_cell);
    public static CustomViewType CameraTestConnectionCell = new CustomViewType(ViewHolder_CameraDetails.ViewHolder_CameraTestConnectionCell.class, R.layout.camera_details_test_connection_cell);
    public static CustomViewType CameraReconfigureCameraCell = new CustomViewType(ViewHolder_CameraDetails.ViewHolder_CameraReconfigureCameraCell.class, R.layout.camera_details_reconfigure_camera_cell);
    public static CustomViewType CameraDeleteCameraCell = new CustomViewType(ViewHolder_CameraDetails.ViewHolder_CameraDeleteCameraCell.class, R.layout.camera_details_delete_camera_cell);
    public static CustomViewType CameraDetailsTextCell = new CustomViewType(ViewHolder_CameraDetails.ViewHolder_CameraTextCell.class, R.layout.camera_details_text_cell);
    public static CustomViewType CameraButtonCell = new CustomViewType(ViewHolder_CameraDetails.ViewHolder_CameraButtonCell.class, R.layout.camera_details_button_cell);

    /**
     * A section of camera detail rows whose entries are the data object subclasses below. Both the
     * view type lookup and the binding cast entries to those classes.
     */
    static public class CCDataSourceSection_CameraDetails extends CCDataSourceSection_Title  {

        public CCDataSourceSection_CameraDetails(CCRecyclerViewAdapter adapter, String title) {
            super(adapter, title);
        }

        /**
         * The footer is requested for every section of this kind, regardless of its title or
         * entries.
         */
        @Override
        public boolean shouldShowFooter() {return true;}

        /**
         * Chooses the view type from the entry's runtime class, then from its key or its camera
         * field type. It returns null when nothing matches: a null entry, a keyed field whose key
         * is neither "label" nor "immutable_text", or a field type outside the listed strings.
         */
        @Override
        public CustomViewType getCustomViewTypeAtPosition(int position) {

            CCAdapter_CameraDetails_DataObject dataObject = (CCAdapter_CameraDetails_DataObject)entries.get(position);
            if (dataObject != null) {
                // Section headers are checked first because a Section entry carries no action or
                // field data.
                if (dataObject instanceof CCAdapter_CameraDetails_DataObject_Section) {
                    return CameraSectionCell;
                } else if (dataObject instanceof CCAdapter_CameraDetails_DataObject_Button) {
                    return CameraButtonCell;
                } else if (dataObject instanceof CCAdapter_CameraDetails_DataObject_Action) {
                    CCAdapter_CameraDetails_DataObject_Action action = (CCAdapter_CameraDetails_DataObject_Action)dataObject;

                    // The delete-camera row is recognised only by its text being equal to the
                    // localized delete-camera label. Any other action text gets the plain action
                    // cell.
                    if (action.action.equals(Model.getInstance().getContext().getResources().getString(R.string.label_camera_delete_camera))) {
                        return CameraDeleteCameraCell;
                    }


                    return CameraActionCell;
                } else if (dataObject instanceof CCAdapter_CameraDetails_DataObject_Field) {
                    CCAdapter_CameraDetails_DataObject_Field field = (CCAdapter_CameraDetails_DataObject_Field)dataObject;
                    // Keyed fields are built without a camera field, so they must be resolved by
                    // key before cameraField.getType() is ever called on them.
                    if (field.key != null) {
                        if (field.key.equals("label")) {
                            return CameraDetailsTextCell;
                        }
                        else if (field.key.equals("immutable_text")) {
                            return CameraDetailsTextFieldImmutableCell;
                        }
                    } else {
                        // Comparing with the literal on the left keeps a null type from throwing;
                        // such a field simply gets no view type.
                        if ("text".equals(field.cameraField.getType())) {
                            return CameraDetailsTextFieldCell;
                        }


                        else if ("password".equals(field.cameraField.getType())) {
                            return CameraDetailsPasswordFieldCell;
                        }


                        else if ("list".equals(field.cameraField.getType()) || "md_schedules".equals(field.cameraField.getType()) || "multilist".equals(field.cameraField.getType())) {
                            return CameraDetailsSelectorCell;
                        }

                        else if ("switch".equals(field.cameraField.getType())) {
                            return CameraDetailsSwitchCell;
                        }else if ("slider".equals(field.cameraField.getType())) {
                            return CameraDetailsSliderCell;
                        }
                    }
                }
            }

            return null;
        }

        /**
         * Binds one row by testing the holder's type in a fixed order, and attaches click
         * listeners that call into the adapter's control model. Any exception thrown while binding
         * is logged and swallowed, so the row keeps whatever parts were already set before the
         * failure.
         */
        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            super.onBindItemViewHolder(holder, position);

            final CCAdapter_CameraDetails_DataObject dataObject = (CCAdapter_CameraDetails_DataObject)entries.get(position);
            // The adapter is read once from the weak reference and captured by every listener
            // created below. The listeners use its controlModel only when they are clicked.
            final CCAdapter_CameraDetails adapter = (CCAdapter_CameraDetails)this.weakReferenceAdapter.get();

            try {
                // Only the selector, switch, slider, text field and password branches set this
                // label. It is filled in one place after those branches, from the camera field's
                // name and identifier.
                CCFieldLabel fieldLabel = null;

                if (CameraActionCell.isInstanceOf(holder)) {
                    ViewHolder_CameraDetails.ViewHolder_CameraActionCell actionCell = (ViewHolder_CameraDetails.ViewHolder_CameraActionCell)holder;
                    final CCAdapter_CameraDetails_DataObject_Action action = (CCAdapter_CameraDetails_DataObject_Action)dataObject;
                    actionCell.title.setText(action.action);
                    actionCell.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // "Delete all media" is detected by matching the localized label. It
                            // goes to invokeModifyControlActionRequested with a fixed key, while
                            // every other action forwards its own actions list.
                            if (action.action.equals(Model.getInstance().getContext().getResources().getString(R.string.label_camera_delete_all_media))) {
                                adapter.controlModel.invokeModifyControlActionRequested("delete_all_media");
                            } else {
                                adapter.controlModel.invokeActionsRequestedListeners(action.actions, null);
                            }
                        }
                    });
                }
                else if (CameraSectionCell.isInstanceOf(holder)) {
                    ViewHolder_CameraDetails.ViewHolder_CameraSectionCell cell = (ViewHolder_CameraDetails.ViewHolder_CameraSectionCell)holder;

                    final CCAdapter_CameraDetails_DataObject_Section sectionData = (CCAdapter_CameraDetails_DataObject_Section)dataObject;
                    cell.title.setSection(sectionData.section);

                    cell.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A header click reports the section's type and identifier to the
                            // control model, not its displayed title.
                            adapter.controlModel.invokeModifyControlSectionClicked(sectionData.section.getType(), sectionData.section.getIdentifier());
                        }
                    });
                }
                else if (CameraDeleteCameraCell.isInstanceOf(holder)) {
                    ViewHolder_CameraDetails.ViewHolder_CameraDeleteCameraCell cell = (ViewHolder_CameraDetails.ViewHolder_CameraDeleteCameraCell)holder;
                    cell.action_delete_camera.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                adapter.controlModel.invokeOnDeleteCameraClicked();
                        }
                    });
                    return;
                }
                else if (CameraButtonCell.isInstanceOf(holder)) {
                    ViewHolder_CameraDetails.ViewHolder_CameraButtonCell cell = (ViewHolder_CameraDetails.ViewHolder_CameraButtonCell)holder;
                    // The button cell's entry is a Button, which extends Action, so this cast
                    // holds for every entry mapped to CameraButtonCell.
                    final CCAdapter_CameraDetails_DataObject_Action action = (CCAdapter_CameraDetails_DataObject_Action)dataObject;
                    cell.button.setText(action.action);
                    cell.button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            adapter.controlModel.invokeActionsRequestedListeners(action.actions, null);
                        }
                    });
                    // Applies the shared border color and corner radius to the button. The two
                    // zero arguments are passed as they stand.
                    CCView.skin(cell.button, CCView.BorderColor(), CCView.CornerRadius(), 0, 0);
                }else if (CameraDetailsTextCell.isInstanceOf(holder)) {
                    final CCAdapter_CameraDetails_DataObject_Field field = (CCAdapter_CameraDetails_DataObject_Field)dataObject;
                    // getCustomViewTypeAtPosition only returns the text cell for the "label" key,
                    // so this check repeats that condition. It also guarantees key is non-null
                    // before equals is called.
                    if (field.key.equals("label")) {
                        ViewHolder_CameraDetails.ViewHolder_CameraTextCell cell = (ViewHolder_CameraDetails.ViewHolder_CameraTextCell)holder;
                        cell.title.setText(field.defaultValue);
                        CCView.skin(cell.title);
                    }
                } else {
                    // Every remaining holder type is a field cell, so the entry is cast to the
                    // field class before the holder is narrowed further.
                    final CCAdapter_CameraDetails_DataObject_Field field = (CCAdapter_CameraDetails_DataObject_Field)dataObject;
                    if (CameraDetailsSelectorCell.isInstanceOf(holder)) {
                        ViewHolder_CameraDetails.ViewHolder_CameraDetailsSelectorCell cell = (ViewHolder_CameraDetails.ViewHolder_CameraDetailsSelectorCell)holder;
                        fieldLabel = cell.title;
                        cell.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The wrapper takes priority over the selectable flag. A field
                                // with neither one ignores taps.
                                if (field.wrapper != null) {
                                    adapter.controlModel.invokeModifyControlListSelected(field.wrapper);
                                } else if (field.selectable) {
                                    adapter.controlModel.invokeModifyControlListSelected(field.cameraField);
                                }
                            }
                        });
                    } else if (CameraDetailsSwitchCell.isInstanceOf(holder)) {
                        ViewHolder_CameraDetails.ViewHolder_CameraDetailsSwitchCell cell = (ViewHolder_CameraDetails.ViewHolder_CameraDetailsSwitchCell)holder;
                        fieldLabel = cell.title;
                        // The switch's initial state comes from the field's default value. Its
                        // wiring to the model is done inside initSwitch.
                        adapter.controlModel.initSwitch(cell.ccFieldSwitch, field.cameraField, field.defaultValue);
                    } else if (CameraDetailsSliderCell.isInstanceOf(holder)) {
                        ViewHolder_CameraDetails.ViewHolder_CameraDetailsSliderCell cell = (ViewHolder_CameraDetails.ViewHolder_CameraDetailsSliderCell)holder;
                        fieldLabel = cell.title;
                        adapter.controlModel.initSlider(cell.ccFieldSlider, field.cameraField, field.defaultValue);
                    }else if (CameraDetailsTextFieldCell.isInstanceOf(holder)) {

                        ViewHolder_CameraDetails.ViewHolder_CameraDetailsTextFieldCell cell = (ViewHolder_CameraDetails.ViewHolder_CameraDetailsTextFieldCell)holder;
                        CCView.skin(cell.value);
                        fieldLabel = cell.title;
                        // The text size is stored as a string and parsed here. A non-numeric value
                        // throws NumberFormatException, which the outer catch logs, and then
                        // initTextField is never reached for this row.
                        if (field.cameraField.getValueTextSize() != null) {

                            cell.value.setTextSize(Float.parseFloat(field.cameraField.getValueTextSize()));
                        }
                        if (field.cameraField.getInputEnabled() != null) {
                            // Boolean.parseBoolean yields true only for "true", ignoring case. Any
                            // other non-null text disables the input.
                            cell.value.setEnabled(Boolean.parseBoolean(field.cameraField.getInputEnabled()));
                        }
                        adapter.controlModel.initTextField(cell.value, field.cameraField, field.defaultValue, field.cameraField.getHint());
                    }else if (CameraDetailsTextFieldImmutableCell.isInstanceOf(holder)) {
                        ViewHolder_CameraDetails.ViewHolder_CameraDetailsImmutableTextFieldCell cell = (ViewHolder_CameraDetails.ViewHolder_CameraDetailsImmutableTextFieldCell)holder;
                        CCView.skin(cell.value);
                        cell.title.setText(field.title);
                        // The immutable field is only filled and disabled. Unlike the other
                        // fields, it is never passed to the control model and never gets a field
                        // label.
                        cell.value.setEnabled(false);
                        cell.value.setText(field.defaultValue);
                    }
                    else if (CameraDetailsPasswordFieldCell.isInstanceOf(holder)) {
                        ViewHolder_CameraDetails.ViewHolder_CameraDetailsPasswordFieldCell cell = (ViewHolder_CameraDetails.ViewHolder_CameraDetailsPasswordFieldCell)holder;
                        CCView.skin(cell.value);
                        fieldLabel = cell.title;
                        if (field.cameraField.getValueTextSize() != null) {

                            cell.value.setTextSize(Float.parseFloat(field.cameraField.getValueTextSize()));
                        }
                        if (field.cameraField.getInputEnabled() != null) {
                            cell.value.setEnabled(Boolean.parseBoolean(field.cameraField.getInputEnabled()));
                        }
                        // The password field starts with an empty string instead of the default
                        // value, so a stored value is never shown pre-filled.
                        adapter.controlModel.initTextField(cell.value, field.cameraField, "", field.cameraField.getHint());
                    }
                    // Passing true, together with the field's name and identifier, sets the label
                    // text. Attaching the camera field then links the label to it.
                    if (fieldLabel != null) {
                        fieldLabel.setFieldLabelText(field.cameraField.getName(), field.cameraField.getIdentifier(), true);
                        fieldLabel.setField(field.cameraField);
                    }
                }




            } catch (Exception ex) {
                CCAndroidLog.e(CCDataSourceSection_CameraDetails.class.getSimpleName(), "onBindItemViewHolder", ex);
            }

        }


        /**
         * Creates a fresh section that receives only the same adapter and title; the entries are
         * not passed along.
         */
        @Override
        public CCRecyclerViewAdapterSection makeCopy() {
            return new CCDataSourceSection_CameraDetails(this.weakReferenceAdapter.get(), this.title);
        }
    }


    /**
     * The single control model shared by every section's bound rows and listeners. It is set once
     * by the constructor.
     */
    public ModifyCameraControlModel controlModel = null;

    public CCAdapter_CameraDetails(RecyclerView recyclerView, ModifyCameraControlModel controlModel) {
        // Registers every view type this adapter can create, including the wireless, network,
        // delete-all, test-connection and reconfigure types that the lookup above never returns.
        super(recyclerView, CameraSectionCell, CameraActionCell, CameraDetailsSelectorCell, CameraDetailsSwitchCell, CameraDetailsSliderCell, CameraDetailsTextFieldCell, CameraDetailsPasswordFieldCell, CameraWirelessSettingsCell, CameraNetworkSettingsCell,
                CameraDeleteAllCell, CameraTestConnectionCell, CameraReconfigureCameraCell, CameraDeleteCameraCell, CameraDetailsTextCell, CameraButtonCell,CameraDetailsTextFieldImmutableCell);

        this.controlModel = controlModel;
    }

    /**
     * Base type for a list entry. Subclasses override getSection to choose which section title the
     * entry is grouped under.
     */
    static public class CCAdapter_CameraDetails_DataObject {
        /**
         * Checks the input in a fixed priority: section, then action, then key, then selectable.
         * Anything else becomes a field that carries the wrapper. For example, input built from a
         * camera field, a value and a wrapper has no section, action or key, and selectable is
         * false, so it reaches the last branch.
         */
        public static CCAdapter_CameraDetails_DataObject convert(FieldInfoForAdapter fieldInfoForAdapter) {
            CCAdapter_CameraDetails_DataObject dataObject;
            if ( fieldInfoForAdapter.cameraField != null) {

                // This debug log is written only for entries that carry a camera field.
                Log.d("fieldsection=>","=>"+ fieldInfoForAdapter.sectionName+"  "+fieldInfoForAdapter.cameraField.getName()+"  "+fieldInfoForAdapter.key);
            }

            if (fieldInfoForAdapter.section != null) {
                dataObject = new CCAdapter_CameraDetails_DataObject_Section(fieldInfoForAdapter.section);
            } else if (fieldInfoForAdapter.action != null) {
                // The button flag decides between the two action subclasses. Both keep the same
                // action text and actions list.
                if (fieldInfoForAdapter.button) {
                    dataObject = new CCAdapter_CameraDetails_DataObject_Button(fieldInfoForAdapter.action, fieldInfoForAdapter.actions);
                } else {
                    dataObject = new CCAdapter_CameraDetails_DataObject_Action(fieldInfoForAdapter.action, fieldInfoForAdapter.actions);
                }
            } else if (fieldInfoForAdapter.key != null) {
                dataObject = new CCAdapter_CameraDetails_DataObject_Field(fieldInfoForAdapter.key, fieldInfoForAdapter.sectionName, fieldInfoForAdapter.title, fieldInfoForAdapter.defaultValue);
            } else if (fieldInfoForAdapter.selectable) {
                dataObject = new CCAdapter_CameraDetails_DataObject_Field(fieldInfoForAdapter.cameraField, fieldInfoForAdapter.defaultValue, true);
            } else {
                dataObject = new CCAdapter_CameraDetails_DataObject_Field(fieldInfoForAdapter.cameraField, fieldInfoForAdapter.defaultValue, fieldInfoForAdapter.wrapper);
            }

            return dataObject;
        }

        /**
         * The default section is the localized SECTION_SETTINGS title, used whenever a subclass
         * has no title of its own.
         */
        public String getSection(Context context) { return context.getResources().getString(R.string.SECTION_SETTINGS); }
    }

    static public class CCAdapter_CameraDetails_DataObject_Section extends CCAdapter_CameraDetails_DataObject {
        public CCAdapter_CameraDetails_DataObject_Section(Section section) {
            super();
            this.section = section;
        }

        /**
         * Uses the Section's own section name when it is non-null and non-empty. Otherwise it
         * falls back to the base class's settings title.
         */
        @Override
        public String getSection(Context context) {
            String sectionString = this.section.getSection();

            if (sectionString != null && sectionString.length() > 0) {
                return sectionString;
            } else {
                return super.getSection(context);
            }
        }

        public Section section = null;
    }

    static public class CCAdapter_CameraDetails_DataObject_Field extends CCAdapter_CameraDetails_DataObject {
        public CCAdapter_CameraDetails_DataObject_Field(CameraField cameraField, String defaultValue, CCFieldListViewWrapper wrapper) {
            super();
            this.cameraField = cameraField;
            this.wrapper = wrapper;
            this.defaultValue = defaultValue;
        }

        public CCAdapter_CameraDetails_DataObject_Field(CameraField cameraField, String defaultValue, boolean selectable) {
            super();
            this.cameraField = cameraField;
            this.selectable = selectable;
            this.defaultValue = defaultValue;
        }

        public CCAdapter_CameraDetails_DataObject_Field(String key, String sectionName, String title, String defaultValue) {
            super();
            this.key = key;
            this.sectionName = sectionName;
            this.title = title;
            this.defaultValue = defaultValue;
        }

        /**
         * A camera field's own section wins, with the settings title as the fallback. A keyed
         * field returns its sectionName, which may be null. A field with neither returns null, and
         * the caller then substitutes its own default title.
         */
        @Override
        public String getSection(Context context) {
            if (cameraField != null) {
                String sectionString = this.cameraField.getSection();

                if (sectionString != null && sectionString.length() > 0) {
                    return sectionString;
                } else {
                    return super.getSection(context);
                }
            } else if (key != null) {
                return this.sectionName;
            } else {
                return null;
            }
        }

        public CameraField cameraField = null;
        public CCFieldListViewWrapper wrapper = null;
        public boolean selectable = false;
        public String key = null;
        public String title = null;
        public String sectionName = null;
        public String defaultValue = null;
    }

    static public class CCAdapter_CameraDetails_DataObject_Action extends CCAdapter_CameraDetails_DataObject {
        public CCAdapter_CameraDetails_DataObject_Action(String action, ArrayList<String> actions) {
            super();
            this.action = action;
            this.actions = actions;
        }

        /**
         * The delete-camera action, matched by its localized label, goes to the buttons section.
         * Every other action goes to the operations section.
         */
        @Override
        public String getSection(Context context) {
            Log.e("action===>",""+action);
            boolean delFlag= action.equals(context.getResources().getString(R.string.label_camera_delete_camera));
            return !delFlag?context.getResources().getString(R.string.SECTION_OPERATIONS):context.getResources().getString(R.string.SECTION_BUTTONS);
        }



        public String action = null;
        public ArrayList<String> actions = null;
    }

    static public class CCAdapter_CameraDetails_DataObject_Button extends CCAdapter_CameraDetails_DataObject_Action {
        public CCAdapter_CameraDetails_DataObject_Button(String action, ArrayList<String> actions) {
            super(action, actions);
        }

        /**
         * Buttons always land in the buttons section, whatever their action text.
         */
        @Override
        public String getSection(Context context) {
            return context.getResources().getString(R.string.SECTION_BUTTONS);
        }
    }

    /**
     * Input record for one list entry. Each constructor fills one group of fields, and convert
     * tests those groups in priority order to choose the entry's class.
     */
    static public class FieldInfoForAdapter {
        public FieldInfoForAdapter(CameraField cameraField, String defaultValue, CCFieldListViewWrapper wrapper, boolean requirementsMet) {
            super();
            this.cameraField = cameraField;
            this.defaultValue = defaultValue;
            this.wrapper = wrapper;
            this.requirementsMet = requirementsMet;
        }

        public FieldInfoForAdapter(CameraField cameraField, String defaultValue, boolean selectable, boolean requirementsMet) {
            super();
            this.cameraField = cameraField;
            this.defaultValue = defaultValue;
            this.selectable = selectable;
            this.requirementsMet = requirementsMet;
        }

        public FieldInfoForAdapter(Section section) {
            super();
            this.section = section;
        }

        public FieldInfoForAdapter(String action, ArrayList<String> actions, boolean button) {
            super();
            this.action = action;
            this.actions = actions;
            this.button = button;
        }

        public FieldInfoForAdapter(String key, String sectionName, String title, String defaultValue) {
            super();
            this.key = key;
            this.sectionName = sectionName;
            this.title = title;
            this.defaultValue = defaultValue;
        }

        public String action = null;
        public ArrayList<String> actions = null;
        public Section section = null;
        public CameraField cameraField = null;
        public String defaultValue = null;
        public CCFieldListViewWrapper wrapper = null;
        public boolean selectable = false;
        public boolean requirementsMet = false;
        public boolean button = false;
        public String key = null;
        public String title = null;
        public String sectionName = null;
    }

    /**
     * Converts each input, asks the new object for its section title, and adds it to the section
     * returned by getSectionWithId. With isDeviceSettings false, the lookup ignores titles, so
     * every entry joins the first section, which is created with a null title.
     */
    public CCAdapterSections createSectionsFromSupportedEditSettings(List<FieldInfoForAdapter> fieldsForAdapter,boolean isDeviceSettings) {
        CCAdapterSections sections = new CCAdapterSections();

        for (FieldInfoForAdapter fieldInfoForAdapter : fieldsForAdapter) {
            CCAdapter_CameraDetails_DataObject dataObject = CCAdapter_CameraDetails_DataObject.convert(fieldInfoForAdapter);

            String sectionTitle = dataObject.getSection(getContext());
            Log.e("sectionData1=>",sectionTitle+isDeviceSettings);
            // A null title is replaced by this literal, so titles are never null when sections are
            // matched by title.
            if (sectionTitle == null) {
                sectionTitle = "section_settings";
            }

            CCDataSourceSection_CameraDetails section = this.getSectionWithId(sectionTitle, sections, isDeviceSettings);
            section.addEntry(dataObject);

        }


        // Only device settings are reordered. Otherwise sections keep the order in which their
        // first entry appeared.
        return isDeviceSettings?sortSections(sections):sections;
    }

    /**
     * The fixed display order of section titles, as eleven localized strings. The list is rebuilt
     * from resources on every call.
     */
    private List<String> sectionTypes() {
        List<String> sections = new ArrayList<String>();
        sections.add(Model.getInstance().getContext().getResources().getString(R.string.SECTION_INFORMATION));
        sections.add(Model.getInstance().getContext().getResources().getString(R.string.SECTION_DETAILS));
        sections.add(Model.getInstance().getContext().getResources().getString(R.string.SECTION_SETTINGS));
        sections.add(Model.getInstance().getContext().getResources().getString(R.string.SECTION_EVENT_TRIGGERS));
        sections.add(Model.getInstance().getContext().getResources().getString(R.string.SECTION_EDGE_STORAGE));
        sections.add(Model.getInstance().getContext().getResources().getString(R.string.SECTION_NOTIFICATIONS));
        sections.add(Model.getInstance().getContext().getResources().getString(R.string.SECTION_NETWORK));
        sections.add(Model.getInstance().getContext().getResources().getString(R.string.SECTION_WIRELESS));
        sections.add(Model.getInstance().getContext().getResources().getString(R.string.SECTION_OPERATIONS));
        sections.add(Model.getInstance().getContext().getResources().getString(R.string.SECTION_ADDONS));
        sections.add(Model.getInstance().getContext().getResources().getString(R.string.SECTION_BUTTONS));
        return sections;
    }

    /**
     * Builds a new list by walking the fixed order and, for each title, taking the first container
     * whose section has that title. A section whose title is not in the fixed list, such as the
     * "section_settings" fallback unless it equals a localized title, is left out of the result.
     */
    private CCAdapterSections sortSections(CCAdapterSections sections) {
        CCAdapterSections sortedSections = new CCAdapterSections();

        for (String sectionId : this.sectionTypes()) {
            for (CCAdapterSection adapterSection : sections) {
                if (adapterSection instanceof CCRecyclerViewAdapter.CCAdapterSectionRecyclerContainer) {
                    CCDataSourceSection_CameraDetails dataSourceSection = (CCDataSourceSection_CameraDetails)((CCRecyclerViewAdapter.CCAdapterSectionRecyclerContainer)adapterSection).getSection();

                    // The cast assumes every container wraps a camera details section, which holds
                    // for sections built by getSectionWithId.
                    if (dataSourceSection.title.equals(sectionId)) {
                        sortedSections.add(adapterSection);
                        // Only the first section with a given title is taken. getSectionWithId
                        // creates at most one section per title, so no others are expected.
                        break;
                    }
                }
            }
        }

        return sortedSections;
    }

    // Returns the section titled sectionConfig (or the first section when not filtering), creating it if missing.
    private CCDataSourceSection_CameraDetails getSectionWithId(String sectionConfig, CCAdapterSections sections, boolean filter) {
        CCDataSourceSection_CameraDetails section = null;

        for (CCAdapterSection adapterSection : sections) {
            // Entries that are not containers, or that wrap some other section type, are skipped
            // rather than matched.
            if (!(adapterSection instanceof CCAdapterSectionRecyclerContainer)) {
                continue;
            }
            CCAdapterSectionRecyclerContainer sectionContainer = (CCAdapterSectionRecyclerContainer)adapterSection;
            if (!(sectionContainer.getSection() instanceof CCDataSourceSection_CameraDetails)) {
                continue;
            }
            CCDataSourceSection_CameraDetails dataSourceSection = (CCDataSourceSection_CameraDetails)sectionContainer.getSection();
                Log.e("sectionTitle1=>",filter+"=>>"+dataSourceSection.title+"=>"+sectionConfig+"");
            // Without filtering, the first camera details section is returned whatever its title.
            // This is how the unsorted path collects everything into one section.
            if (!filter || dataSourceSection.title.equals(sectionConfig)) {
                section = dataSourceSection;
                break;
            }
        }

        if (section == null) {
            // A section created without filtering gets a null title. Sorting is never applied on
            // that path.
            String title = filter ? sectionConfig : null;
            section = new CCDataSourceSection_CameraDetails(this, title);
            CCAdapterSectionRecyclerContainer sectionContainer = new CCAdapterSectionRecyclerContainer(section);
            // The new container is appended to the caller's list, so the next lookup with the same
            // title finds it instead of creating another.
            sections.add(sectionContainer);
        }

        return section;
    }

    /**
     * Scans the wrappers collected from the current sections and returns the first one whose name
     * equals the argument, or null if none matches.
     */
    public CCFieldListViewWrapper getWrapperWithName(String name) {
        CCFieldListViewWrapper wrapper = null;

        List<CCFieldListViewWrapper> wrappers = this.getAllWrappers();
        for (CCFieldListViewWrapper w : wrappers) {
            if (w.getName().equals(name)) {
                wrapper = w;
                break;
            }
        }

        return wrapper;
    }

    /**
     * Walks the sections currently held by the adapter, not a list passed in, and gathers field
     * wrappers in first-seen order. Duplicates are skipped through List.contains, which compares
     * with equals.
     */
    private List<CCFieldListViewWrapper> getAllWrappers() {
        ArrayList<CCFieldListViewWrapper> wrappers = new ArrayList<CCFieldListViewWrapper>();

        for (int sectionId = 0; sectionId < this.getSectionCount(); sectionId++) {
            CCAdapterSection adapterSection = this.sectionAtIndex(sectionId);
            if (adapterSection != null) {
                // Every non-null section is cast to a container here. This matches how
                // getSectionWithId builds sections, and a section of any other kind would make the
                // cast throw.
                CCAdapterSectionRecyclerContainer sectionContainer = (CCAdapterSectionRecyclerContainer)adapterSection;
                for (int itemId = 0; itemId < sectionContainer.objectCount(); itemId++) {
                    Object object = sectionContainer.get(itemId);
                    if (object instanceof CCAdapter_CameraDetails_DataObject_Field) {
                        CCAdapter_CameraDetails_DataObject_Field field = (CCAdapter_CameraDetails_DataObject_Field)object;
                        if (field.wrapper != null && wrappers.contains(field.wrapper) == false) {
                            wrappers.add(field.wrapper);
                        }
                    }
                }
            }
        }

        return wrappers;
    }

}
