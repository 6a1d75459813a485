/*
 * Exposes the crossImage and eventName views of the select_selection_cross layout and the static
 * ways to obtain them. Inflation goes through inflateInternal, and binding an existing view goes
 * through ViewDataBinding.bind, both keyed to that layout resource. Overloads without a component
 * use DataBindingUtil.getDefaultComponent(), and the overloads that take one are deprecated.
 */
package com.fenvotor.android.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenvotor.android.lib.R;

public abstract class SelectSelectionCrossBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView crossImage;

  @NonNull
  public final AppCompatTextView eventName;

  /**
   * Stores the views received from the concrete subclass's mapped array; both fields are final and
   * set only here.
   */
  public SelectSelectionCrossBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView crossImage, AppCompatTextView eventName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.crossImage = crossImage;
    this.eventName = eventName;
  }

  @NonNull
  public static SelectSelectionCrossBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SelectSelectionCrossBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passing null as the parent with attachToRoot false leaves the returned root detached.
    return ViewDataBinding.<SelectSelectionCrossBinding>inflateInternal(inflater, R.layout.select_selection_cross, null, false, component);
  }

  @NonNull
  public static SelectSelectionCrossBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SelectSelectionCrossBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With a non-null root and attachToRoot true, the inflated view is added to root.
    return ViewDataBinding.<SelectSelectionCrossBinding>inflateInternal(inflater, R.layout.select_selection_cross, root, attachToRoot, component);
  }

  /**
   * Uses the default component; the view must come from select_selection_cross.
   */
  public static SelectSelectionCrossBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SelectSelectionCrossBinding bind(@NonNull View view, @Nullable Object component) {
    return (SelectSelectionCrossBinding)bind(component, view, R.layout.select_selection_cross);
  }
}
