/*
 * List adapter that shows selectable notification options, each with a check icon marking whether
 * the option is in the selected list. It works in two modes fixed at construction. In toggle mode
 * every row shows the health-check label and is checked by a text match on the selected list.
 * Otherwise each row shows the option's name, is checked by a case-insensitive match, and is
 * dimmed when the option is disabled. notifyAdapter replaces both lists, and updateSwitch rewrites
 * one option for toggle mode.
 */
package com.fenvotor.android.controller.activity.notification;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.camera.field.StringSelectorOptions;
import com.fenvotor.android.model.reseller.ResellerInfoModel;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.ArrayList;

public class NotificationOptionAdapter extends BaseAdapter {
    public LayoutInflater mInflater;
    public ArrayList<StringSelectorOptions> optionList;
    public ArrayList<String> selectedList;
    public boolean toggleStatus;
    public Context context;
    public OptionAdapterCallback optionAdapterCallback;

    public NotificationOptionAdapter(Context context, ArrayList<StringSelectorOptions> optionList, ArrayList<String> selectedList, boolean toggleStatus, OptionAdapterCallback callback) {
        this.optionList = optionList;
        this.selectedList = selectedList;
        this.toggleStatus = toggleStatus;
        this.context = context;
        this.optionAdapterCallback = callback;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return optionList.size();
    }

    @Override
    public Object getItem(int pos) {
        return optionList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        final StringSelectorOptions option = optionList.get(position);

        if (convertView == null) {
            // Inflated without a parent; the holder is stored in the tag so recycled rows skip the
            // id lookups.
            convertView = mInflater.inflate(R.layout.notification_option_item, null);
            holder = new ViewHolder();
            holder.checkIcon = convertView.findViewById(R.id.string_selector_check);
            holder.text = convertView.findViewById(R.id.string_selector_text_view);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (toggleStatus) {
            holder.text.setText(R.string.health_check_text);

            // Matches anywhere in the list's printed form: a selected list of ["true"] prints as
            // "[true]", which contains an option named true. selectedList must be non-null here.
            if (selectedList.toString().contains(option.getName())) {
                holder.checkIcon.setVisibility(View.VISIBLE);

                // Reseller builds with a theme tint both text and icon; otherwise only the text
                // takes the app theme color.
                if (context.getResources().getBoolean(R.bool.RESELLER_APP) && ResellerInfoModel.hasAppTheme(context)) {

                    holder.text.setTextColor(ResellerInfoModel.getAppThemeCompatible(context));
                    holder.checkIcon.setTextColor(ResellerInfoModel.getAppThemeCompatible(context));

                } else {
                    holder.text.setTextColor(ContextCompat.getColor(context, R.color.app_theme_color));
                }
            } else {
                holder.checkIcon.setVisibility(View.GONE);
                holder.text.setTextColor(ContextCompat.getColor(context, R.color.main_app_text_color));
            }

            Log.e("updated=>", option.getName());

        } else {
            holder.text.setText(option.getName());
            holder.text.setVisibility(View.VISIBLE);


            // A null selected list counts as nothing selected in this mode.
            if (selectedList != null && isContainsElement(option.getName())) {
                holder.checkIcon.setVisibility(View.VISIBLE);
                if (context.getResources().getBoolean(R.bool.RESELLER_APP) && ResellerInfoModel.hasAppTheme(context)) {
                    holder.text.setTextColor(ResellerInfoModel.getAppThemeCompatible(context));
                    holder.checkIcon.setTextColor(ResellerInfoModel.getAppThemeCompatible(context));
                } else {
                    holder.text.setTextColor(ContextCompat.getColor(context, R.color.app_theme_color));
                }
            } else {
                holder.checkIcon.setVisibility(View.GONE);
                holder.text.setTextColor(ContextCompat.getColor(context, R.color.main_app_text_color));
            }

            // Runs after the checked styling so a disabled option always ends in the plain text
            // color, with its icon invisible and text at half opacity; enabled rows reset both
            // alphas because recycled rows may carry a faded state.
            if (!option.isEnable()) {
                holder.text.setTextColor(ContextCompat.getColor(context, R.color.main_app_text_color));
                holder.checkIcon.setAlpha(0.0f);
                holder.text.setAlpha(0.5f);
            } else {
                holder.checkIcon.setAlpha(1.0f);
                holder.text.setAlpha(1.0f);
            }
        }

        return convertView;
    }

    public static class ViewHolder {
        public TextView text;
        public IconTextView checkIcon;
    }

    /**
     * Returns true on the first entry equal to value ignoring case, e.g. "Person" matches
     * "person"; an empty list gives false.
     */
    public boolean isContainsElement(String value) {
        for (String str : selectedList) {
            if (value.equalsIgnoreCase(str.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    public void notifyAdapter(ArrayList<StringSelectorOptions> list, ArrayList<String> selections) {

        // Both lists are fresh copies, so later edits to the caller's lists don't reach the
        // adapter; a null argument throws.
        selectedList = new ArrayList<>();
        optionList = new ArrayList<>();

        selectedList.addAll(selections);
        optionList.addAll(list);
        this.notifyDataSetChanged();
    }

    public void updateSwitch(int pos, boolean status) {
        Log.e("switchStatus=>", "" + status);

        StringSelectorOptions option;
        if (status) {
            option = new StringSelectorOptions("true", true);
        } else {
            option = new StringSelectorOptions("false", true);
        }
        // Replaces the option at pos with an enabled one named "true" or "false", which toggle
        // mode then checks against the selected list; the list isn't redrawn here, so the caller
        // must notify the adapter.
        optionList.set(pos, option);
    }


}
