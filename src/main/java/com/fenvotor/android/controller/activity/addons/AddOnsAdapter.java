/*
 * Renders each add-on option key as a list row with a check icon and a label, styled from two
 * inputs: a per-option availability count in mapAddonsAvailability and whether the key appears in
 * selectedList. getView reuses rows through a ViewHolder and picks the label for the "Ai" and
 * "Uhd" keys by whether their count is above zero. A row shows the check and the theme colour only
 * when the option is both selected and available. A row with a count of zero or less is dimmed.
 * notifyAdapter swaps in copies of new lists and redraws.
 */
package com.fenvotor.android.controller.activity.addons;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.reseller.ResellerInfoModel;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class AddOnsAdapter extends BaseAdapter {

    public Context context;
    public boolean isAddOnsAvailable=false;
    public ArrayList<String> optionList;
    public ArrayList<String> selectedList;
    public LayoutInflater mInflater;

    /**
     * Keeps the passed lists and map by reference, so a caller's later changes to them show on the
     * next redraw until notifyAdapter replaces the lists with copies.
     */
    public AddOnsAdapter(Context context, ArrayList<String> options, ArrayList<String> selectedOptions, HashMap<String,Integer> mapAddonsAvailability, boolean isAddOnsAvailable) {
        this.optionList = options;
        this.selectedList = selectedOptions;
        this.mapAddonsAvailability = mapAddonsAvailability;
        this.context = context;
        this.isAddOnsAvailable=isAddOnsAvailable;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return optionList.size();
    }

    @Override
    public Object getItem(int position) {
        return optionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The empty map made here is always replaced by the constructor's argument, because field
     * initializers run before the constructor body whatever their position in the class.
     */
    public HashMap<String, Integer> mapAddonsAvailability = new HashMap<>();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row is inflated and given a holder; a recycled row reuses the holder kept
        // in its tag, which saves the findViewById lookups.
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.add_ons_adapter, null);
            holder = new ViewHolder();
            holder.checkIcon = ((IconTextView) convertView.findViewById(R.id.string_selector_check));
            holder.textView = ((TextView) convertView.findViewById(R.id.string_selector_text_view));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String option = optionList.get(position);
        // Every option needs an entry in the map, because the Integer is unboxed here and again in
        // each check below.
        if(mapAddonsAvailability.get(option)==0){
            convertView.setBackgroundColor(ContextCompat.getColor(context,R.color.default_bg_color));
        }


        // Keys other than "Ai" and "Uhd" fall through the switch and keep this empty label.
        String s="";

        switch (option) {
                case "Ai":
                if(mapAddonsAvailability.get(option)>0) {
                       s = holder.textView.getResources().getString(R.string.cloud_ai_text);
                    }else {
                       s="No Cloud AI addons available";
                    }
                    break;
                case "Uhd":
                    if(mapAddonsAvailability.get(option)>0) {
                        s = holder.textView.getResources().getString(R.string.ultra_hd_text);
                    }else {
                        s = "No Ultra HD addons available";
                    }
                    break;
            }

        holder.textView.setText(s);
        Log.e("selected==>",selectedList.toString() + "=>" + option+""+mapAddonsAvailability.get(option));
        // Matches against the list's printed form: for a selected list of ["Uhd"] the text "[Uhd]"
        // contains "Uhd" but not "Ai".
        if(selectedList.toString().contains(option) && mapAddonsAvailability.get(option)>0) {

            holder.checkIcon.setVisibility(View.VISIBLE);
            if (context.getResources().getBoolean(R.bool.RESELLER_APP) && ResellerInfoModel.hasAppTheme(context)) {
                holder.textView.setTextColor(ResellerInfoModel.getAppThemeCompatible(context));
                holder.checkIcon.setTextColor(ResellerInfoModel.getAppThemeCompatible(context));
            }else {
                holder.textView.setTextColor(ContextCompat.getColor(context, R.color.app_theme_color));
            }

        }else {
            Log.e("greySUnavailable==>",option+"   "+mapAddonsAvailability.get(option));
            holder.checkIcon.setVisibility(View.GONE);
            holder.textView.setTextColor(ContextCompat.getColor(context, R.color.main_app_text_color));
            // An unavailable row is drawn at half opacity and returns early, skipping the reset
            // below.
            if(mapAddonsAvailability.get(option)<=0){
                holder.textView.setAlpha(0.5f);
                return convertView;
            }
        }
        // A recycled row may still carry 0.5 alpha from an unavailable option, so full opacity is
        // set again here.
        holder.textView.setAlpha(1.0f);
        return convertView;
    }
    /**
     * Copies both lists into new ones, so the adapter stops sharing them with the caller, then
     * redraws; the availability map stays as it was.
     */
    public void notifyAdapter(ArrayList<String> options, ArrayList<String> selectedOptions){
        this.selectedList = new ArrayList<>();
        this.optionList = new ArrayList<>();
        this.selectedList.addAll(selectedOptions);
        this.optionList.addAll(options);
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        public IconTextView checkIcon;
        public TextView textView;
    }
}
