/*
 * Binds the activity_event_player layout, whose playerLayout container includes a second layout
 * that gets its own binding. The include table tells mapBindings to bind that layout into slot 2
 * while ids fill the other slots, and the constructor passes everything to the parent with one
 * local field, the nested binding. This binding's dirty state and the nested binding move
 * together: invalidateAll, hasPendingBindings, executeBindings and setLifecycleOwner each also act
 * on the nested binding, and a change it reports sets a bit through onFieldChange.
 */
package com.fenvotor.android.lib.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.fenvotor.android.BR;
import com.fenvotor.android.lib.R;

public class ActivityEventPlayerBindingImpl extends ActivityEventPlayerBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Sixteen entries, one per slot; setIncludes(1, ...) says the view in slot 1 contains the
        // include tagged md_areas_playback, whose binding goes into slot 2 using the
        // md_areas_playback layout.
        sIncludes = new ViewDataBinding.IncludedLayouts(16);
        sIncludes.setIncludes(1, 
            new String[] {"md_areas_playback"},
            new int[] {2},
            new int[] {R.layout.md_areas_playback});
        sViewsWithIds = new SparseIntArray();
        // Id-bearing views take slots 3 to 15, after the root at 0, the container at 1 and the
        // nested binding at 2.
        sViewsWithIds.put(R.id.topLayout, 3);
        sViewsWithIds.put(R.id.backImage, 4);
        sViewsWithIds.put(R.id.cameraNameText, 5);
        sViewsWithIds.put(R.id.downloadEventLayout, 6);
        sViewsWithIds.put(R.id.dateTextView, 7);
        sViewsWithIds.put(R.id.media_playback_progress_indicator_layout, 8);
        sViewsWithIds.put(R.id.playerControlLayout, 9);
        sViewsWithIds.put(R.id.timeline_previous_button, 10);
        sViewsWithIds.put(R.id.timeline_play_button, 11);
        sViewsWithIds.put(R.id.timeline_keep_playing, 12);
        sViewsWithIds.put(R.id.timeline_next_button, 13);
        sViewsWithIds.put(R.id.bottomLayout, 14);
        sViewsWithIds.put(R.id.eventList, 15);
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivityEventPlayerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    public ActivityEventPlayerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The count of 1 reserves local field 0 for the nested binding, which onFieldChange
        // expects; slot 2 is cast to MdAreasPlaybackBinding and slot 1 to the playerLayout
        // container.
        super(bindingComponent, root, 1
            , (androidx.appcompat.widget.AppCompatImageView) bindings[4]
            , (android.widget.LinearLayout) bindings[14]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            , (com.fenvotor.android.view.CCTextView) bindings[7]
            , (android.widget.LinearLayout) bindings[6]
            , (androidx.recyclerview.widget.RecyclerView) bindings[15]
            , (com.fenvotor.android.view.CCDialogSpinner) bindings[8]
            , (com.fenvotor.android.lib.databinding.MdAreasPlaybackBinding) bindings[2]
            , (android.widget.RelativeLayout) bindings[9]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.TextView) bindings[12]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[10]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // playerLayout is found through its tag rather than an id entry, so its tag is cleared
        // here like the root's.
        this.playerLayout.setTag(null);
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 marks this binding itself dirty; bit 0x1 is left for changes reported by
                // the nested binding.
                mDirtyFlags = 0x2L;
        }
        // Invalidating the nested binding too makes a full refresh rebuild the included views as
        // well.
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
        // Work waiting in the nested binding counts as pending here even when this binding's own
        // flags are zero.
        if (mediaPlaybackView.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Ignores both arguments and reports true for every id.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so the nested binding observes under the same owner as this one.
        mediaPlaybackView.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the nested binding; any other id falls through and returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeMediaPlaybackView((com.fenvotor.android.lib.databinding.MdAreasPlaybackBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeMediaPlaybackView(com.fenvotor.android.lib.databinding.MdAreasPlaybackBinding MediaPlaybackView, int fieldId) {
        // Only a change to all properties (BR._all) counts; flags 0 become 0 | 0x1 = 0x1, so
        // hasPendingBindings returns true, and returning true lets the base class request a
        // rebind.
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
            // Flags are cleared before the nested binding runs, so a change it reports during that
            // run sets a fresh bit instead of being wiped.
            mDirtyFlags = 0;
        }
        // executeBindingsOn runs the nested binding's pending bindings in the same pass.
        executeBindingsOn(mediaPlaybackView);
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): mediaPlaybackView
        flag 1 (0x2L): null
    flag mapping end*/
}
