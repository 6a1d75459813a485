/*
 * Builds a vertical list of CheckedTextView rows from the options its CCFieldListViewWrapper calls
 * selectable, and keeps their check marks in step with the wrapper's selection. setAttributes
 * hands the field to the wrapper first and then rebuilds the rows. A row tap goes through
 * onRowClicked, which changes the wrapper, redraws the checks and then tells the listener;
 * setSelection, setSelections and updateSelection change the wrapper from code and redraw the
 * checks. Row index and selectable-option index are the same number, so rows must be rebuilt with
 * refreshOptions whenever the wrapper's option list changes.
 */
package com.fenvotor.android.view.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.fenvotor.android.data.CCFieldNameLocalizer;
import com.fenvotor.android.model.camera.CameraControlOutputMapper;
import com.fenvotor.android.model.camera.field.CameraField;
import com.fenvotor.android.model.camera.field.CameraFieldOption;
import com.fenvotor.android.model.user.User;

import java.util.List;

/**
 * A list field of a camera form: one checkable row per selectable option, single or multiple
 * choice. The selection itself is kept by a CCFieldListViewWrapper. Only a tap on a row tells the
 * listener; selections made in code do not.
 */
public class CCFieldListView extends LinearLayout {

    /**
     * Called after the wrapper and check marks are updated, with the tapped option whether the tap
     * checked or unchecked it.
     */
    public interface OnListViewItemSelectedListener {
        void onItemSelected(CCFieldListView listView, CameraFieldOption selectedItem);
    }

    public CCFieldListViewWrapper wrapper;
    public OnListViewItemSelectedListener listener;

    public CCFieldListView(Context context) {
        super(context);
        init(context);
    }

    public CCFieldListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Each constructor makes a fresh wrapper, so the wrapper is never null; setAttributes fills it
     * later.
     */
    private void init(Context context) {
        setOrientation(VERTICAL);
        wrapper = new CCFieldListViewWrapper(context);
    }

    /**
     * The wrapper goes first because refreshOptions reads the options and selection it has just
     * computed.
     */
    public void setAttributes(CameraField field, CameraControlOutputMapper mapper, User user, LayoutInflater inflater, ViewGroup parent) {
        wrapper.setAttributes(field, mapper, user);
        refreshOptions(inflater, parent);
    }

    /**
     * scheduleOptions and clearOptionRequired go to the wrapper only; this view redraws from
     * whatever the wrapper ends up with.
     */
    public void setAttributes(CameraField field, List<CameraFieldOption> scheduleOptions, CameraControlOutputMapper mapper, User user, LayoutInflater inflater, ViewGroup parent, boolean clearOptionRequired) {
        wrapper.setAttributes(field, scheduleOptions, mapper, user, clearOptionRequired);
        refreshOptions(inflater, parent);
    }

    public CCFieldListViewWrapper getWrapper() {
        return wrapper;
    }

    public String getName() {
        return wrapper.getName();
    }

    public CameraField getField() {
        return wrapper.getField();
    }

    public List<CameraFieldOption> getSelectableOptions() {
        return wrapper.getSelectableOptions();
    }

    public CameraFieldOption getSelectedItem() {
        return wrapper.getSelectedItem();
    }

    public List<CameraFieldOption> getSelectedItems() {
        return wrapper.getSelectedItems();
    }

    /**
     * Changes only the wrapper; the rows keep showing the old options until refreshOptions runs.
     */
    public void recalculateSelectableOptions(CameraControlOutputMapper mapper, User user) {
        wrapper.recalculateSelectableOptions(mapper, user);
    }

    /**
     * Rebuilds the rows from the wrapper's selectable options.
     */
    public void refreshOptions(LayoutInflater inflater, ViewGroup parent) {
        // Old rows and their click listeners are dropped; the new rows are added in option order,
        // which updateRows relies on.
        removeAllViews();
        // Both stock Android layouts inflate to a CheckedTextView, which the cast below depends
        // on.
        int rowLayout = wrapper.isMultiSelectList() ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_single_choice;
        List<CameraFieldOption> options = wrapper.getSelectableOptions();
        for (int index = 0; index < options.size(); index++) {
            final CameraFieldOption option = options.get(index);
            // Captured per row so a click reports that row's own index, e.g. the third row always
            // passes 2.
            final int position = index;
            // attachToRoot false gives the row this layout's params without adding it; addView
            // below adds it once.
            CheckedTextView row = (CheckedTextView) inflater.inflate(rowLayout, this, false);
            row.setText(CCFieldNameLocalizer.getOptionLabel(getContext(), wrapper.getName(), option.getValue(), option.getIdentifier()));
            // A disabled option still gets a row, keeping indexes aligned, but the disabled row
            // does not take clicks.
            row.setEnabled(option.isEnabled());
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRowClicked(position, option);
                }
            });
            addView(row);
        }
        // The checks come from the wrapper's current selection, so a selection the wrapper kept
        // shows again after a rebuild.
        updateRows();
    }

    /**
     * Single choice selects the row. Multiple choice toggles it; the clear option (first row of a
     * multi list that has one) replaces every other selection and is dropped when another row is
     * chosen.
     */
    private void onRowClicked(int position, CameraFieldOption option) {
        // Example, multi list whose clear option is row 0: with rows 1 and 2 checked, tapping row
        // 0 takes the clear-option branch; tapping row 3 afterwards takes the last branch, which
        // unchecks row 0 before adding row 3; tapping row 3 again takes the second branch and
        // unchecks it.
        if (!wrapper.isMultiSelectList()) {
            wrapper.setSelection(position);
        } else if (wrapper.isIndexSelected(position)) {
            wrapper.deselectIndex(position);
        } else if (option == wrapper.multiSelectClearOption) {
            wrapper.setSelection(position, true);
        } else {
            // indexOf gives -1 when the clear option is not among the selectable options, and then
            // nothing is deselected.
            int clearIndex = wrapper.getSelectableOptions().indexOf(wrapper.multiSelectClearOption);
            if (clearIndex >= 0) {
                wrapper.deselectIndex(clearIndex);
            }
            wrapper.setSelection(position, false);
        }
        // The checks are redrawn before the listener runs, so a listener that reads this view sees
        // the new selection.
        updateRows();
        if (listener != null) {
            listener.onItemSelected(this, option);
        }
    }

    private void updateRows() {
        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            // The index counts every child; it matches the wrapper's option index because
            // refreshOptions adds nothing but rows.
            if (child instanceof CheckedTextView) {
                ((CheckedTextView) child).setChecked(wrapper.isIndexSelected(index));
            }
        }
    }

    /**
     * Returns the wrapper's answer; the listener is not called.
     */
    public boolean setSelection(int position) {
        boolean selected = wrapper.setSelection(position);
        updateRows();
        return selected;
    }

    public boolean setSelections(List<Integer> selections) {
        boolean selected = wrapper.setSelections(selections);
        updateRows();
        return selected;
    }

    /**
     * Selects by option value through the wrapper; the listener is not called.
     */
    public void updateSelection(String value) {
        wrapper.updateSelection(value);
        updateRows();
    }

    public void setOnListViewItemSelectedListener(OnListViewItemSelectedListener listener) {
        this.listener = listener;
    }
}
