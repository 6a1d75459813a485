/*
 * Declares typed handles to the four id-bearing views of the md_areas_playback layout, plus the
 * static entry points that build them. Every inflate overload ends in inflateInternal with that
 * layout resource, and every bind overload ends in ViewDataBinding.bind with it. The concrete
 * object returned therefore comes from the binding library's mapper, not from this class.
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

public abstract class MdAreasPlaybackBinding extends ViewDataBinding {
  @NonNull
  public final View mediaPlaybackBlackoutView;

  @NonNull
  public final ImageView mediaPlaybackImageView;

  @NonNull
  public final RelativeLayout mediaPlaybackLayout;

  @NonNull
  public final ImageView mediaPlaybackSnapshotView;

  /**
   * Keeps the four views as final fields, which are set once here and never reassigned.
   */
  public MdAreasPlaybackBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View mediaPlaybackBlackoutView, ImageView mediaPlaybackImageView,
      RelativeLayout mediaPlaybackLayout, ImageView mediaPlaybackSnapshotView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.mediaPlaybackBlackoutView = mediaPlaybackBlackoutView;
    this.mediaPlaybackImageView = mediaPlaybackImageView;
    this.mediaPlaybackLayout = mediaPlaybackLayout;
    this.mediaPlaybackSnapshotView = mediaPlaybackSnapshotView;
  }

  @NonNull
  public static MdAreasPlaybackBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching, so the caller must add the root to a
    // hierarchy itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MdAreasPlaybackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<MdAreasPlaybackBinding>inflateInternal(inflater, R.layout.md_areas_playback, null, false, component);
  }

  @NonNull
  public static MdAreasPlaybackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MdAreasPlaybackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<MdAreasPlaybackBinding>inflateInternal(inflater, R.layout.md_areas_playback, root, attachToRoot, component);
  }

  /**
   * Binds a view already inflated from md_areas_playback, using the default component.
   */
  public static MdAreasPlaybackBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MdAreasPlaybackBinding bind(@NonNull View view, @Nullable Object component) {
    return (MdAreasPlaybackBinding)bind(component, view, R.layout.md_areas_playback);
  }
}
