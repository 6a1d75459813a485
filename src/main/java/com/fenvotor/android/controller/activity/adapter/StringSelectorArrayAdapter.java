/*
 * Shows a list of strings with check marks and tracks the chosen rows in a SparseBooleanArray
 * keyed by list position. Each getView call reuses a row through a tag-held holder. It shows the
 * replacement text from StringSelectorActivity.alts when there is one, draws separator rows as
 * headings, indents the rows after a separator, and colours each row as chosen, enabled or
 * disabled. The selection methods change the array and then call notifyDataSetChanged so the list
 * redraws, and in single-select mode they drop earlier picks first.
 */
package com.fenvotor.android.controller.activity.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.fenvotor.android.controller.activity.StringSelectorActivity;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.camera.field.StringSelectorOptions;
import com.fenvotor.android.model.reseller.ResellerInfoModel;
import com.fenvotor.android.utilities.CCUtils;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.ArrayList;
import java.util.List;

public class StringSelectorArrayAdapter extends ArrayAdapter<String> {

    public boolean multiSelect = false;
    public boolean selectFirstByDefault = false;
    /**
     * Positions drawn as headings with no check mark; getView also uses them to decide which rows
     * are indented.
     */
    public ArrayList<Integer> separatorIndexes = new ArrayList<>();
    /**
     * Keys are list positions, and a missing key reads as false, so deleting a key and storing
     * false both mean unselected.
     */
    public SparseBooleanArray selectedItemIndexes = new SparseBooleanArray();
    /**
     * Read by position in getView, so when set it needs at least as many entries as there are
     * items.
     */
    public ArrayList<StringSelectorOptions> selectableOptions;

    /**
     * Leaves selectableOptions null, so every unselected non-separator row gets the disabled text
     * colour.
     */
    public StringSelectorArrayAdapter(Context context, List<String> objects, boolean mutiSelect, boolean selectFirstByDefault) {
        super(context, R.layout.basic_text_check_list_item, objects);

        this.multiSelect = mutiSelect;
        this.selectFirstByDefault = selectFirstByDefault;
    }

    public StringSelectorArrayAdapter(Context context, List<String> objects, boolean mutiSelect, boolean selectFirstByDefault, ArrayList<StringSelectorOptions> selectableOptions) {
        super(context, R.layout.basic_text_check_list_item, objects);

        this.multiSelect = mutiSelect;
        this.selectFirstByDefault = selectFirstByDefault;
        this.selectableOptions = selectableOptions;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        // assign the view we are converting to a local variable
        View v = convertView;
        // A new row is inflated only when there is no recycled view; a recycled view carries its
        // holder in its tag.
        StringSelectorViewHolder holder = null;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.string_selector_list_item, parent, false);

