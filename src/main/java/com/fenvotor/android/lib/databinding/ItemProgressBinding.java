/*
 * Declares the binding for a row holding a single progress bar. Its inflate overloads pass the
 * same layout resource to the library and differ only in parent, attach flag and component. The
 * bind overloads wrap an already inflated view of that layout.
 */
package com.fenvotor.android.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenvotor.android.lib.R;

public abstract class ItemProgressBinding extends ViewDataBinding {
  @NonNull
  public final ProgressBar loadmoreProgress;

  /**
   * The progress bar is the binding's only view reference and is expected to be non-null.
   */
  public ItemProgressBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ProgressBar loadmoreProgress) {
    super(_bindingComponent, _root, _localFieldCount);
    this.loadmoreProgress = loadmoreProgress;
  }

  @NonNull
  public static ItemProgressBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default component, which is null unless one was set on DataBindingUtil.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so the bar row stays detached until a container adds it.
    return ViewDataBinding.<ItemProgressBinding>inflateInternal(inflater, R.layout.item_progress, null, false, component);
  }

  @NonNull
  public static ItemProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot true adds the row to root during inflation, so a caller must not add it a
    // second time.
    return ViewDataBinding.<ItemProgressBinding>inflateInternal(inflater, R.layout.item_progress, root, attachToRoot, component);
  }

  public static ItemProgressBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemProgressBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from the progress row layout.
    return (ItemProgressBinding)bind(component, view, R.layout.item_progress);
  }
}
