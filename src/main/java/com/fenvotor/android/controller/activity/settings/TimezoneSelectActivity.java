package com.fenvotor.android.controller.activity.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.controller.activity.MainAppTemplateActivity;
import com.fenvotor.android.controller.activity.adapter.StringArrayAdapter;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.user.CCTimezone;
import com.fenvotor.android.model.user.UserModel;
import com.fenvotor.android.utilities.CCUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user model's timezone names. A tap returns the chosen timezone's value to the caller
 * as a RESULT_OK extra.
 */
public class TimezoneSelectActivity extends MainAppTemplateActivity {

    /* **************************************************************************************************
     * static members
     * **************************************************************************************************/
    public static final String          TAG = "TimezoneSelectActivity";

    /* **************************************************************************************************
     * member variables
     * **************************************************************************************************/
    public UserModel                    userModel=null;
    public ListView                     timezoneList=null;
    public List<CCTimezone>             timezones=null;
    public ArrayList<String>            timezoneStrings=null;

    public StringArrayAdapter           adapter=null;

    public boolean                      isCreated=false;

    /**
     * Lets the inner click listener call this activity's onBackPressed.
     */
    public TimezoneSelectActivity       self=this;

    /* **************************************************************************************************
     * inner classes
     * **************************************************************************************************/
    public class ItemClickListener implements AdapterView.OnItemClickListener {

        // =============================================================================================
        // Name: onItemClick
        // Desc: return the value of the clicked timezone to the caller and go back
        // =============================================================================================
        @Override
        public void onItemClick(AdapterView<?> l, View v, int position, long id) {

            Intent i = new Intent();
            // Position indexes timezones directly. This holds because timezoneStrings is built
            // from that same list, one name per entry, in order.
            i.putExtra(getResources().getString(R.string.key_timezone_value), timezones.get(position).value);
            setResult(Activity.RESULT_OK, i);
            // The result is set before going back, so the caller receives it along with the
            // closing transition.
            self.onBackPressed();
        }
    }

    /* **************************************************************************************************
     * Public methods
     * **************************************************************************************************/

    // =============================================================================================
    // Name: onCreate
    // Desc: Set up the timezone list
    // =============================================================================================
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        CCAndroidLog.d(this, TAG, "onCreate");

        super.onCreate(savedInstanceState);
        isCreated = true;

        // setup the action bar
        ActionBar actionBar = getActionBar();
        if(actionBar!=null) {
            // enable the back button in the action bar
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_24);
        }

        // Set content view
        setContentView(R.layout.layout_basic_list_view);

        // get a model
        Model model= Model.getInstance();
        // Returning here leaves the content view set but with an empty list and no click handling.
        if(model==null)
        {
            CCAndroidLog.d(this, TAG, "Null model");
            isCreated=false;
            return;
        }

        // get the user model
        if((userModel=model.getUserModel())==null)
        {
            CCAndroidLog.d(this, TAG, "Null user model");
            isCreated=false;
            return;
        }

        // if we aren't created properly, return
        if(isCreated==false)
            return;

        // get the list of timezones and load it into strings
        if((timezones=userModel.getTimezones())!=null) {
            // Names are added in list order, so a row position is also an index into timezones.
            timezoneStrings = new ArrayList<String>();
            for (CCTimezone tz : timezones)
                timezoneStrings.add(tz.name);
            adapter= new StringArrayAdapter(this, timezoneStrings, false);
        }

        // get the timezone list view
        timezoneList=(ListView) findViewById(R.id.basic_list_view);
        // When the user model has no timezones, the adapter stays null. The list is then left
        // empty with no item click listener.
        if(adapter!=null) {
            timezoneList.setAdapter(adapter);
            // The click listener is attached in a posted runnable, so taps register only after
            // that message runs.
            timezoneList.post(new Runnable() {
                public void run() {
                    timezoneList.setOnItemClickListener(new ItemClickListener());
                }
            });
        }

        // set the title
        this.setTitle(" " + getResources().getString(R.string.label_user_settings_select_timezone));

    }

    // =============================================================================================
    // Name: onCreateOptionsMenu
    // Desc: Create the options menu with the close item
    // =============================================================================================
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        CCAndroidLog.d(this, TAG, "onCreateOptionsMenu");

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.close_activity_menu, menu);

        CCUtils.INSTANCE.prepareMenuItem(this, getResources(), menu, R.id.action_close, R.string.CLOSE_VIEW_FA_ICON, R.string.MENU_CLOSE_IMAGE_NAME);

        return super.onCreateOptionsMenu(menu);
    }

    // =============================================================================================
    // Name: onOptionsItemSelected
    // Desc: handle menu item selections
    // =============================================================================================
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent intent;

        CCAndroidLog.d(this, TAG, "onOptionsItemSelected");

        // The superclass result is ignored. This method returns true for every item, including
        // ones it does not handle.
        super.onOptionsItemSelected(item);

        // Handle item selection
        int itemId = item.getItemId();

        // if the menu item selected was close, return to the settings screen
        if (itemId == R.id.action_close) {
            // CLEAR_TOP with SINGLE_TOP brings the existing settings screen forward instead of
            // stacking a new one. No result is set, so the caller does not get RESULT_OK.
            intent = new Intent(this, SettingsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            // go through to back pressed
            this.onBackPressed();
        } else if (itemId == android.R.id.home) {
            // The action bar arrow behaves exactly like the back button, including the transition.
            this.onBackPressed();
        }
        return true;
    }

    // =============================================================================================
    // Name: onBackPressed
    // Desc: Go back to settings activity with the activity transition
    // =============================================================================================
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This is set after super.onBackPressed so it replaces the default animation for this
        // finish.
        overridePendingTransition(R.anim.fadein, R.anim.push_down_out);
    }

    // =============================================================================================
    // Name: onPause, onResume
    // =============================================================================================
    @Override
    public void onPause() {
        CCAndroidLog.d(this, TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        CCAndroidLog.d(this, TAG, "onResume");
        super.onResume();

    }

}
