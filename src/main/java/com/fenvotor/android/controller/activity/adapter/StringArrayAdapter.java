/*
 * Shows a plain list of strings, one text row each, with an optional trailing next arrow. Rows are
 * inflated once and then recycled through a holder kept in the view's tag.
 */
package com.fenvotor.android.controller.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenvotor.android.lib.R;

import java.util.List;

public class StringArrayAdapter extends ArrayAdapter<String> {
    public boolean showNextArrow = false;

    public StringArrayAdapter(Context context, List<String> stringList, boolean showNextArrow) {
        super(context, R.layout.basic_text_list_item, stringList);
        this.showNextArrow = showNextArrow;

    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        BasicStringHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.basic_text_list_item, parent, false);
            holder = new BasicStringHolder();
            holder.nextView = convertView.findViewById(R.id.basic_next);
            // The arrow is hidden only when a row is inflated. The flag applies to the whole
            // adapter, so recycled rows already match it.
            if (!showNextArrow) {
                holder.nextView.setVisibility(View.GONE);
            }
            holder.textField = convertView.findViewById(R.id.basic_text_field);
            convertView.setTag(holder);
        } else {
            holder = (BasicStringHolder)convertView.getTag();
        }
        // The text is the only part that changes between binds.
        holder.textField.setText(getItem(position));
        return convertView;
    }

    public static class BasicStringHolder {
        public TextView textField;
        public View nextView;
    }
}
