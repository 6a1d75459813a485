/*
 * Gives typed access to the checkBox and cloudEventName views of the single_list_item layout, plus
 * static ways to create or attach such a binding. Each inflate overload ends in inflateInternal
 * and each bind overload ends in ViewDataBinding.bind, both with that layout resource. Variants
 * without a component argument supply DataBindingUtil.getDefaultComponent(), and variants that
 * take one are deprecated.
 */
package com.fenvotor.android.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenvotor.android.lib.R;

public abstract class SingleListItemBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatCheckBox checkBox;

  @NonNull
  public final AppCompatTextView cloudEventName;

  /**
   * Both views are final and set once here, from what the subclass extracts.
   */
  public SingleListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatCheckBox checkBox, AppCompatTextView cloudEventName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.checkBox = checkBox;
    this.cloudEventName = cloudEventName;
  }

  @NonNull
  public static SingleListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SingleListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and a false attachToRoot leave the new root unattached.
    return ViewDataBinding.<SingleListItemBinding>inflateInternal(inflater, R.layout.single_list_item, null, false, component);
  }

  @NonNull
  public static SingleListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // A true attachToRoot adds the inflated root to the given parent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SingleListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<SingleListItemBinding>inflateInternal(inflater, R.layout.single_list_item, root, attachToRoot, component);
  }

  /**
   * Uses the default component; the view should be a single_list_item root.
   */
  public static SingleListItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SingleListItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (SingleListItemBinding)bind(component, view, R.layout.single_list_item);
  }
}
