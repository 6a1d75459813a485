/*
 * Hosts EditNotificationEmailsFragment in the content area and routes action bar items: add and
 * delete go to the fragment, and close returns to SettingsActivity. The delete item starts
 * disabled and is toggled through enableDeleteItem.
 */
package com.fenvotor.android.controller.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.controller.activity.MainAppTemplateActivity;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.utilities.CCUtils;

public class EditNotificationEmailsActivity extends MainAppTemplateActivity {

    public MenuItem deleteNotificationsEmailMenuItem = null;

    public static final String TAG = "EditNotificationEmailsActivity";

    /**
     * Has no effect until onCreateOptionsMenu has stored the menu item.
     */
    public void enableDeleteItem(Boolean enable) {
        if (this.deleteNotificationsEmailMenuItem != null) {
            this.deleteNotificationsEmailMenuItem.setEnabled(enable);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        CCAndroidLog.d(this, TAG, "onCreateView");

        super.onCreate(savedInstanceState);

        // After recreation the fragment manager restores the fragment itself, so a new one is
        // added only on first creation, which avoids stacking duplicates.
        EditNotificationEmailsFragment fragment = (EditNotificationEmailsFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = EditNotificationEmailsFragment.newInstance();
        }

        if (savedInstanceState == null && fragment != null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_notification_emails_actionbar, menu);

        CCUtils.INSTANCE.prepareMenuItem(this, getResources(), menu, R.id.action_add_notification_email,
                R.string.ADD_EMAIL_ICON_FA, R.string.MENU_ADD_NOTIFICATION_EMAIL_IMAGE_NAME);
        // Keeps the delete item so enableDeleteItem can toggle it; the extra flag decides whether
        // its image is tinted.
        deleteNotificationsEmailMenuItem = CCUtils.INSTANCE.prepareMenuItem(this, getResources(), menu, R.id.action_delete_notification_email,
                R.string.DELETE_MENU_ICON_FA, R.string.MENU_DELETE_IMAGE_NAME,
                getResources().getBoolean(R.bool.DELETE_MENU_ITEM_TINT_IMAGE));
        CCUtils.INSTANCE.prepareMenuItem(this, getResources(), menu, R.id.action_close,
                R.string.CLOSE_VIEW_FA_ICON, R.string.MENU_CLOSE_IMAGE_NAME);

        // Delete starts disabled because nothing is selected yet.
        this.enableDeleteItem(Boolean.valueOf(false));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        // The lookup and cast assume the fragment in the content container is an
        // EditNotificationEmailsFragment.
        if (itemId == R.id.action_add_notification_email) {
            EditNotificationEmailsFragment fragment = (EditNotificationEmailsFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
            fragment.addNewNotificationEmailClicked();
            return true;
        } else if (itemId == R.id.action_delete_notification_email) {
            EditNotificationEmailsFragment f = (EditNotificationEmailsFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
            f.deleteNotificationsEmailClicked();
            return true;
        } else if (itemId == R.id.action_close) {
            // CLEAR_TOP with SINGLE_TOP brings an existing SettingsActivity forward and clears
            // what sits above it instead of stacking a new copy; onBackPressed then finishes this
            // screen with its exit animation.
            Intent intent = new Intent(this, SettingsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            this.onBackPressed();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Every exit path, including close, gets the fade-in and slide-down transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fadein, R.anim.push_down_out);
    }

}
