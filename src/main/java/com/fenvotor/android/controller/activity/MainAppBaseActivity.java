/*
 * Builds the shared base screen for the app's main sections: a left navigation drawer, a custom
 * action bar with a menu button and an upgrade badge, and logout handling. Each subclass names its
 * own menu entry through getSideMenuCellType, which this class uses to highlight that entry, title
 * the action bar and skip navigation when the user taps the screen already shown. The drawer's
 * entries are rebuilt from scratch by refreshDrawerItems on create, on resume and whenever a data
 * kind in the model finishes loading for the first time, so entries become enabled as user,
 * camera, schedule and add-camera data arrive. Model and upgrade-center listeners are registered
 * in onResume and removed in onPause, and the drawer adapter only exists between those calls,
 * which is why listener callbacks check it for null.
 */
package com.fenvotor.android.controller.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.fenvotor.android.Managers.Camera.upgrade_center_manager.UpgradeCenterManager;
import com.fenvotor.android.Managers.Camera.upgrade_center_manager.item.UpgradeCenterItem;
import com.fenvotor.android.controller.activity.about.AboutActivity;
import com.fenvotor.android.controller.activity.adapter.MainAppDrawerAdapter;
import com.fenvotor.android.controller.activity.camera.AddCameraStepOneActivity;
import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.controller.activity.eventexplorer.EventExplorerActivity;
import com.fenvotor.android.controller.activity.schedule.SchedulesActivity;
import com.fenvotor.android.controller.activity.settings.NasListSettingsActivity;
import com.fenvotor.android.controller.activity.settings.SettingsActivity;
import com.fenvotor.android.controller.activity.upgrade_center.UpgradeCenterActivity;
import com.fenvotor.android.controller.activity.util.UtilsMethod;
import com.fenvotor.android.controller.activity.welcome.LoginActivity;
import com.fenvotor.android.controller.activity.welcome.WelcomeActivity;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Enums;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.reseller.ResellerInfoModel;
import com.fenvotor.android.model.user.UserModel;
import com.fenvotor.android.utilities.CCUtils;
import com.fenvotor.android.view.CCView;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.ArrayList;

