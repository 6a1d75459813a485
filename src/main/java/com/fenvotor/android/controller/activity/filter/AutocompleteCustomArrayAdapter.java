/*
 * Array adapter for autocomplete suggestions in which every row is a checkbox labelled with the
 * item's text and shown as checked.
 */
package com.fenvotor.android.controller.activity.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.fenvotor.android.lib.R;

import java.util.ArrayList;

public class AutocompleteCustomArrayAdapter extends ArrayAdapter<String> {

    public Context context;
    public int layoutResource;
    public ArrayList<String> items;

    public AutocompleteCustomArrayAdapter(Context context, int layoutResource, ArrayList<String> items) {
        super(context, layoutResource, items);

        this.layoutResource = layoutResource;
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {

        try {
            if (convertView == null) {
                // Requires context to be a CreateFilterActivity; any other context fails the cast,
                // which the generic catch below prints.
                final LayoutInflater layoutInflater = ((CreateFilterActivity) context).getLayoutInflater();
                // Only new rows are inflated; recycled rows keep their checkbox and get their text
                // and checked state reset below.
                convertView = layoutInflater.inflate(layoutResource, parent, false);
            }

            final String countryName = items.get(position);

            // The row layout must contain R.id.checkBox; a missing one causes the
            // NullPointerException caught below.
            AppCompatCheckBox checkbox = (AppCompatCheckBox) convertView.findViewById(R.id.checkBox);
            checkbox.setText(countryName);
            checkbox.setChecked(true);

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }
}
