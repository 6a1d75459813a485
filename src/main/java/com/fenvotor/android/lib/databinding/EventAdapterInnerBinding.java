/*
 * Declares the binding for the event card row: a card view plus one title text view. The static
 * inflate and bind overloads all resolve to the same layout resource, so each returns an instance
 * bound to that layout.
 */
package com.fenvotor.android.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenvotor.android.lib.R;
import com.fenvotor.android.view.CCTextView;

public abstract class EventAdapterInnerBinding extends ViewDataBinding {
  @NonNull
  public final CardView cardView;

  @NonNull
  public final CCTextView eventTittle;

  public EventAdapterInnerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CardView cardView, CCTextView eventTittle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardView = cardView;
    this.eventTittle = eventTittle;
  }

  @NonNull
  public static EventAdapterInnerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static EventAdapterInnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false for attach give a detached row. The caller, typically an adapter,
    // must add it to a parent itself.
    return ViewDataBinding.<EventAdapterInnerBinding>inflateInternal(inflater, R.layout.event_adapter_inner, null, false, component);
  }

  @NonNull
  public static EventAdapterInnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static EventAdapterInnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When root is given and attachToRoot is false, the parent supplies only layout params for the
    // row.
    return ViewDataBinding.<EventAdapterInnerBinding>inflateInternal(inflater, R.layout.event_adapter_inner, root, attachToRoot, component);
  }

  public static EventAdapterInnerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static EventAdapterInnerBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds a view that was already inflated, instead of inflating a new one. The cast assumes the
    // view came from this same layout.
    return (EventAdapterInnerBinding)bind(component, view, R.layout.event_adapter_inner);
  }
}
