/*
 * Gives typed access to the fifteen views of the activity_event_explorer layout and the entry
 * points that create or attach such a binding. The inflate overloads without a component fill in
 * the default component from DataBindingUtil and delegate to the four-argument or two-argument
 * form, which call inflateInternal with the layout resource. The bind overloads likewise end in
 * ViewDataBinding.bind with that layout id. Concrete subclasses build the view array and pass each
 * view to the constructor, which keeps them in final fields for the binding's lifetime.
 */
package com.fenvotor.android.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvotor.android.controller.activity.util.SpinnerTrigger;
import com.fenvotor.android.lib.R;

public abstract class ActivityEventExplorerBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView addImage;

  @NonNull
  public final AppCompatImageView backIcon;

  @NonNull
  public final AppCompatImageView backImage;

  @NonNull
  public final RecyclerView cameraEventList;

  @NonNull
  public final ImageView dateFilter;

  @NonNull
  public final ImageView filterIcon;

  @NonNull
  public final RelativeLayout filterLayout;

  @NonNull
  public final RecyclerView filterList;

  @NonNull
  public final RelativeLayout layout1;

  @NonNull
  public final AppCompatImageView lockButton;

  @NonNull
  public final ConstraintLayout mainLayout;

  @NonNull
  public final AppCompatTextView noDataTextView;

  @NonNull
  public final ConstraintLayout recordingDisableLayout;

  @NonNull
  public final SpinnerTrigger timelineToggle;

  @NonNull
  public final RelativeLayout topLayout;

  /**
   * The view arguments arrive in alphabetical field order, not layout order, so a subclass must
   * cast each slot of its view array into the matching position; swapping two views of the same
   * type would still compile but wire the wrong view. _localFieldCount tells the superclass how
   * many observable fields this binding tracks.
   */
  public ActivityEventExplorerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView addImage, AppCompatImageView backIcon, AppCompatImageView backImage,
      RecyclerView cameraEventList, ImageView dateFilter, ImageView filterIcon,
      RelativeLayout filterLayout, RecyclerView filterList, RelativeLayout layout1,
      AppCompatImageView lockButton, ConstraintLayout mainLayout, AppCompatTextView noDataTextView,
      ConstraintLayout recordingDisableLayout, SpinnerTrigger timelineToggle,
      RelativeLayout topLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addImage = addImage;
    this.backIcon = backIcon;
    this.backImage = backImage;
    this.cameraEventList = cameraEventList;
    this.dateFilter = dateFilter;
    this.filterIcon = filterIcon;
    this.filterLayout = filterLayout;
    this.filterList = filterList;
    this.layout1 = layout1;
    this.lockButton = lockButton;
    this.mainLayout = mainLayout;
    this.noDataTextView = noDataTextView;
    this.recordingDisableLayout = recordingDisableLayout;
    this.timelineToggle = timelineToggle;
    this.topLayout = topLayout;
  }

  @NonNull
  public static ActivityEventExplorerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * With attachToRoot true the inflated tree is added to root; with false, root only supplies
   * layout parameters and may be null.
   */
  @NonNull
  public static ActivityEventExplorerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityEventExplorerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityEventExplorerBinding>inflateInternal(inflater, R.layout.activity_event_explorer, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, so the returned root gets no layout parameters
   * from a container.
   */
  @Deprecated
  @NonNull
  public static ActivityEventExplorerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityEventExplorerBinding>inflateInternal(inflater, R.layout.activity_event_explorer, null, false, component);
  }

  /**
   * Use this on a view already inflated from activity_event_explorer; the default component is
   * looked up on each call.
   */
  public static ActivityEventExplorerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * ViewDataBinding.bind picks the binding for the given layout id, and the cast relies on the
   * view having come from this layout.
   */
  @Deprecated
  public static ActivityEventExplorerBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityEventExplorerBinding)bind(component, view, R.layout.activity_event_explorer);
  }
}
