/*
 * Concrete binding for the create-filter layout: it locates its views once and has no variables or
 * expressions to update. sViewsWithIds gives each view with an id a slot from 1 to 32 in an array
 * that mapBindings fills, and slot 0 holds the root ConstraintLayout. The second constructor casts
 * each slot into the parent's parameter order. After construction the binding stores itself on the
 * root and invalidateAll requests a rebind, whose executeBindings only clears the dirty flags.
 */
package com.fenvotor.android.lib.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.fenvotor.android.lib.R;

public class ActivityCreateFilterBindingImpl extends ActivityCreateFilterBinding  {

    /**
     * Null because this layout includes no other bound layouts.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The constructor below reads views by these slot numbers, so renumbering a slot here
        // means moving its cast there too.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.topLayout, 1);
        sViewsWithIds.put(R.id.backImage, 2);
        sViewsWithIds.put(R.id.filterText, 3);
        sViewsWithIds.put(R.id.dateFilter, 4);
        sViewsWithIds.put(R.id.timelineToggle, 5);
        sViewsWithIds.put(R.id.clearFilterText, 6);
        sViewsWithIds.put(R.id.filterNameEditText, 7);
        sViewsWithIds.put(R.id.cameraDropDown, 8);
        sViewsWithIds.put(R.id.searchCameraName, 9);
        sViewsWithIds.put(R.id.selectedCameraList, 10);
        sViewsWithIds.put(R.id.viewLine1, 11);
        sViewsWithIds.put(R.id.groupLayout, 12);
        sViewsWithIds.put(R.id.groupDropDown, 13);
        sViewsWithIds.put(R.id.searchGroupName, 14);
        sViewsWithIds.put(R.id.selectedGroupName, 15);
        sViewsWithIds.put(R.id.viewLine2, 16);
        sViewsWithIds.put(R.id.hardwareLayout, 17);
        sViewsWithIds.put(R.id.hardwareEventDropDown, 18);
        sViewsWithIds.put(R.id.searchHardwareEvent, 19);
        sViewsWithIds.put(R.id.selectedHardwareEvent, 20);
        sViewsWithIds.put(R.id.viewLine3, 21);
        sViewsWithIds.put(R.id.cloudAiLayout, 22);
        sViewsWithIds.put(R.id.cloudAiText, 23);
        sViewsWithIds.put(R.id.cloudAiDropDown, 24);
        sViewsWithIds.put(R.id.selectCloudAi, 25);
        sViewsWithIds.put(R.id.signDropDown, 26);
        sViewsWithIds.put(R.id.signInput, 27);
        sViewsWithIds.put(R.id.valueInput, 28);
        sViewsWithIds.put(R.id.addCloudAiFilter, 29);
        sViewsWithIds.put(R.id.selectedCloudAiList, 30);
        sViewsWithIds.put(R.id.cancelText, 31);
        sViewsWithIds.put(R.id.applyButton, 32);
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    /**
     * 33 covers the root slot plus the 32 ids registered in sViewsWithIds.
     */
    public ActivityCreateFilterBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 33, sIncludes, sViewsWithIds));
    }
    /**
     * Example: R.id.addCloudAiFilter maps to slot 29, so bindings[29] becomes the first view
     * argument, addCloudAiFilter. The count 0 is passed because there are no observed fields.
     */
    public ActivityCreateFilterBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatButton) bindings[29]
            , (androidx.appcompat.widget.AppCompatButton) bindings[32]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[8]
            , (androidx.appcompat.widget.AppCompatButton) bindings[31]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[24]
            , (android.widget.LinearLayout) bindings[22]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[23]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.EditText) bindings[7]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[13]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[12]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[18]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[17]
            , (android.widget.EditText) bindings[9]
            , (android.widget.EditText) bindings[14]
            , (android.widget.EditText) bindings[19]
            , (android.widget.EditText) bindings[25]
            , (androidx.recyclerview.widget.RecyclerView) bindings[10]
            , (androidx.recyclerview.widget.RecyclerView) bindings[30]
            , (androidx.recyclerview.widget.RecyclerView) bindings[15]
            , (androidx.recyclerview.widget.RecyclerView) bindings[20]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[26]
            , (android.widget.EditText) bindings[27]
            , (com.fenvotor.android.controller.activity.util.SpinnerTrigger) bindings[5]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.EditText) bindings[28]
            , (android.view.View) bindings[11]
            , (android.view.View) bindings[16]
            , (android.view.View) bindings[21]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // The slot-0 view's tag is cleared, separately from the dataBinding key that the next line
        // uses to store the binding on root.
        this.mboundView0.setTag(null);
        // marks the root view as owned by this binding
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        // Runs last, so the first rebind is requested only after every field has been assigned.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // mDirtyFlags is read and written only under this lock; bit 0 marks a full rebind as
        // pending.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * There are no variables to store, so the id and value are ignored.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    /**
     * Returns false because no observable fields are registered, so a change never marks the
     * binding dirty.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * No views are written here; resetting the flags to 0 is what makes hasPendingBindings report
     * false afterwards.
     */
    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
