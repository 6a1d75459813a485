/*
 * Declares the binding for a filter row made of a title text and a drop-down image. The four
 * static inflate overloads and two bind overloads all use the same layout resource and differ only
 * in parent, attach flag and component. The non-deprecated forms forward to the deprecated ones
 * with the library's default component.
 */
package com.fenvotor.android.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenvotor.android.lib.R;
import com.fenvotor.android.view.CCTextView;

public abstract class FilterAdpterBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView filterDropDown;

  @NonNull
  public final CCTextView otherFilterTittle;

  /**
   * The drop-down comes before the title because parameters follow alphabetical field order; a
   * concrete binding must pass them in that order.
   */
  public FilterAdpterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView filterDropDown, CCTextView otherFilterTittle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.filterDropDown = filterDropDown;
    this.otherFilterTittle = otherFilterTittle;
  }

  @NonNull
  public static FilterAdpterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FilterAdpterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the row is detached and has no parent layout params.
    return ViewDataBinding.<FilterAdpterBinding>inflateInternal(inflater, R.layout.filter_adpter, null, false, component);
  }

  @NonNull
  public static FilterAdpterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FilterAdpterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The parent, if given, supplies layout params; the row is attached to it only when
    // attachToRoot is true.
    return ViewDataBinding.<FilterAdpterBinding>inflateInternal(inflater, R.layout.filter_adpter, root, attachToRoot, component);
  }

  public static FilterAdpterBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FilterAdpterBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps an already inflated view; the cast holds only if the view came from the filter row
    // layout.
    return (FilterAdpterBinding)bind(component, view, R.layout.filter_adpter);
  }
}
