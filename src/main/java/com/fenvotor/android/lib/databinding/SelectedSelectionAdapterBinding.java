/*
 * Holds the cameraText and textView views of the selected_selection_adapter layout and provides
 * the factories that produce them. Inflate overloads resolve to inflateInternal and bind overloads
 * resolve to ViewDataBinding.bind, each with this layout resource. Overloads lacking a component
 * use DataBindingUtil.getDefaultComponent().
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

public abstract class SelectedSelectionAdapterBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatTextView cameraText;

  @NonNull
  public final AppCompatImageView textView;

  /**
   * Both fields are final and assigned once, from the views the subclass casts out of its bindings
   * array.
   */
  public SelectedSelectionAdapterBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppCompatTextView cameraText, AppCompatImageView textView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cameraText = cameraText;
    this.textView = textView;
  }

  @Deprecated
  @NonNull
  public static SelectedSelectionAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<SelectedSelectionAdapterBinding>inflateInternal(inflater, R.layout.selected_selection_adapter, null, false, component);
  }

  @NonNull
  public static SelectedSelectionAdapterBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent, through the deprecated component overload.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static SelectedSelectionAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards to the four-argument overload with the default component; when attachToRoot is
    // true, the root is added to the given parent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SelectedSelectionAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<SelectedSelectionAdapterBinding>inflateInternal(inflater, R.layout.selected_selection_adapter, root, attachToRoot, component);
  }

  /**
   * The view passed in should be a root inflated from selected_selection_adapter.
   */
  public static SelectedSelectionAdapterBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SelectedSelectionAdapterBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (SelectedSelectionAdapterBinding)bind(component, view, R.layout.selected_selection_adapter);
  }
}
