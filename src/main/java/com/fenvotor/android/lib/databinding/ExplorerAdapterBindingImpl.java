/*
 * Binds the explorer list row. mapBindings fills a 12-slot array from the view tree, and the
 * constructor casts slots 1 through 11 into the base fields in alphabetical order. Slot 0 is the
 * root ConstraintLayout, which is kept locally. With no variables or observed fields, the dirty
 * flag only records that a pass is pending, and executeBindings clears it without setting any view
 * value.
 */
package com.fenvotor.android.lib.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.fenvotor.android.lib.R;

public class ExplorerAdapterBindingImpl extends ExplorerAdapterBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The eleven ids map to indexes 1 through 11, and these plus the root at 0 give the 12
        // passed to mapBindings. A view whose id is missing from the layout leaves its slot null.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.imageMainLayout, 1);
        sViewsWithIds.put(R.id.eventSnapShot, 2);
        sViewsWithIds.put(R.id.eventImageScroll, 3);
        sViewsWithIds.put(R.id.imageConstraintLayout, 4);
        sViewsWithIds.put(R.id.eventImage, 5);
        sViewsWithIds.put(R.id.placeholderLayout, 6);
        sViewsWithIds.put(R.id.cctvImage, 7);
        sViewsWithIds.put(R.id.cameraText, 8);
        sViewsWithIds.put(R.id.dateTextView, 9);
        sViewsWithIds.put(R.id.cameraEventList, 10);
        sViewsWithIds.put(R.id.downloadEventLayout, 11);
    }
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ExplorerAdapterBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    public ExplorerAdapterBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order differs from argument order; for example the nested event list comes from
        // index 10 yet is the first argument. The base constructor fixes the argument order, so
        // reordering here breaks the casts.
        super(bindingComponent, root, 0
            , (androidx.recyclerview.widget.RecyclerView) bindings[10]
            , (com.fenvotor.android.view.CCTextView) bindings[8]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[7]
            , (com.fenvotor.android.view.CCTextView) bindings[9]
            , (android.widget.LinearLayout) bindings[11]
            , (com.fenvotor.android.controller.activity.eventexplorer.RoundRectCornerImageView) bindings[5]
            , (com.fenvotor.android.controller.activity.util.CustomHorizontalScrollView) bindings[3]
            , (com.fenvotor.android.controller.activity.eventexplorer.RoundRectCornerImageView) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (android.widget.RelativeLayout) bindings[6]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Removes the binding tag that located the root so it is not mapped again as a binding
        // root.
        this.mboundView0.setTag(null);
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets the single flag so the scheduled pass runs once; the all-ones initial value
                // is already overwritten by this point.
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With 0 local fields no case exists, so every change returns false and schedules nothing.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Clearing is all that happens; the row's views get their content from outside the
            // binding.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
