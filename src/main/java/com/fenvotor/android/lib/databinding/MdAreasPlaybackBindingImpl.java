/*
 * Builds the md_areas_playback binding from an inflated tree whose root is a
 * MediaPlaybackFrameLayout. The two-argument constructor collects the views into a five-slot
 * array, and the second constructor hands the four id-bearing ones to MdAreasPlaybackBinding. The
 * dirty flag is then reset to request one rebind. There are no variables or observable fields, so
 * executeBindings only clears the flag.
 */
package com.fenvotor.android.lib.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.fenvotor.android.lib.R;

public class MdAreasPlaybackBindingImpl extends MdAreasPlaybackBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Slot numbers are array indices: 0 is the root and 1 to 4 come from these ids, which
        // gives the size 5 used by mapBindings.
        sViewsWithIds.put(R.id.media_playback_layout, 1);
        sViewsWithIds.put(R.id.media_playback_image_view, 2);
        sViewsWithIds.put(R.id.media_playback_blackout_view, 3);
        sViewsWithIds.put(R.id.media_playback_snapshot_view, 4);
    }
    @NonNull
    public final com.fenvotor.android.view.playback.MediaPlaybackFrameLayout mboundView0;

    public MdAreasPlaybackBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    public MdAreasPlaybackBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass parameter order, not slot order: slot 3 is the blackout
        // view, 2 the image view, 1 the layout and 4 the snapshot view.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[3]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.ImageView) bindings[4]
            );
        this.mboundView0 = (com.fenvotor.android.view.playback.MediaPlaybackFrameLayout) bindings[0];
        // Clears the root's plain tag once it has been mapped; the binding itself is stored under
        // the dataBinding id on the next line.
        this.mboundView0.setTag(null);
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        // Runs after the field initializer has set every bit of mDirtyFlags. It narrows the value
        // to 1L before calling requestRebind().
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
                mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
