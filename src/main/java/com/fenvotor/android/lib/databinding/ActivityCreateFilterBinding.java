/*
 * Declares typed handles to the views of the create-filter layout, plus static factories that
 * inflate that layout or bind an existing view of it. Each view with an id in
 * R.layout.activity_create_filter is a public final field, set once by the constructor, which a
 * concrete subclass calls with views it has already located. Every inflate overload ends in
 * ViewDataBinding.inflateInternal with this layout id, and bind passes an existing view to
 * ViewDataBinding.bind and casts the result. Overloads without a component argument supply
 * DataBindingUtil.getDefaultComponent().
 */
package com.fenvotor.android.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvotor.android.controller.activity.util.SpinnerTrigger;
import com.fenvotor.android.lib.R;

/**
 * Abstract, so instances come from a subclass such as ActivityCreateFilterBindingImpl, which
 * supplies the views and the binding behaviour.
 */
public abstract class ActivityCreateFilterBinding extends ViewDataBinding {
  /**
   * Fields are declared in alphabetical order of their names, and the constructor takes its
   * parameters in the same order. A subclass must therefore pass its views positionally in exactly
   * this sequence.
   */
  @NonNull
  public final AppCompatButton addCloudAiFilter;

  @NonNull
  public final AppCompatButton applyButton;

  @NonNull
  public final AppCompatImageView backImage;

  @NonNull
  public final AppCompatImageView cameraDropDown;

  @NonNull
  public final AppCompatButton cancelText;

  @NonNull
  public final AppCompatTextView clearFilterText;

  @NonNull
  public final AppCompatImageView cloudAiDropDown;

  @NonNull
  public final LinearLayout cloudAiLayout;

  @NonNull
  public final AppCompatTextView cloudAiText;

  @NonNull
  public final RelativeLayout dateFilter;

  @NonNull
  public final EditText filterNameEditText;

  @NonNull
  public final AppCompatTextView filterText;

  @NonNull
  public final AppCompatImageView groupDropDown;

  @NonNull
  public final ConstraintLayout groupLayout;

  @NonNull
  public final AppCompatImageView hardwareEventDropDown;

  @NonNull
  public final ConstraintLayout hardwareLayout;

  @NonNull
  public final EditText searchCameraName;

  @NonNull
  public final EditText searchGroupName;

  @NonNull
  public final EditText searchHardwareEvent;

  @NonNull
  public final EditText selectCloudAi;

  @NonNull
  public final RecyclerView selectedCameraList;

  @NonNull
  public final RecyclerView selectedCloudAiList;

  @NonNull
  public final RecyclerView selectedGroupName;

  @NonNull
  public final RecyclerView selectedHardwareEvent;

  @NonNull
  public final AppCompatImageView signDropDown;

  @NonNull
  public final EditText signInput;

  @NonNull
  public final SpinnerTrigger timelineToggle;

  @NonNull
  public final RelativeLayout topLayout;

  @NonNull
  public final EditText valueInput;

  @NonNull
  public final View viewLine1;

  @NonNull
  public final View viewLine2;

  @NonNull
  public final View viewLine3;

  /**
   * _localFieldCount goes straight to ViewDataBinding as the number of observable fields the
   * binding tracks; ActivityCreateFilterBindingImpl passes 0.
   */
  public ActivityCreateFilterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatButton addCloudAiFilter, AppCompatButton applyButton,
      AppCompatImageView backImage, AppCompatImageView cameraDropDown,
      AppCompatButton cancelText, AppCompatTextView clearFilterText,
      AppCompatImageView cloudAiDropDown, LinearLayout cloudAiLayout,
      AppCompatTextView cloudAiText, RelativeLayout dateFilter, EditText filterNameEditText,
      AppCompatTextView filterText, AppCompatImageView groupDropDown,
      ConstraintLayout groupLayout, AppCompatImageView hardwareEventDropDown,
      ConstraintLayout hardwareLayout, EditText searchCameraName, EditText searchGroupName,
      EditText searchHardwareEvent, EditText selectCloudAi, RecyclerView selectedCameraList,
      RecyclerView selectedCloudAiList, RecyclerView selectedGroupName,
      RecyclerView selectedHardwareEvent, AppCompatImageView signDropDown, EditText signInput,
      SpinnerTrigger timelineToggle, RelativeLayout topLayout, EditText valueInput, View viewLine1,
      View viewLine2, View viewLine3) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addCloudAiFilter = addCloudAiFilter;
    this.applyButton = applyButton;
    this.backImage = backImage;
    this.cameraDropDown = cameraDropDown;
    this.cancelText = cancelText;
    this.clearFilterText = clearFilterText;
    this.cloudAiDropDown = cloudAiDropDown;
    this.cloudAiLayout = cloudAiLayout;
    this.cloudAiText = cloudAiText;
    this.dateFilter = dateFilter;
    this.filterNameEditText = filterNameEditText;
    this.filterText = filterText;
    this.groupDropDown = groupDropDown;
    this.groupLayout = groupLayout;
    this.hardwareEventDropDown = hardwareEventDropDown;
    this.hardwareLayout = hardwareLayout;
    this.searchCameraName = searchCameraName;
    this.searchGroupName = searchGroupName;
    this.searchHardwareEvent = searchHardwareEvent;
    this.selectCloudAi = selectCloudAi;
    this.selectedCameraList = selectedCameraList;
    this.selectedCloudAiList = selectedCloudAiList;
    this.selectedGroupName = selectedGroupName;
    this.selectedHardwareEvent = selectedHardwareEvent;
    this.signDropDown = signDropDown;
    this.signInput = signInput;
    this.timelineToggle = timelineToggle;
    this.topLayout = topLayout;
    this.valueInput = valueInput;
    this.viewLine1 = viewLine1;
    this.viewLine2 = viewLine2;
    this.viewLine3 = viewLine3;
  }

  /**
   * Inflates detached, with no parent, using the default component, by delegating to the
   * deprecated overload that takes a component.
   */
  @NonNull
  public static ActivityCreateFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * root supplies the layout parameters for the inflated view, and when attachToRoot is true the
   * view is also added to it.
   */
  @NonNull
  public static ActivityCreateFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityCreateFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_create_filter, root, attachToRoot, component);
  }

  /**
   * Equivalent to passing a null root with attachToRoot set to false, so the inflated view starts
   * detached.
   */
  @NonNull
  @Deprecated
  public static ActivityCreateFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_create_filter, null, false, component);
  }

  /**
   * Wraps a view that has already been inflated, using the default component.
   */
  public static ActivityCreateFilterBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityCreateFilterBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the mapper returning a subclass of this type for
    // R.layout.activity_create_filter; DataBinderMapperImpl returns
    // ActivityCreateFilterBindingImpl for a view tagged "layout/activity_create_filter_0" and
    // throws for any other tag.
    return (ActivityCreateFilterBinding)ViewDataBinding.bind(component, view, R.layout.activity_create_filter);
  }
}
