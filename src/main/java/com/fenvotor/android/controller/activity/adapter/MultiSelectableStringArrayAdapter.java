/*
 * Shows a list of strings, each with a checkbox, and records checked rows as positions in
 * selectedIndexes. The checkbox click handler updates that list, rebinds the rows and then calls
 * the listener. The getters turn positions back into strings in the order they were added. The
 * multiSelectable flag only decides whether the next arrow appears; it does not limit how many
 * rows can be checked.
 */
package com.fenvotor.android.controller.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenvotor.android.lib.R;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectableStringArrayAdapter extends ArrayAdapter<String> {

    /**
     * Called after each checkbox toggle, once selectedIndexes already reflects it.
     */
    public interface MultiSelectableStringArrayAdapterListener {
        void reportSelection();
    }

    public boolean multiSelectable = false;
    /**
     * Positions in the order they were checked or set. add does not check for duplicates, so
     * setting an already-selected index stores it twice.
     */
    public ArrayList<Integer> selectedIndexes = null;
    public MultiSelectableStringArrayAdapterListener listener = null;

    public MultiSelectableStringArrayAdapter(Context context, List<String> stringList, boolean multiSelectable, MultiSelectableStringArrayAdapterListener listener) {
        super(context, R.layout.basic_text_check_list_item, stringList);
        this.multiSelectable = multiSelectable;
        this.listener = listener;
        selectedIndexes = new ArrayList<>();
    }

    /**
     * Maps each stored position to its string; for example, selections [2, 0] over [a, b, c] give
     * [c, a].
     */
    public ArrayList<String> getAllSelectedString() {
        ArrayList<String> strings = new ArrayList<>();
        for (int i = 0; i < selectedIndexes.size(); i++) {
            strings.add(getItem(selectedIndexes.get(i)));
        }
        return strings;
    }

    public ArrayList<Integer> getSelectedIndexes() {
        return selectedIndexes;
    }

    /**
     * Reads the first stored position, so at least one selection must exist before calling this.
     */
    public String getSelectedString() {
        return selectedIndexes.get(0) >= 0 ? getItem(selectedIndexes.get(0)) : null;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (selectedIndexes == null) {
            selectedIndexes = new ArrayList<>();
        }

        BasicSelectableStringHolder holder = null;
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.basic_text_check_list_item, parent, false);
            holder = new BasicSelectableStringHolder();
            holder.nextView = view.findViewById(R.id.basic_next);
            if (!multiSelectable) {
                holder.nextView.setVisibility(View.GONE);
            }
            holder.textField = view.findViewById(R.id.basic_text_field);
            holder.checkBox = view.findViewById(R.id.basic_checkbox);
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox checkBox = (CheckBox)v;
                    // The tag holds the position set on the latest bind, so a recycled checkbox
                    // reports its current row. remove(Integer) removes by value, not by index.
                    Integer index = (Integer)checkBox.getTag();

                    if (checkBox.isChecked()) {
                        selectedIndexes.add(index);
                    } else {
                        selectedIndexes.remove(index);
                    }

                    // Rebinds so every row's check state is redrawn from selectedIndexes.
                    notifyDataSetChanged();
                    if (listener != null) listener.reportSelection();
                }
            });
            view.setTag(holder);
        } else {
            holder = (BasicSelectableStringHolder)view.getTag();
        }
        holder.textField.setText(getItem(position));
        // Check state is rebuilt from selectedIndexes on every bind because a recycled checkbox
        // may still carry another row's state.
        holder.checkBox.setChecked(selectedIndexes.contains(position));
        holder.checkBox.setTag(position);
        return view;
    }

    public static class BasicSelectableStringHolder {
        public TextView textField;
        public CheckBox checkBox;
        public View nextView;
    }

    public void setSelectedIndex(int index) {
        selectedIndexes.add(index);
    }
}
