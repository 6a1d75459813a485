/*
 * Shows the user's NAS devices in a string selector and lets the user add one through a five-field
 * edit dialog: name, host, share, username and password. The add menu item and the fragment's
 * empty-list button both open showNasEditDialog. That dialog's right button passes the extracted
 * fields to processAddNasWithValues. If any check fails, the fields are tinted and the dialog
 * reopens; otherwise the values become a JSON object sent through NasDeviceViewModel.addNasDevice.
 * onCreate attaches NasListSettingsFragment, which binds its list to this activity's adapter and
 * pushes list changes back through updateAdapter.
 */
package com.fenvotor.android.controller.activity.settings;

import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.fenvotor.android.controller.activity.StringSelectorActivity;
import com.fenvotor.android.controller.activity.adapter.StringSelectorArrayAdapter;
import com.fenvotor.android.controller.activity.util.UtilsMethod;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.data.nas.NasDeviceViewModel;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.utilities.CCUtils;
import com.fenvotor.android.view.CCButton;
import com.fenvotor.android.view.CCEditTextArrayView;
import com.fenvotor.android.view.EditTextArrayObject;
import com.fenvotor.android.view.EditTextArrayObjectList;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NasListSettingsActivity extends StringSelectorActivity {
    /**
     * Installed as the selector listener in onCreate. Clicks and long clicks on entries do nothing
     * here, because the fragment registers its own item handlers on the list view.
     */
    public class NasItemSelectListener implements StringSelectorActivity.StringSelectorListener {
        @Override
        public Integer getStringSelectorOptionsMenu(StringSelectorActivity sender) {
            // Supplies the menu resource that holds the add action handled in
            // onStringSelectorMenuButtonClick.
            return R.menu.add_nas_menu;
        }

        @Override
        public void onStringSelectorClick(String stringValue, int selectedIndex, String selectedText,
                boolean toggleSelectionOccurred) {
        }

        @Override
        public void onStringSelectorLongClick(StringSelectorActivity sender, String stringValue, int selectedIndex,
                String selectedText) {
        }

        @Override
        public void onStringSelectorMenuButtonClick(StringSelectorActivity sender, int buttonId) {
            if (buttonId == R.id.action_add_nas) {
                // Starts from an empty list, so showNasEditDialog creates all five fields blank.
                showNasEditDialog(sender, new EditTextArrayObjectList());
            }
        }

        @Override
        public void prepareMenuitems(@NonNull Context context, @NonNull Resources res,
                @NonNull Menu menu) {
            // Styles the add item with an icon-glyph string and an image-name string resource,
            // using the activity's own context and resources.
            CCUtils.INSTANCE.prepareMenuItem(getBaseContext(), getResources(), menu, R.id.action_add_nas,
                    com.fenvotor.android.lib.R.string.ADD_MENU_ICON_FA,
                    R.string.APP_MENU_ADD_CAMERA_IMAGE_NAME);
        }
    }

    /**
     * Reached only when processAddNasWithValues finds no errors. Copies the five field texts into
     * JSON under the keys name, host, share, username and password, then submits them. Non-success
     * codes go to the shared Model's processApiResponse; success needs no action here.
     */
    private void addNasDeviceWithEditTextArrayObjectList(EditTextArrayObjectList NasDeviceList) {
        JSONObject nasDeviceObject = new JSONObject();

        try {
            nasDeviceObject.put("name",
                    NasDeviceList.getObjectWithTag("name").getTextValue());
            nasDeviceObject.put("host",
                    NasDeviceList.getObjectWithTag("host").getTextValue());
            nasDeviceObject.put("share",
                    NasDeviceList.getObjectWithTag("share").getTextValue());
            nasDeviceObject.put("username",
                    NasDeviceList.getObjectWithTag("username").getTextValue());
            nasDeviceObject.put("password",
                    NasDeviceList.getObjectWithTag("password").getTextValue());
            // log a copy without the password
            JSONObject loggedObject = new JSONObject(nasDeviceObject.toString());
            // The copy comes from reparsing the serialized string, so removing the key here leaves
            // nasDeviceObject, which is the object actually sent, still holding the password.
            loggedObject.remove("password");
            Log.e("addingNas=>", loggedObject.toString());
            Model appModel = Model.getInstance();
            // A new view model is built for each request from the shared Model's user and camera
            // models.
            NasDeviceViewModel viewModel = new NasDeviceViewModel(appModel.getUserModel(), appModel.getCameraModel());
            viewModel.addNasDevice(nasDeviceObject, new UtilsMethod.ApiResponseCode() {
                @Override
                public void apiResponse(@NonNull ResponseCode code) {
                    if (code != ResponseCode.SUCCESS) {
                        Model.getInstance().processApiResponse(code);
                    }
                }
            });

        } catch (JSONException e) {
            // On a JSONException nothing is sent, and the user gets no notice beyond the printed
            // stack trace.
            e.printStackTrace();
        }
    }

    /**
     * Exposes the inherited adapter so NasListSettingsFragment can bind its ListView to the same
     * data that updateAdapter replaces.
     */
    public StringSelectorArrayAdapter getAdapter() {
        return adapter;
    }

    /**
     * Static entry point used by the dialog's submit button; it forwards to the instance's private
     * validation.
     */
    public static void submitNasFromDialog(final NasListSettingsActivity p, StringSelectorActivity stringSelectorActivity,
            EditTextArrayObjectList values) {
        p.processAddNasWithValues(stringSelectorActivity, values);
    }

    private void processAddNasWithValues(StringSelectorActivity stringSelectorActivity, EditTextArrayObjectList values)
    {
        String nasName;
        String hostName;
        String sheareName;
        String UserName;
        String Password;
        boolean hasError = false;

        // Opaque white is applied to every field before the checks. A field left red by an earlier
        // attempt therefore clears once it is corrected.
        int defaultBackgroundColor = Color.argb(255, 255,255,255);
        // Red at alpha 76 of 255, about 30 percent opacity, which tints the field rather than
        // hiding its text.
        int errorBackgroundColor = Color.argb(76, 200,0,0);

        nasName = values.getObjectWithTag("name").getTextValue();
        hostName = values.getObjectWithTag("host").getTextValue();
        sheareName = values.getObjectWithTag("share").getTextValue();
        UserName = values.getObjectWithTag("username").getTextValue();
        Password = values.getObjectWithTag("password").getTextValue();

        // reset to defaults
        values.setColor(defaultBackgroundColor);

        // Check for obviously invalid items
        if ((nasName == null) || (nasName.length() < 1)){
            values.getObjectWithTag("name").setBackgroundColorId(errorBackgroundColor);
            hasError = true;
        }

        String ipv4Pattern = "^[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}$";
        // check if entered IP Address is invalid or not
        if (((hostName == null) || (hostName.length() < 4))
                || (CCUtils.INSTANCE.matchStringWithRegex(hostName, ipv4Pattern) == null)) {
            values.getObjectWithTag("host").setBackgroundColorId(errorBackgroundColor);
            hasError = true;
        }

        // check if entered Share Name is invalid or not
        if ((sheareName == null) || (sheareName.length() < 1)){
            values.getObjectWithTag("share").setBackgroundColorId(errorBackgroundColor);
            hasError = true;
        }

        // check if entered UserName is invalid or not
        if ((UserName == null) || (UserName.length() < 4)){
            values.getObjectWithTag("username").setBackgroundColorId(errorBackgroundColor);
            hasError = true;
        }

        // check if entered Password is invalid or not
        if ((Password == null) || (Password.length() < 1)){
            values.getObjectWithTag("password").setBackgroundColorId(errorBackgroundColor);
            hasError = true;
        }

        // On error the same list, now holding tinted fields and the user's text, goes back to
        // showNasEditDialog. That method reuses objects by tag, so the user's input is kept.
        if (hasError) {
            // update the edit dialog
            showNasEditDialog(stringSelectorActivity, values);
        } else {
            addNasDeviceWithEditTextArrayObjectList(values);
        }
    }


    /**
     * Builds the dialog's fields in a fixed order: name, host, share, username, password. Each
     * field reuses the object with that tag from values when present, and otherwise gets a blank
     * one with a label. The left button only closes the dialog. The right button closes it and
     * submits the extracted values.
     */
    public void showNasEditDialog(StringSelectorActivity stringSelectorActivity, EditTextArrayObjectList values)
    {
        EditTextArrayObjectList displayValues = new EditTextArrayObjectList();

        // Fully transparent (alpha 0), used only for newly created fields.
        int defaultBackgroundColor = Color.argb(0, 0,0,0);
        EditTextArrayObject tmpItem;

        tmpItem = values.getObjectWithTag("name");
        if (tmpItem == null) tmpItem = new EditTextArrayObject("Nas Name", "", "name", defaultBackgroundColor);
        displayValues.add(tmpItem);

        tmpItem = values.getObjectWithTag("host");
        if (tmpItem == null) tmpItem = new EditTextArrayObject("Nas IP Address", "", "host", defaultBackgroundColor);
        displayValues.add(tmpItem);

        tmpItem = values.getObjectWithTag("share");
        if (tmpItem == null) tmpItem = new EditTextArrayObject("Share Name", "", "share", defaultBackgroundColor);
        displayValues.add(tmpItem);

        tmpItem = values.getObjectWithTag("username");
        if (tmpItem == null) tmpItem = new EditTextArrayObject("Nas User", "", "username", defaultBackgroundColor);
        displayValues.add(tmpItem);

        tmpItem = values.getObjectWithTag("password");
        if (tmpItem == null) tmpItem = new EditTextArrayObject("Password", "", "password", defaultBackgroundColor);
        displayValues.add(tmpItem);

        Context context = this;
        final NasListSettingsActivity p = this;
        Button leftButton = new CCButton(context);
        Button rightButton = new CCButton(context);
        // Both buttons are created before the view is shown and wired afterwards, because their
        // listeners need the returned editView.
        final CCEditTextArrayView editView =
                CCEditTextArrayView.Companion.show(this, displayValues, leftButton, rightButton);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                editView.hide();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The dismiss callback only logs. Submission runs right after the hide call, not
                // when the dismissal completes.
                editView.hide(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Log.e("calling=>","calling ");
                    }
                });
                // Collect the new values from the edit view and put them into an EditTextArrayObjectList
                NasListSettingsActivity.submitNasFromDialog(p, stringSelectorActivity,
                        editView.extractEditTextArrayObjects());
            }
        });
    }

    /**
     * Sets up the selector for NAS entries, attaches the list fragment and enables the back arrow.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // clear the adapter selections and keep the selector open after a selection
        adapter.clearSelections();
        closeOnSelect = false;

        // Replaces the selector listener with the NAS handler, which supplies the add menu and its
        // action.
        listener = new NasItemSelectListener();

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Finds a fragment already in the content container, such as one restored after
        // recreation.
        NasListSettingsFragment fragment =
                (NasListSettingsFragment) fragmentManager.findFragmentById(android.R.id.content);
        if (fragment == null)
        {
            fragment = NasListSettingsFragment.newInstance();
        }
        // The fragment is added only on first creation. On recreation the fragment manager
        // restores it, so adding it again would stack a second copy.
        if ((savedInstanceState == null) && (fragment != null))
        {
            // Add the fragment
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
        // Asks Android to allow the '<' graphic instead of the Android logo.
        android.app.ActionBar actionbar = getActionBar();
        // getActionBar returns null when the theme has no platform action bar.
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_24);
        }
    }

    /**
     * Replaces the whole adapter contents and redraws the list. The fragment calls this on each
     * list update, and an empty list then shows its empty-state layout.
     */
    public void updateAdapter(ArrayList<String> updatedList) {
        adapter.clear();
        adapter.addAll(updatedList);
        adapter.notifyDataSetChanged();
    }
}