public abstract class MainAppBaseActivity extends MainAppTemplateActivity
        implements Model.RefreshListener, UserModel.UserModelUpdateListener, UserModel.UserModelErrorListener, UpgradeCenterManager.UpgradeCenterListener {

    /**
     * Static entry point that forwards to the private logout, which runs the model's logout with
     * showMessage false.
     */
    public static void performLogout(MainAppBaseActivity mainAppBaseActivity) {
        mainAppBaseActivity.logout();
    }
    //=============================================================================================
	// t y p e s
	//=============================================================================================
    
	// SideMenuCellType 
	public enum SideMenuCellType {
		/**
		 * Every kind of row the drawer can show; Spacer and HorizontalRule carry no title or icon
		 * and only lay out the list.
		 */
		SideMenuCellType_Spacer, 
		SideMenuCellType_HorizontalRule, 
		SideMenuCellType_Cameras, 
		SideMenuCellType_Event_Explorer, 
		SideMenuCellType_Schedules, 
		SideMenuCellType_Settings, 
		SideMenuCellType_About,
		SideMenuCellType_EdgeStorage,
		SideMenuCellType_Refresh, 
		SideMenuCellType_AddCamera, 
		SideMenuCellType_Signout, 
		SideMenuCellType_GlobalMotionDetection,
		SideMenuCellType_UpgradeCenter,
	}

	// SideMenuItem 
	public class MainAppSideMenuItem {
		/**
		 * faIcon holds an icon-font name and imageId a drawable id; useFA tells the adapter which
		 * of the two to draw, and both are null for Spacer and HorizontalRule rows.
		 */
		public SideMenuCellType type;
		public String title;
		public String faIcon;
		public Integer imageId;
		public boolean useFA;
		
		public MainAppSideMenuItem(SideMenuCellType type, String title, String faIcon, Integer imageId, boolean useFA) {
			this.type = type;
			this.title = title;
			this.useFA = useFA;
			this.faIcon = faIcon;
			this.imageId = imageId;
		}
	}

	// MainAppSideMenuItemList 
	public class MainAppSideMenuItemList extends ArrayList<MainAppSideMenuItem> {
 
		//~~~~~~
		// c o n s t r u c t o r  :
        //   ^    ^    ^    ^    ^
		//~~~~~~
		public MainAppSideMenuItemList (boolean useFA) {			
			// Inner class, so getResources resolves against the enclosing activity. Rows are added
			// in display order, and the optional EdgeStorage and UpgradeCenter rows shift the
			// indexes of everything after them: without edge storage the HorizontalRule sits at
			// index 5 and Refresh at 6, with it they sit at 6 and 7. Code elsewhere therefore
			// finds rows through getPositionForType instead of fixed indexes.
			this.add(new MainAppSideMenuItem(SideMenuCellType.SideMenuCellType_Cameras, 				getResources().getString(R.string.title_cameras),			getResources().getString(R.string.APP_MENU_CAMERAS_FA_ICON),			Integer.valueOf(CCUtils.INSTANCE.getImageIdFromDrawableName(Model.getInstance().getContext(), getResources(), getResources().getString(R.string.APP_MENU_CAMERAS_IMAGE_NAME))),			useFA));
			this.add(new MainAppSideMenuItem(SideMenuCellType.SideMenuCellType_Event_Explorer, 		getResources().getString(R.string.title_event_explorer),	getResources().getString(R.string.APP_MENU_EVENT_FA_ICON),				Integer.valueOf(CCUtils.INSTANCE.getImageIdFromDrawableName(Model.getInstance().getContext(), getResources(), getResources().getString(R.string.APP_MENU_EVENT_IMAGE_NAME))),				useFA));
			this.add(new MainAppSideMenuItem(SideMenuCellType.SideMenuCellType_Schedules, 			getResources().getString(R.string.title_schedules), 		getResources().getString(R.string.APP_MENU_SCHEDULES_FA_ICON),			Integer.valueOf(CCUtils.INSTANCE.getImageIdFromDrawableName(Model.getInstance().getContext(), getResources(), getResources().getString(R.string.APP_MENU_SCHEDULES_IMAGE_NAME))),			useFA));
			this.add(new MainAppSideMenuItem(SideMenuCellType.SideMenuCellType_Settings, 			getResources().getString(R.string.title_settings),			getResources().getString(R.string.APP_MENU_SETTINGS_FA_ICON),			Integer.valueOf(CCUtils.INSTANCE.getImageIdFromDrawableName(Model.getInstance().getContext(), getResources(), getResources().getString(R.string.APP_MENU_SETTINGS_IMAGE_NAME))),			useFA));
			this.add(new MainAppSideMenuItem(SideMenuCellType.SideMenuCellType_About, 				getResources().getString(R.string.title_about),				getResources().getString(R.string.APP_MENU_ABOUT_FA_ICON),				Integer.valueOf(CCUtils.INSTANCE.getImageIdFromDrawableName(Model.getInstance().getContext(), getResources(), getResources().getString(R.string.APP_MENU_ABOUT_IMAGE_NAME))),				useFA));
			// EdgeStorage is listed only when the user's capability edge_storage_supported has the
			// value "1".
			if (Model.getInstance().getUserModel().getUser().isCapabilityMet("edge_storage_supported", "1")) {
				this.add(new MainAppSideMenuItem(SideMenuCellType.SideMenuCellType_EdgeStorage,		getResources().getString(R.string.title_edge_storage), 		getResources().getString(R.string.APP_MENU_EDGE_STORAGE_FA_ICON),		Integer.valueOf(CCUtils.INSTANCE.getImageIdFromDrawableName(Model.getInstance().getContext(), getResources(), getResources().getString(R.string.APP_MENU_EDGE_STORAGE_IMAGE_NAME))),	useFA));
			}
			
			this.add(new MainAppSideMenuItem(SideMenuCellType.SideMenuCellType_HorizontalRule, 		null,														null, 													null, 																															useFA));
			this.add(new MainAppSideMenuItem(SideMenuCellType.SideMenuCellType_Refresh, 				getResources().getString(R.string.action_refresh),			getResources().getString(R.string.APP_MENU_REFRESH_FA_ICON),			Integer.valueOf(CCUtils.INSTANCE.getImageIdFromDrawableName(Model.getInstance().getContext(), getResources(), getResources().getString(R.string.APP_MENU_REFRESH_IMAGE_NAME))),				useFA));
			this.add(new MainAppSideMenuItem(SideMenuCellType.SideMenuCellType_AddCamera, 			getResources().getString(R.string.action_add_camera),		getResources().getString(R.string.APP_MENU_ADD_CAMERA_FA_ICON),			Integer.valueOf(CCUtils.INSTANCE.getImageIdFromDrawableName(Model.getInstance().getContext(), getResources(), getResources().getString(R.string.APP_MENU_ADD_CAMERA_IMAGE_NAME))),			useFA));
			// UpgradeCenter is listed only while the upgrade-center manager reports itself
			// enabled, so its position can be null when looked up.
			if (UpgradeCenterManager.getInstance().isEnabled()) {
				this.add(new MainAppSideMenuItem(SideMenuCellType.SideMenuCellType_UpgradeCenter, 	getResources().getString(R.string.title_upgrade_center),	getResources().getString(R.string.APP_MENU_UPGRADE_CAMERAS_FA_ICON),	Integer.valueOf(CCUtils.INSTANCE.getImageIdFromDrawableName(Model.getInstance().getContext(), getResources(), getResources().getString(R.string.APP_MENU_UPGRADE_CAMERAS_IMAGE_NAME))),	useFA));
			}
			this.add(new MainAppSideMenuItem(SideMenuCellType.SideMenuCellType_Signout, 				getResources().getString(R.string.action_signout),			getResources().getString(R.string.APP_MENU_SIGN_OUT_FA_ICON),			Integer.valueOf(CCUtils.INSTANCE.getImageIdFromDrawableName(Model.getInstance().getContext(), getResources(), getResources().getString(R.string.APP_MENU_CAMERAS_IMAGE_NAME))),			useFA));
			this.add(new MainAppSideMenuItem(SideMenuCellType.SideMenuCellType_Spacer, 				null,														null, 													null, 																															useFA));
			this.add(new MainAppSideMenuItem(SideMenuCellType.SideMenuCellType_GlobalMotionDetection,getResources().getString(R.string.action_turn_cameras_off),getResources().getString(R.string.APP_MENU_GLOBAL_MOTION_FA_ICON),	Integer.valueOf(CCUtils.INSTANCE.getImageIdFromDrawableName(Model.getInstance().getContext(), getResources(), getResources().getString(R.string.APP_MENU_CAMERAS_IMAGE_NAME))),			useFA));
		}

		/**
		 * Linear scan returning the index of the first row with the given type, or null when that
		 * type was not added, for example EdgeStorage without the capability.
		 */
		public Integer getPositionForType(SideMenuCellType type) {
			for (int i = 0; i < this.size(); i++) {
				MainAppSideMenuItem item = this.get(i);
				if (item.type == type) return Integer.valueOf(i); 
			}
			return null;
		}
	}

    //=============================================================================================
	// c o n s t a n t s  :
    //   ^    ^    ^    ^    ^
	//=============================================================================================
	// You must match these items with the switch statements later in the file!
	public static final int PARENT_ACTIVITY_UNKNOWN 	= 0;
	/**
	 * Parent-screen ids sent to the add-camera screen under key_parent_activity_id;
	 * getParentActivityId produces every value here except TIMELINE.
	 */
	public static final int PARENT_ACTIVITY_CAMERAS 	= 1;
	public static final int PARENT_ACTIVITY_SCHEDULES 	= 2;
	public static final int PARENT_ACTIVITY_SETTINGS 	= 3;
	public static final int PARENT_ACTIVITY_ABOUT 		= 4;
	public static final int PARENT_ACTIVITY_TIMELINE 	= 5;
	public static final int PARENT_ACTIVITY_EDGE_STORAGE = 6;
    //=============================================================================================
	// v a r i a b l e s  :
    //   ^    ^    ^    ^    ^
	//=============================================================================================
	public Model model;
	/**
	 * drawerLayout and drawerList are looked up in onCreate, so they exist only after
	 * setContentView has run.
	 */
	public DrawerLayout drawerLayout;
	public ListView drawerList;
    public MainAppDrawerAdapter drawerAdapter;
    public MainAppSideMenuItemList sideMenuList;
	public ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Snapshots of whether each data kind has loaded, refreshed in onResume and flipped from false
	 * to true in onRefreshStateUpdated; refreshDrawerItems reads them to decide which rows to
	 * enable.
	 */
	public boolean userDataLoaded = false;
	public boolean userEmailsLoaded = false;
	public boolean userAccountLoaded = false;
	public boolean cameraDataLoaded = false;
	public boolean scheduleDataLoaded = false;
	public ResellerInfoModel resellerModel;

	/**
	 * Also set by getCameratypeList, which switches it to true but never back to false.
	 */
	public boolean addCameraXmlLoaded = false;

    //=============================================================================================
	// a b s t r a c t   p r o p e r t i e s  :
    //   ^    ^    ^    ^    ^    ^    ^   
	//=============================================================================================
    public abstract SideMenuCellType getSideMenuCellType();
    
	//=============================================================================================
	// l i f e   c y c l e  :
    //   ^    ^    ^    ^
	//=============================================================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before the drawer views are looked up below, and subclasses
        // can change it by overriding getLayoutResId.
        super.onCreate(savedInstanceState);
		this.setContentView(this.getLayoutResId());
		
		// grab the model
        model = Model.getInstance();

        // Both views must be found before refreshDrawerItems, which attaches the adapter to
        // drawerList, and setupDrawer, which registers the toggle on drawerLayout.
        drawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_layout);
        drawerList = (ListView) this.findViewById(R.id.navList);
        
        // set up the drawer's list view with items
        refreshDrawerItems();

        // Runs after the list is built; onPostCreate later calls syncState on the toggle made
        // here.
        setupDrawer();

        // listener for CLICK ON DRAWER's ITEMS
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Navigation happens only when the tapped row differs from this screen's own row;
			// tapping the current row just falls through to closeSideMenu.
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            	MainAppBaseActivity me = MainAppBaseActivity.this;
            	
            	// Asked on every tap because each subclass reports its own row type.
            	SideMenuCellType mySideMenuSelection = me.getSideMenuCellType();
            	// The row position is looked up by type because optional rows shift indexes; the
            	// bounds check keeps a stray position from reaching sideMenuList.get.
            	if (me.sideMenuList.getPositionForType(mySideMenuSelection).intValue() != position) {
					if (position >= sideMenuList.size()) return;
	            	// Different MainSideMenu menu item was selected! 
	            	MainAppSideMenuItem item = sideMenuList.get(position);
	            	Intent intent = null;
	            	switch (item.type) {
	            	// Only admin or owner users can flip the account's system status; ENABLED
	            	// becomes DISABLED and any other value becomes ENABLED, and the adapter is
	            	// notified so the row's label or icon can follow the new state.
	            	case SideMenuCellType_GlobalMotionDetection:
	            		if (model.getUserModel().getUser().isUSerAdminOrOwnerType()) {  
		            		// swap status
		            		Enums.Status motionDetectionStatus = Model.getInstance().getUserModel().getUser().getSystemStatus();
		            		Enums.Status newStatus = (motionDetectionStatus == Enums.Status.ENABLED) ? Enums.Status.DISABLED
		            				: Enums.Status.ENABLED;
		            		model.getUserModel().updateGlobalMotionDetection(newStatus);
		            		drawerAdapter.notifyDataSetChanged();
	            		}
	            		break;
	            	// Clears cached media such as thumbnails first so the model refresh reloads
	            	// them instead of reusing stale copies.
	            	case SideMenuCellType_Refresh:
	            		// refresh anything in media model (thumbnails, flags, highlights)
	            		model.getMediaModel().clear();
	            		model.refresh();
	            		break;
	            	case SideMenuCellType_Signout:
	            		// tell model to logout...
	            		performLogout(me);
	            		break;
	            	case SideMenuCellType_Cameras: 
	            		intent = new Intent(me, CamerasActivity.class);
	            		break;
	            	case SideMenuCellType_Event_Explorer: 
	            		intent = new Intent(me, EventExplorerActivity.class);
	            		break;
	            	case SideMenuCellType_Schedules: 
	            		intent = new Intent(me, SchedulesActivity.class);
	            		break;
	            	case SideMenuCellType_Settings: 
	            		intent = new Intent(me, SettingsActivity.class);
	            		break;
	            	case SideMenuCellType_About: 
	            		intent = new Intent(me, AboutActivity.class);
	            		break;
					// Builds a selector for the user's NAS items with nothing preselected and
					// starts it for result with request code 1; intent is then set to null so the
					// shared start below does not launch the screen a second time.
					case SideMenuCellType_EdgeStorage:
						intent = new Intent(me, NasListSettingsActivity.class);
						ArrayList<Integer> selectedItems = new ArrayList<>();
						ArrayList<String> nasItems = me.model.getUserModel().getNasItemList().toStringList();
						Boolean falseValue = Boolean.FALSE;
						StringSelectorActivity.prepareIntent(me, intent, -1, nasItems, selectedItems, falseValue, "NAS LIST", null, falseValue, null, null, null);
						me.startActivityForResult(intent, 1);
						intent = null;
						break;
	            	case SideMenuCellType_AddCamera:
	            		intent = new Intent(me, AddCameraStepOneActivity.class);
	            		// Tells the add-camera flow which section it was opened from, using the
	            		// PARENT_ACTIVITY constants.
	            		intent.putExtra(me.getResources().getString(R.string.key_parent_activity_id), me.getParentActivityId());
	            		break;
	            	case SideMenuCellType_UpgradeCenter:
	            		intent = new Intent(me, UpgradeCenterActivity.class);
	            		break;
	            	default: 
	            		break;
	            	}

	            	// go to the selected side menu screen
	            	if (intent != null) {
	            		// CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target
	            		// screen in the task and removes screens above it, so repeated navigation
	            		// does not pile up copies.
	            		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	            		me.startActivity(intent);
	            		me.overridePendingTransition(R.anim.push_up_in, R.anim.fadeout);
	            	}

	            	// The side menu stays open after toggling global motion detection.
	            	if (item.type == SideMenuCellType.SideMenuCellType_GlobalMotionDetection) {
	            		// Returning here skips closeSideMenu, so the drawer stays open and the
	            		// user can see the toggled state.
	            		return;
	            	}
	            }
            	
            	// Hide the side menu if we went to the new screen, or the current entry was pressed.
				me.closeSideMenu();
            }
        });

        // now set up the custom action bar
        // NOTE: this call MUST be here AFTER any addition to side menu items or menu icons is done.
        setupActionBar();
        // Must follow setupActionBar, since updateBadgeCount finds the badge inside the custom
        // action-bar view installed there.
        updateBadgeCount(UpgradeCenterManager.getInstance().newCount());
        // Created last; logoutSuccess reads it only in the reseller branch and checks it for null.
        resellerModel = new ResellerInfoModel();
    }

	/**
	 * Same logout as the Signout row but with showMessage true, which is passed on to the welcome
	 * or login screen as an extra.
	 */
	public void authenticationFailureLogout() {
		logout(true);
	}

	/**
	 * Returns true for every screen built on this class unless a subclass overrides it.
	 */
	@Override
	public boolean shouldSkipForegroundRefresh() {
		return true;
	}

	/**
	 * Marks the add-camera XML as loaded when the camera type list already has entries, then
	 * returns the flag; an empty list leaves the flag as it was.
	 */
	public Boolean getCameratypeList() {
		if (model.getAddCameraControlModel().getCameraTypeList().size() > 0){
			addCameraXmlLoaded = true;
		}
        return addCameraXmlLoaded;
    }

	//=============================================================================================
	// m e t h o d s  :
    //   ^    ^    ^    ^
	//=============================================================================================

	//------------------------------------------------------
	// s e t u p   t o o l b a r
	//------------------------------------------------------
	private void setupActionBar() {
		// getActionBar can return null, for example under a theme without an action bar, in which
		// case no custom bar, badge or title is set up.
		ActionBar actionBar = this.getActionBar();
		if (actionBar != null){
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setCustomView(R.layout.upgrade_center_toolbar);

			IconTextView back_button = (IconTextView) actionBar.getCustomView().findViewById(R.id.back_button);


			// The back button shows the icon-font bars glyph and opens the drawer instead of
			// navigating back.
			back_button.setText("{fa-bars}", TextView.BufferType.NORMAL);
			back_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showSideMenu();
				}
			});

			// The badge is styled red here; updateBadgeCount later sets its text and visibility.
			TextView badgeIcon = (TextView) actionBar.getCustomView().findViewById(R.id.badgeIcon);
			CCView.skin(badgeIcon, Color.RED, 26, 2, Color.RED);

			// The title comes from this screen's own row; when the row is absent, for example
			// EdgeStorage without the capability, the title view keeps its layout text.
			Integer position = sideMenuList.getPositionForType(getSideMenuCellType());
			if (position != null){
				MainAppSideMenuItem item = sideMenuList.get(position);
				if (item != null) {
					TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.title);
					title.setTextColor(getResources().getColor(R.color.time_line_black_color));
					title.setText(item.title);
				}
			}
			// Clears the activity title so only the custom title view shows a label.
			setTitle("");


		}
	}

	// Closes the side menu if it is open.
	public void closeSideMenu() {
		// Closes only when the drawer is open, so it can be called from onStop and after every tap
		// without checking state first.
		if (drawerLayout != null && drawerLayout.isDrawerOpen(3)) {
       		drawerLayout.closeDrawer(3);
       	}
	}
        
	//------------------------------------------------------
	// s e t u p   d r a w e r
	//------------------------------------------------------
	private void setupDrawer() {
		// The toggle links the drawer with the action bar's home item; invalidateOptionsMenu on
		// open and close makes the options menu rebuild so it can reflect the drawer state.
		mDrawerToggle = new ActionBarDrawerToggle(MainAppBaseActivity.this, drawerLayout,
				R.string.action_drawer_open,
				R.string.action_drawer_close) {
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				MainAppBaseActivity.this.invalidateOptionsMenu();
			}
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				MainAppBaseActivity.this.invalidateOptionsMenu();
			}
		};

		// Registering the toggle as a drawer listener keeps its indicator in step with drags as
		// well as with calls from showSideMenu.
		mDrawerToggle.setDrawerIndicatorEnabled(true);
		drawerLayout.addDrawerListener(mDrawerToggle);			
	}

	//------------------------------------------------------
	// m o d e l   l i s t e n e r
	//------------------------------------------------------
    /**
     * If there was an error for either getting or setting the user data, 
     * notify the drawer adapter that data has changed so it can refresh the list items.
     * @param responseCode
     */
    @Override
    public void onUserModelError(ResponseCode responseCode){
    	if (drawerAdapter != null) {
	    	drawerAdapter.notifyDataSetChanged();
    	}
    }

    /**
     * Notify the drawer adapter that the user data has changed so it can refresh the list items.
     */
    @Override
    public void onUserModelUpdate(){
    	if (drawerAdapter != null) {
	    	drawerAdapter.notifyDataSetChanged();
    	}
    }

    /**
     * syncState runs after state restore so the indicator matches whether the drawer was left
     * open.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }
    
    /**
     * Forwarded so the toggle can reload its resources after rotation or other configuration
     * changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }
	
    /**
     * The toggle handles the home item first; other items fall back to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
    
	//------------------------------------------------------
	//  l i s t e n e r   i m p l e m e n t a t i o n
	//------------------------------------------------------
    @Override
    public void onResume() {
    	// Listeners added here are removed in onPause, so each resume-pause pair leaves
    	// registration counts balanced.
    	model.addRefreshListener(this);
        model.getUserModel().addUpdateListener(this);
        model.getUserModel().addErrorListener(this);
        // Load flags are re-read from the model because data may have finished loading while this
        // screen was paused and not listening.
        userDataLoaded = model.getUserModel().isUserDataLoaded();
        userEmailsLoaded = model.getUserModel().isUserEmailsLoaded();
        userAccountLoaded = model.getUserModel().isUserAccountLoaded();
		cameraDataLoaded = model.getCameraModel().isCameraDataLoaded();
		scheduleDataLoaded = model.getScheduleModel().isScheduleDataLoaded();
		addCameraXmlLoaded = model.getAddCameraControlModel().isXMLDataLoaded();
		// Recreates the adapter that onPause cleaned up and released, so the drawer is usable
		// again before listeners fire.
		refreshDrawerItems();
		// Registered so onNewValueChanged can update the badge live; the current count is applied
		// right away in case it changed while paused.
		UpgradeCenterManager.getInstance().addListener(this);
		updateBadgeCount(UpgradeCenterManager.getInstance().newCount());
		// super.onResume runs last, after this screen's listeners and drawer are ready.
		super.onResume();
    }
    
    @Override
    public void onPause() {
    	// remove all listeners that this 
    	// screen is listening for!
    	model.getUserModel().removeUpdateListener(this);
    	// The adapter is cleaned up and nulled after unregistering, which is why the user-model
    	// callbacks and onRefreshStateUpdated guard against a null adapter.
    	model.getUserModel().removeErrorListener(this);
    	model.removeRefreshListener(this);
        if (drawerAdapter != null) {
        	drawerAdapter.cleanup();
        	drawerAdapter = null;
        }
		UpgradeCenterManager.getInstance().removeListener(this);
    	super.onPause();
    }
    
    @Override
    public void onStop() {
    	// When switching away from a screen... be sure to close the side menu
    	// (In case we are navigating via side menu to another screen)
       	closeSideMenu();
       	// Closing the drawer here means a screen reached back through CLEAR_TOP does not reappear
       	// with its drawer still open.
       	super.onStop();
    }
    
	// listen here for all model refresh events and react accordingly
	@Override
    public void onRefreshStart() {  		
	}
		
	// listen here for all model refresh events and react accordingly
	@Override
    public void onRefreshFinish() {
	}
	
	/**
	 * Layout used by onCreate; it must contain the drawer_layout and navList views.
	 */
	public int getLayoutResId() {
		return R.layout.activity_main_base_drawer;
	}

	// listen here for all model refresh events and react accordingly
	@Override
	public void onRefreshStateUpdated(Model.SubModel source) {
		// Each flag only moves from false to true, and doRefresh is set only on that change, so
		// the drawer is rebuilt once per data kind instead of on every refresh event. For example,
		// a first CAMERA event with camera data ready sets cameraDataLoaded and rebuilds; later
		// CAMERA events skip the rebuild.
		boolean doRefresh = false;
		switch (source) {
		
		case CAMERA:
			if (!cameraDataLoaded) {
				cameraDataLoaded = model.getCameraModel().isCameraDataLoaded();
				if (cameraDataLoaded) doRefresh = true;
			}
			break;
		case SCHEDULE:
			if (!scheduleDataLoaded) {
				scheduleDataLoaded = model.getScheduleModel().isScheduleDataLoaded();
				if (scheduleDataLoaded) doRefresh = true;
			}
			break;
		case USER:
			if (!userDataLoaded) {
				userDataLoaded = model.getUserModel().isUserDataLoaded();
				if (userDataLoaded) doRefresh = true;
			}
			if (!userEmailsLoaded) {
				userEmailsLoaded = model.getUserModel().isUserEmailsLoaded();
				if (userEmailsLoaded) doRefresh = true;
			}
			if (!userAccountLoaded) {
				userAccountLoaded = model.getUserModel().isUserAccountLoaded();
				if (userAccountLoaded) doRefresh = true;
			}
			// While the user model is still changing or refreshing, the list is not redrawn; once
			// it is idle the adapter is notified even if no load flag changed.
			if (model.getUserModel().isProcessingChange() == false && model.getUserModel().isRefreshing() == false) {
				// Refresh what the menu shows once the user model is idle.
				if (drawerAdapter != null) {
					drawerAdapter.notifyDataSetChanged();
				}
			}
			break;
		case ADD_CAMERA_XML: // Xml file used in Add camera.
			if (!addCameraXmlLoaded) {
				addCameraXmlLoaded = model.getAddCameraControlModel().isXMLDataLoaded();
				if (addCameraXmlLoaded) doRefresh = true;
			}
			break;
		default:
			break;
		}

		// A full rebuild is needed rather than a notify, since enabled rows depend on the flags
		// just updated.
		if (doRefresh) {
			refreshDrawerItems();
		}
	}
	
	/**
	 * Maps this screen's row to a PARENT_ACTIVITY constant; Event Explorer, Upgrade Center and
	 * every other type map to PARENT_ACTIVITY_UNKNOWN.
	 */
	public int getParentActivityId()
	{
		int parentActivityId = PARENT_ACTIVITY_UNKNOWN;
		switch (this.getSideMenuCellType()) {
			case SideMenuCellType_Cameras: 
				parentActivityId = PARENT_ACTIVITY_CAMERAS;
				break;
			case SideMenuCellType_Schedules:
				parentActivityId = PARENT_ACTIVITY_SCHEDULES;
				break;
			case SideMenuCellType_Settings:
				parentActivityId = PARENT_ACTIVITY_SETTINGS;
				break;
			case SideMenuCellType_About:
				parentActivityId = PARENT_ACTIVITY_ABOUT;
				break;
			case SideMenuCellType_EdgeStorage:
				parentActivityId = PARENT_ACTIVITY_EDGE_STORAGE;
				break;
			default:
				parentActivityId = PARENT_ACTIVITY_UNKNOWN;
		}
		return parentActivityId;
	}
	
	/**
	 * Builds a fresh row list and adapter, marks this screen's row as current, and enables rows
	 * only once user data has loaded; rows not passed to enableItem keep the adapter's default
	 * state.
	 */
	public void refreshDrawerItems() {
		boolean enableFA = getResources().getBoolean(R.bool.APP_MENU_USE_FA);
		Log.e("", " Observer1=>");
		// A new list is built each time because the optional rows depend on the user's
		// capabilities and the upgrade center, which can change between calls.
		sideMenuList = new MainAppSideMenuItemList(enableFA);
		// The previous adapter is cleaned up before being replaced.
		if (drawerAdapter != null){
			drawerAdapter.cleanup();
		}
		// With icon-font icons image tinting is always off; with drawables, tinting follows the
		// APP_MENU_TINT_IMAGES resource.
		drawerAdapter = enableFA ? new MainAppDrawerAdapter(this, sideMenuList, false) : new MainAppDrawerAdapter(this, sideMenuList, getResources().getBoolean(R.bool.APP_MENU_TINT_IMAGES));
		drawerList.setAdapter(drawerAdapter);

		SideMenuCellType sideMenuIcon = getSideMenuCellType();  // implemented by each subclass!
		// Highlights this screen's own row; the position is null when that row is absent.
		drawerAdapter.setCurrentPositionIndex(sideMenuList.getPositionForType(sideMenuIcon));

		Log.e("scheduleMenu1=>", "" + userDataLoaded);
		// Without user data loaded, no row is enabled here.
		if (userDataLoaded){
			drawerAdapter.enableItem(sideMenuList.getPositionForType(SideMenuCellType.SideMenuCellType_Cameras));
			drawerAdapter.enableItem(sideMenuList.getPositionForType(SideMenuCellType.SideMenuCellType_Event_Explorer));
			Log.e("", " Observer12=>");
			Log.e("scheduleMenu=>",model.getUserModel().getUser().isSchedulingEnable()+"=>=>"+scheduleDataLoaded+"=>"+cameraDataLoaded);
			// Schedules needs all four conditions: an admin or owner user, scheduling enabled for
			// the account, and both schedule and camera data loaded.
			if (model.getUserModel().getUser().isUSerAdminOrOwnerType() && model.getUserModel().getUser().isSchedulingEnable() && scheduleDataLoaded && cameraDataLoaded){
				drawerAdapter.enableItem(sideMenuList.getPositionForType(SideMenuCellType.SideMenuCellType_Schedules));
			}
			drawerAdapter.enableItem(sideMenuList.getPositionForType(SideMenuCellType.SideMenuCellType_Settings));
			drawerAdapter.enableItem(sideMenuList.getPositionForType(SideMenuCellType.SideMenuCellType_About));
			drawerAdapter.enableItem(sideMenuList.getPositionForType(SideMenuCellType.SideMenuCellType_EdgeStorage));
			drawerAdapter.enableItem(sideMenuList.getPositionForType(SideMenuCellType.SideMenuCellType_Refresh));
			// Add Camera needs the add-camera XML loaded and, when scheduling is enabled, schedule
			// data too; with scheduling disabled the schedule load is not waited for.
			if ((model.getUserModel().getUser().isSchedulingEnable() == false || scheduleDataLoaded) && addCameraXmlLoaded)
				drawerAdapter.enableItem(sideMenuList.getPositionForType(SideMenuCellType.SideMenuCellType_AddCamera));
			drawerAdapter.enableItem(sideMenuList.getPositionForType(SideMenuCellType.SideMenuCellType_UpgradeCenter));
			drawerAdapter.enableItem(sideMenuList.getPositionForType(SideMenuCellType.SideMenuCellType_Signout));
			drawerAdapter.enableItem(sideMenuList.getPositionForType(SideMenuCellType.SideMenuCellType_GlobalMotionDetection));
		}
		drawerAdapter.updateUI();
    }

	/**
	 * Shows the new-upgrade count on the action-bar badge, hiding it for zero or negative counts.
	 */
	public void updateBadgeCount(int count){
		ActionBar actionBar = this.getActionBar();
		if (actionBar != null) {
			TextView midAreaHolder = (TextView) actionBar.getCustomView().findViewById(R.id.badgeIcon);
			if (midAreaHolder != null) {

				int imageId = count;

				// Counts of zero or below hide the badge instead of showing "0".
				if (imageId <= 0) {
					midAreaHolder.setVisibility(View.GONE);
				} else {

					midAreaHolder.setVisibility(View.VISIBLE);

					String current = midAreaHolder.getText().toString();
					String next = String.valueOf(count);
					// Only animate if number changes
					Boolean animate = !current.equals(next);

					midAreaHolder.setText(next);

					// The scale runs from 0 to full size around the badge's center; going from "2"
					// to "3" animates, while setting "3" again does not.
					if (animate) {
						// Animate the switch
						ScaleAnimation shrink = new ScaleAnimation(0f, 1f , 0f, 1f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

						// 300 ms with an overshoot interpolator, so the badge briefly grows past
						// full size before settling.
						shrink.setDuration(300);
						shrink.setInterpolator(new OvershootInterpolator());

						midAreaHolder.startAnimation(shrink);
					}
				}
			}
		}
	}


	//------------------------------------------------
	// public APIs to be called from external sources
	//------------------------------------------------
	public boolean showSideMenu() {
		return onOptionsItemSelected(new MenuItem() {
			
			@Override
			public MenuItem setTitle(CharSequence title) {
				return null;
			}
			
			@Override
			public MenuItem setTitle(int title) {
				return null;
			}
			
			@Override
			public MenuItem setShortcut(char numericChar, char alphaChar) {
				return null;
			}
			
			@Override
			public MenuItem setShowAsActionFlags(int actionEnum) {
				return null;
			}
			
			@Override
			public void setShowAsAction(int actionEnum) {
				
			}
			
			@Override
			public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
				return null;
			}
			
			@Override
			public MenuItem setOnActionExpandListener(android.view.MenuItem.OnActionExpandListener listener) {
				return null;
			}
			
			@Override
			public MenuItem setNumericShortcut(char numericChar) {
				return null;
			}
			
			@Override
			public MenuItem setIntent(Intent intent) {
				return null;
			}
			
			@Override
			public MenuItem setIcon(int iconRes) {
				return null;
			}
			
			@Override
			public MenuItem setIcon(Drawable icon) {
				return null;
			}
			
			@Override
			public MenuItem setEnabled(boolean enabled) {
				return null;
			}
			
			@Override
			public MenuItem setChecked(boolean checked) {
				return null;
			}
			
			@Override
			public MenuItem setCheckable(boolean checkable) {
				return null;
			}
			
			@Override
			public MenuItem setAlphabeticShortcut(char alphaChar) {
				return null;
			}
			
			@Override
			public MenuItem setActionView(View view) {
				return null;
			}
			
			@Override
			public MenuItem setActionView(int resId) {
				return null;
			}
			
			@Override
			public MenuItem setActionProvider(ActionProvider actionProvider) {
				return null;
			}
			
			@Override
			public MenuItem setTitleCondensed(CharSequence title) {
				return null;
			}

			@Override
			public MenuItem setVisible(boolean visible) {
				return null;
			}

			@Override
			public boolean isVisible() {
				return false;
			}
			
			@Override
			public boolean isEnabled() {
				return false;
			}
			
			@Override
			public boolean isCheckable() {
				return false;
			}
			
			@Override
			public boolean isChecked() {
				return false;
			}
			
			@Override
			public boolean isActionViewExpanded() {
				return false;
			}
			
			@Override
			public boolean hasSubMenu() {
				return false;
			}
			
			@Override
			public SubMenu getSubMenu() {
				return null;
			}
			
			@Override
			public CharSequence getTitleCondensed() {
				return null;
			}
			
			@Override
			public CharSequence getTitle() {
				return null;
			}
			
			@Override
			public int getOrder() {
				return 0;
			}
			
			// The home id is what makes the toggle treat this item as the drawer indicator press.
			@Override
			public int getItemId() {
				return android.R.id.home;
			}
			
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return null;
			}
			
			@Override
			public char getNumericShortcut() {
				return 0;
			}
			
			@Override
			public Intent getIntent() {
				return null;
			}
			
			@Override
			public Drawable getIcon() {
				return null;
			}
			
			@Override
			public int getGroupId() {
				return 0;
			}
			
			@Override
			public char getAlphabeticShortcut() {
				return 0;
			}
			
			@Override
			public android.view.ActionProvider getActionProvider() {
				return null;
			}
			
			@Override
			public View getActionView() {
				return null;
			}
			
			@Override
			public boolean expandActionView() {
				return false;
			}
			
			@Override
			public boolean collapseActionView() {
				return false;
			}
		});
	}

	/**
	 * Upgrade-center callbacks this screen does not react to; only onNewValueChanged below does
	 * work here.
	 */
	@Override
	public void onItemUpdate(UpgradeCenterItem item, boolean isNew) {
	}

	@Override
	public void onUpgradeItemsAdded(UpgradeCenterManager.UpgradeCenterItemList newItems) {
	}

	@Override
	public void onUpgradeItemsRemoved(UpgradeCenterManager.UpgradeCenterItemList removedItems) {

	}

	@Override
	public boolean onShowDialog(String serious_message, String remainingMessage) {
		return false;
	}

	@Override
	public void onFailure(UpgradeCenterItem item) {
	}

	@Override
	public void onSetPassword(UpgradeCenterItem item, String password) {

	}

	@Override
	public void onSuccess(UpgradeCenterItem item) {
	}

	@Override
	public void onScanStart() {

	}

	@Override
	public void onScanStop() {

	}

	/**
	 * Keeps the badge current while this screen is registered, between onResume and onPause.
	 */
	@Override
	public void onNewValueChanged(int newValue) {
		updateBadgeCount(newValue);
	}

	//=============================================================================================
	// p r i v a t e   m e t h o d s  :
	//=============================================================================================
	private void logout() {
		// Used by the Signout row through performLogout; no message is flagged for the next
		// screen.
		logout(false);
	}

	/**
	 * Navigation happens only on the model's success callback; on failure a toast is shown and the
	 * user stays on this screen.
	 */
	private void logout(final boolean showMessage){
		model.logout(new Model.LogoutCallBack() {
			@Override
			public void onFailed(){
				Toast.makeText(MainAppBaseActivity.this , "Something went wrong", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(){
				logoutSuccess(showMessage);
			}
		});
	}

	/**
	 * Public so other code can finish a logout without going through the model callback.
	 */
	public void logoutSuccess(boolean showMessage) {
		// Go back to the welcome screen if sign up is supported, else to the login screen.
		Intent simpleIntent;
		// The SIGNUP_SUPPORTED resource decides between the welcome screen and the login screen.
		if (getResources().getBoolean(R.bool.SIGNUP_SUPPORTED)) {
			simpleIntent = new Intent(MainAppBaseActivity.this, WelcomeActivity.class);
		}
		else {
			simpleIntent = new Intent(MainAppBaseActivity.this, LoginActivity.class);
			// Reseller builds drop their custom app theme only on the login-screen path, and only
			// when resellerModel was created in onCreate.
			if(getResources().getBoolean(R.bool.RESELLER_APP)){
				if(resellerModel!=null)
				resellerModel.removeAppTheme(getApplicationContext());
			}
		}
		// Cached feature data and the model are cleared before the next screen starts, so it
		// begins with no data from the previous user.
		UtilsMethod.Companion.clearFeatiresList();
        model.clear();
		simpleIntent.putExtra(getResources().getString(R.string.key_show_message), showMessage);
		// NEW_TASK with CLEAR_TASK removes every activity in the task, so Back from the welcome or
		// login screen cannot return to a signed-in screen.
		simpleIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		MainAppBaseActivity.this.startActivity(simpleIntent);
	}

	/**
	 * Public alias for refreshDrawerItems.
	 */
	public void refreshSidemenu(){
		refreshDrawerItems();
	}
}
