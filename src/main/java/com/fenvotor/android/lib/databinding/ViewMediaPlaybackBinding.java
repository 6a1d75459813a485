/*
 * Declares the typed view holder for the view_media_playback layout. It keeps final references to
 * six views from that layout and offers static factories that either inflate the layout or wrap a
 * view that is already inflated. Every inflate overload ends in ViewDataBinding.inflateInternal
 * with R.layout.view_media_playback, and both bind overloads end in ViewDataBinding.bind.
 * Overloads without a component argument pass DataBindingUtil.getDefaultComponent().
 */
package com.fenvotor.android.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenvotor.android.lib.R;
import com.fenvotor.android.view.CCDialogSpinner;
import com.fenvotor.android.view.playback.MediaPlaybackFrameLayout;
import com.joanzapata.iconify.widget.IconButton;

public abstract class ViewMediaPlaybackBinding extends ViewDataBinding {

    @NonNull
    public final MediaPlaybackFrameLayout layout2;

    @NonNull
    public final ImageView mediaPlaybackImageView;

    @NonNull
    public final RelativeLayout mediaPlaybackLayout;

    @NonNull
    public final CCDialogSpinner mediaPlaybackProgressIndicatorLayout;

    @NonNull
    public final ImageView mediaPlaybackSnapshotView;

    @NonNull
    public final IconButton muteIcon;

    /**
     * Hands the component, root and count of observed local fields to the base class, then stores
     * each view; the fields are final, so the view set is fixed once the binding is built.
     */
    public ViewMediaPlaybackBinding(Object _bindingComponent, View _root, int _localFieldCount,
        MediaPlaybackFrameLayout layout2, ImageView mediaPlaybackImageView,
        RelativeLayout mediaPlaybackLayout, CCDialogSpinner mediaPlaybackProgressIndicatorLayout,
        ImageView mediaPlaybackSnapshotView, IconButton muteIcon) {
        super(_bindingComponent, _root, _localFieldCount);
        this.layout2 = layout2;
        this.mediaPlaybackImageView = mediaPlaybackImageView;
        this.mediaPlaybackLayout = mediaPlaybackLayout;
        this.mediaPlaybackProgressIndicatorLayout = mediaPlaybackProgressIndicatorLayout;
        this.mediaPlaybackSnapshotView = mediaPlaybackSnapshotView;
        this.muteIcon = muteIcon;
    }

    @NonNull
    public static ViewMediaPlaybackBinding inflate(@NonNull LayoutInflater inflater) {
        // Routes to the component overload, which inflates with a null parent and attachToRoot
        // false, so the caller must add the returned root to a hierarchy.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * With attachToRoot true the inflated layout is added to root; with false, root only supplies
     * layout parameters.
     */
    @NonNull
    public static ViewMediaPlaybackBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ViewMediaPlaybackBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable android.view.ViewGroup root, boolean attachToRoot,
        @Nullable Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.view_media_playback, root, attachToRoot, component);
    }

    @NonNull
    @Deprecated
    public static ViewMediaPlaybackBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.view_media_playback, null, false, component);
    }

    public static ViewMediaPlaybackBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ViewMediaPlaybackBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast to this type assumes the view was inflated from view_media_playback, the layout
        // id passed to the base bind call.
        return (ViewMediaPlaybackBinding)ViewDataBinding.bind(component, view, R.layout.view_media_playback);
    }
}
