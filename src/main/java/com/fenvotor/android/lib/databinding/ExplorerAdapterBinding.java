/*
 * Declares the binding for the explorer list row, which holds a snapshot image, a horizontally
 * scrolling image strip, a placeholder, camera and date labels, a nested event list and a download
 * area. Each field is a final reference to a view that the concrete binding resolves once at
 * construction. Every static inflate and bind overload passes the same layout resource to the
 * library, so all of them return this type for that layout. The overloads without a component use
 * the library's process-wide default component.
 */
package com.fenvotor.android.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvotor.android.controller.activity.eventexplorer.RoundRectCornerImageView;
import com.fenvotor.android.controller.activity.util.CustomHorizontalScrollView;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.view.CCTextView;

public abstract class ExplorerAdapterBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView cameraEventList;

  @NonNull
  public final CCTextView cameraText;

  @NonNull
  public final AppCompatImageView cctvImage;

  @NonNull
  public final CCTextView dateTextView;

  @NonNull
  public final LinearLayout downloadEventLayout;

  @NonNull
  public final RoundRectCornerImageView eventImage;

  @NonNull
  public final CustomHorizontalScrollView eventImageScroll;

  @NonNull
  public final RoundRectCornerImageView eventSnapShot;

  @NonNull
  public final ConstraintLayout imageConstraintLayout;

  @NonNull
  public final ConstraintLayout imageMainLayout;

  @NonNull
  public final RelativeLayout placeholderLayout;

  /**
   * The arguments arrive in alphabetical field order, not layout order; a concrete binding must
   * keep that order when it casts its bindings array.
   */
  public ExplorerAdapterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView cameraEventList, CCTextView cameraText, AppCompatImageView cctvImage,
      CCTextView dateTextView, LinearLayout downloadEventLayout, RoundRectCornerImageView eventImage,
      CustomHorizontalScrollView eventImageScroll, RoundRectCornerImageView eventSnapShot,
      ConstraintLayout imageConstraintLayout, ConstraintLayout imageMainLayout,
      RelativeLayout placeholderLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cameraEventList = cameraEventList;
    this.cameraText = cameraText;
    this.cctvImage = cctvImage;
    this.dateTextView = dateTextView;
    this.downloadEventLayout = downloadEventLayout;
    this.eventImage = eventImage;
    this.eventImageScroll = eventImageScroll;
    this.eventSnapShot = eventSnapShot;
    this.imageConstraintLayout = imageConstraintLayout;
    this.imageMainLayout = imageMainLayout;
    this.placeholderLayout = placeholderLayout;
  }

  @NonNull
  public static ExplorerAdapterBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates to the deprecated overload with the default component, which stays null unless the
    // app has set one.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ExplorerAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // This overload passes no parent and no attach, so the row gets no layout params from a parent
    // until it is added to one.
    return ViewDataBinding.<ExplorerAdapterBinding>inflateInternal(inflater, R.layout.explorer_adapter, null, false, component);
  }

  @NonNull
  public static ExplorerAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ExplorerAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true, the row is added to root during inflation, and an adapter would then
    // add it a second time.
    return ViewDataBinding.<ExplorerAdapterBinding>inflateInternal(inflater, R.layout.explorer_adapter, root, attachToRoot, component);
  }

  public static ExplorerAdapterBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ExplorerAdapterBinding bind(@NonNull View view, @Nullable Object component) {
    // The unchecked cast assumes the view was inflated from the explorer row layout.
    return (ExplorerAdapterBinding)bind(component, view, R.layout.explorer_adapter);
  }
}
