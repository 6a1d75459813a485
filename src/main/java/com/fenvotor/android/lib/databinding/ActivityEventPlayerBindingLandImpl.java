/*
 * Binds the landscape event player layout. mapBindings walks the inflated view tree once and fills
 * a 15-slot array, which the constructor passes to the base class as typed view references. The
 * layout has no variables or expressions, so the only state is mDirtyFlags, a bit set guarded by
 * synchronized(this). The included playback layout is a child binding: invalidation, pending
 * checks, lifecycle owner and execution are forwarded to it, and a whole-object change in it sets
 * bit 0x1 so the parent schedules a rebind.
 */
package com.fenvotor.android.lib.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.fenvotor.android.BR;
import com.fenvotor.android.lib.R;

public class ActivityEventPlayerBindingLandImpl extends ActivityEventPlayerBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(15);
        // The include found inside the view at index 1 becomes a child binding stored at index 2.
        // The three arrays are parallel, with one entry per include.
        sIncludes.setIncludes(1, 
            new String[] {"md_areas_playback"},
            new int[] {2},
            new int[] {R.layout.md_areas_playback});
        // Lists views found by id rather than by binding tag. Indexes 0 and 1 are found by tag and
        // index 2 is the include, so none of the three appear here.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.topLayout, 3);
        sViewsWithIds.put(R.id.backImage, 4);
        sViewsWithIds.put(R.id.cameraNameText, 5);
        sViewsWithIds.put(R.id.downloadEventLayout, 6);
        sViewsWithIds.put(R.id.dateTextView, 7);
        sViewsWithIds.put(R.id.media_playback_progress_indicator_layout, 8);
        sViewsWithIds.put(R.id.playerControlLayout, 9);
        sViewsWithIds.put(R.id.timeline_previous_button, 10);
        sViewsWithIds.put(R.id.timeline_play_button, 11);
        sViewsWithIds.put(R.id.timeline_next_button, 12);
        sViewsWithIds.put(R.id.bottomLayout, 13);
        sViewsWithIds.put(R.id.eventList, 14);
    }
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivityEventPlayerBindingLandImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    public ActivityEventPlayerBindingLandImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the count of observed local fields; the included playback binding is field 0.
        // No view fills the null slot in this layout, so code reading that reference must handle
        // null.
        super(bindingComponent, root, 1
            , (androidx.appcompat.widget.AppCompatImageView) bindings[4]
            , (android.widget.LinearLayout) bindings[13]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            , (com.fenvotor.android.view.CCTextView) bindings[7]
            , (android.widget.LinearLayout) bindings[6]
            , (androidx.recyclerview.widget.RecyclerView) bindings[14]
            , (com.fenvotor.android.view.CCDialogSpinner) bindings[8]
            , (com.fenvotor.android.lib.databinding.MdAreasPlaybackBinding) bindings[2]
            , (android.widget.RelativeLayout) bindings[9]
            , (android.widget.RelativeLayout) bindings[1]
            , null
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[10]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.playerLayout.setTag(null);
        // Storing this binding on the root under the library's key lets later bind calls on the
        // same root return this instance without mapping again.
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is an assignment, not an OR, so a pending child bit is replaced: 0x3
                // becomes 0x2. The child is invalidated separately on the next line.
                mDirtyFlags = 0x2L;
        }
        mediaPlaybackView.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (mediaPlaybackView.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        mediaPlaybackView.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0 is observed. Any other id falls through to false and triggers no
        // rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeMediaPlaybackView((com.fenvotor.android.lib.databinding.MdAreasPlaybackBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeMediaPlaybackView(com.fenvotor.android.lib.databinding.MdAreasPlaybackBinding MediaPlaybackView, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Flags are cleared under the lock before the child runs. A change that arrives during
            // execution therefore sets a fresh bit and causes another pass.
            mDirtyFlags = 0;
        }
        executeBindingsOn(mediaPlaybackView);
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): mediaPlaybackView
        flag 1 (0x2L): null
    flag mapping end*/
}