            holder = new StringSelectorViewHolder();
            holder.checkIcon = v.findViewById(R.id.string_selector_check);
            holder.textView = v.findViewById(R.id.string_selector_text_view);
            v.setTag(holder);
        } else {
            holder = (StringSelectorViewHolder) v.getTag();
        }

        // Get the current item from ListView
        String item = getItem(position);
        // Only the shown text is swapped; selection stays keyed by position, not by the
        // replacement string.
        if (StringSelectorActivity.alts != null && StringSelectorActivity.alts.containsKey(item)) {
            item = StringSelectorActivity.alts.get(item);
        }

        holder.textView.setText(item);
        // Selects row 0 lazily: with selectFirstByDefault true and nothing selected, drawing
        // position 0 stores 0→true before styling, so that same pass shows it checked. Because
        // clearSelections triggers a redraw, row 0 comes back selected afterwards.
        if (selectedItemIndexes.size() == 0 && position == 0 && selectFirstByDefault) {
            selectedItemIndexes.put(0, true);
        }

        // Separator rows ignore the selection state and also reset the padding, because a recycled
        // view may have been indented before.
        if (separatorIndexes.contains(position)) {
            holder.checkIcon.setVisibility(View.GONE);
            holder.textView.setTextColor(ContextCompat.getColor(getContext(), R.color.main_app_table_view_cell_title_text_color));
            holder.textView.setPadding(0, 0, 0, 0);
        } else {
            // indent items that follow a separator
            boolean indentCell = false;
            // Indents a row if any separator comes before it; with separators [2], row 5 gets
            // indented and row 1 does not.
            for (int separatorPos : separatorIndexes) {
                if (separatorPos < position) {
                    indentCell = true;
                    break;
                }
            }

            if (indentCell) {
                // The 15dp indent is converted to pixels and floored to a whole pixel.
                int padding = (int) Math.floor(CCUtils.INSTANCE.convertDpToPixel(15f, getContext()));
                holder.textView.setPadding(padding, 0, 0, 0);
            } else {
                holder.textView.setPadding(0, 0, 0, 0);
            }

            if (selectedItemIndexes.get(position)) {
                holder.checkIcon.setVisibility(View.VISIBLE);
                // With a reseller theme, both the text and the check icon take the theme colour;
                // otherwise only the text colour changes.
                if (getContext().getResources().getBoolean(R.bool.RESELLER_APP) && ResellerInfoModel.hasAppTheme(getContext())) {
                    holder.textView.setTextColor(ResellerInfoModel.getAppThemeCompatible(getContext()));
                    holder.checkIcon.setTextColor(ResellerInfoModel.getAppThemeCompatible(getContext()));
                } else {
                    holder.textView.setTextColor(ContextCompat.getColor(getContext(), R.color.main_app_table_view_button_text_color_on));
                }
            } else {
                holder.checkIcon.setVisibility(View.GONE);
                if (selectableOptions != null && selectableOptions.get(position).isEnable()) {
                    holder.textView.setTextColor(ContextCompat.getColor(getContext(), R.color.main_app_table_view_cell_text_color));
                } else {
                    holder.textView.setTextColor(ContextCompat.getColor(getContext(), R.color.main_app_table_view_cell_disabled_text_color));
                }
            }
        }

        return v;
    }

    public boolean isSeparatorIndex(int position) {
        return (separatorIndexes != null && separatorIndexes.contains(position));
    }

    public void clearSelections() {
        selectedItemIndexes.clear();
        notifyDataSetChanged();
    }

    public void clearSelection(int position) {
        selectedItemIndexes.delete(position);
        notifyDataSetChanged();
    }

    public void clearSelections(List<Integer> selectionIndexes) {
        for (int index : selectionIndexes) {
            selectedItemIndexes.delete(index);
        }

        notifyDataSetChanged();
    }

    /**
     * Toggle a selection
     *
     * @param selectionIndex Index which will be toggled
     * @return True if the new selection is selected.
     */
    public Boolean toggleSelection(int selectionIndex) {
        // An index below zero or above getCount() returns null and leaves the selection unchanged.
        if (selectionIndex < 0 || selectionIndex > getCount()) {
            return null;
        }

        // Clearing before the lookup means that in single-select mode the chosen row stays chosen:
        // with {2}, toggle(2) clears, reads false, puts 2 back and returns true.
        if (!multiSelect) {
            selectedItemIndexes.clear();
        }

        if (selectedItemIndexes.get(selectionIndex)) {
            selectedItemIndexes.delete(selectionIndex);
        } else {
            selectedItemIndexes.put(selectionIndex, true);
        }

        notifyDataSetChanged();
        // Returns the index's state after the change, true when it is now selected.
        return selectedItemIndexes.get(selectionIndex);
    }

    /**
     * Unlike toggleSelection, this never deselects; in multi-select mode it adds to the existing
     * picks.
     */
    public void setSelection(int selectionIndex) {
        if (selectionIndex < 0 || selectionIndex > getCount()) {
            return;
        }

        if (!multiSelect) {
            selectedItemIndexes.clear();
        }

        selectedItemIndexes.put(selectionIndex, true);
        notifyDataSetChanged();
    }

    public void setSelections(List<Integer> selectionIndexes) {
        if (selectionIndexes == null || selectionIndexes.isEmpty()) {
            return;
        }

        // Single-select keeps only the first entry of the list. Multi-select adds the in-range
        // entries to the current picks without clearing them.
        if (!multiSelect) {
            selectedItemIndexes.clear();
            selectedItemIndexes.put(selectionIndexes.get(0), true);
        } else {
            int count = this.getCount();
            for (int selectionIndex : selectionIndexes) {
                if (selectionIndex >= 0 && selectionIndex <= count) {
                    selectedItemIndexes.put(selectionIndex, true);
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own array, so changes made by the caller alter the selection without a
     * redraw.
     */
    public SparseBooleanArray getSelectedPositions() {
        return this.selectedItemIndexes;
    }

    /**
     * Null becomes an empty list so that getView's contains and loop need no null check. The list
     * does not redraw until the next notifyDataSetChanged.
     */
    public void setSeparatorIndexes(ArrayList<Integer> separatorIndexes) {
        this.separatorIndexes = (separatorIndexes == null) ? new ArrayList<Integer>() : separatorIndexes;
    }

    /**
     * Caches the row's two child views so getView can skip findViewById on recycled rows.
     */
    public static class StringSelectorViewHolder {
        public IconTextView checkIcon;
        public TextView textView;
    }
}
