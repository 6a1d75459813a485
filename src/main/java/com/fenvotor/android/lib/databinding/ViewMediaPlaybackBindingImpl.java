/*
 * Concrete binding for view_media_playback that only collects view references: it declares no
 * variables and observes no fields, so a binding pass does nothing but clear the dirty flag. The
 * constructor maps the views of the root through mapBindings using the sViewsWithIds table, passes
 * them to the parent in a fixed index order, tags the root with this binding and marks everything
 * dirty. mDirtyFlags, read and written while synchronized on this, is the only state shared by
 * invalidateAll, hasPendingBindings and executeBindings.
 */
package com.fenvotor.android.lib.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fenvotor.android.lib.R;
import com.fenvotor.android.view.CCDialogSpinner;
import com.fenvotor.android.view.playback.MediaPlaybackFrameLayout;
import com.joanzapata.iconify.widget.IconButton;

public class ViewMediaPlaybackBindingImpl extends ViewMediaPlaybackBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the bindings array; slot 0 has no id entry here and is
        // cast to the MediaPlaybackFrameLayout.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.media_playback_layout, 1);
        sViewsWithIds.put(R.id.media_playback_snapshot_view, 2);
        sViewsWithIds.put(R.id.media_playback_image_view, 3);
        sViewsWithIds.put(R.id.muteIcon, 4);
        sViewsWithIds.put(R.id.media_playback_progress_indicator_layout, 5);
    }

    public ViewMediaPlaybackBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The size 6 covers slot 0 plus the five id-mapped slots 1 to 5; no layouts are included,
        // so sIncludes is null.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    public ViewMediaPlaybackBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The indices must match sViewsWithIds: media_playback_image_view maps to 3, so
        // bindings[3] fills the mediaPlaybackImageView parameter. The local field count is 0
        // because nothing is observed.
        super(bindingComponent, root, 0
            , (com.fenvotor.android.view.playback.MediaPlaybackFrameLayout) bindings[0]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.RelativeLayout) bindings[1]
            , (com.fenvotor.android.view.CCDialogSpinner) bindings[5]
            , (android.widget.ImageView) bindings[2]
            , (com.joanzapata.iconify.widget.IconButton) bindings[4]
            );
        this.layout2.setTag(null);
        // Stores this binding on the root under the library's dataBinding tag, so later lookups on
        // the same root find this instance.
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
                // No expressions exist, so a pass only clears the flags, after which
                // hasPendingBindings reports false.
                mDirtyFlags = 0;
        }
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
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value marks pending work; requestRebind runs outside the lock, after
                // the flag is set.
                mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Reports true for any variableId although nothing is stored.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so a change never triggers a rebind.
        return false;
    }

    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
