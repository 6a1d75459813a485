/*
 * Gives typed access to the views of the activity_event_player layout, including a nested binding
 * for an included playback layout, plus the standard ways to create or attach one. The inflate and
 * bind overloads without a component supply DataBindingUtil's default component and funnel into
 * inflateInternal or ViewDataBinding.bind with the activity_event_player layout id. Subclasses map
 * the inflated tree and hand every view to the constructor, which stores them and links the nested
 * binding back to this one.
 */
package com.fenvotor.android.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvotor.android.lib.R;
import com.fenvotor.android.view.CCDialogSpinner;
import com.fenvotor.android.view.CCTextView;

public abstract class ActivityEventPlayerBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView backImage;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final AppCompatTextView cameraNameText;

  @NonNull
  public final CCTextView dateTextView;

  @NonNull
  public final LinearLayout downloadEventLayout;

  @NonNull
  public final RecyclerView eventList;

  @NonNull
  public final CCDialogSpinner mediaPlaybackProgressIndicatorLayout;

  /**
   * A full binding for the included layout rather than a plain view, so callers reach its views
   * through it; the implementation forwards invalidation, pending checks and the lifecycle owner
   * to it.
   */
  @NonNull
  public final MdAreasPlaybackBinding mediaPlaybackView;

  @NonNull
  public final RelativeLayout playerControlLayout;

  @NonNull
  public final RelativeLayout playerLayout;

  /**
   * Unlike the other views this one may be null, so callers must check before using it.
   */
  @Nullable
  public final TextView timelineKeepPlaying;

  @NonNull
  public final ImageView timelineNextButton;

  @NonNull
  public final ImageView timelinePlayButton;

  @NonNull
  public final ImageView timelinePreviousButton;

  @NonNull
  public final ConstraintLayout topLayout;

  /**
   * Arguments follow the alphabetical order of the fields, so a subclass has to line its slot
   * casts up with this order.
   */
  public ActivityEventPlayerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView backImage, LinearLayout bottomLayout, AppCompatTextView cameraNameText,
      CCTextView dateTextView, LinearLayout downloadEventLayout, RecyclerView eventList,
      CCDialogSpinner mediaPlaybackProgressIndicatorLayout, MdAreasPlaybackBinding mediaPlaybackView,
      RelativeLayout playerControlLayout, RelativeLayout playerLayout, TextView timelineKeepPlaying,
      ImageView timelineNextButton, ImageView timelinePlayButton, ImageView timelinePreviousButton,
      ConstraintLayout topLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backImage = backImage;
    this.bottomLayout = bottomLayout;
    this.cameraNameText = cameraNameText;
    this.dateTextView = dateTextView;
    this.downloadEventLayout = downloadEventLayout;
    this.eventList = eventList;
    this.mediaPlaybackProgressIndicatorLayout = mediaPlaybackProgressIndicatorLayout;
    this.mediaPlaybackView = mediaPlaybackView;
    // Setting mContainingBinding lets the nested binding refer back to this one; the guard skips
    // the link when no nested binding is supplied.
    if (mediaPlaybackView != null) {
      mediaPlaybackView.mContainingBinding = this;
    }
    this.playerControlLayout = playerControlLayout;
    this.playerLayout = playerLayout;
    this.timelineKeepPlaying = timelineKeepPlaying;
    this.timelineNextButton = timelineNextButton;
    this.timelinePlayButton = timelinePlayButton;
    this.timelinePreviousButton = timelinePreviousButton;
    this.topLayout = topLayout;
  }

  /**
   * Delegates with the default component to the two-argument form.
   */
  @NonNull
  public static ActivityEventPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * With attachToRoot false, root only supplies layout parameters and the caller adds the view
   * itself.
   */
  @NonNull
  public static ActivityEventPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityEventPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityEventPlayerBinding>inflateInternal(inflater, R.layout.activity_event_player, root, attachToRoot, component);
  }

  /**
   * No parent is given, so the root view gets no layout parameters from a container.
   */
  @Deprecated
  @NonNull
  public static ActivityEventPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityEventPlayerBinding>inflateInternal(inflater, R.layout.activity_event_player, null, false, component);
  }

  /**
   * The view must come from activity_event_player; the default component is fetched on every call.
   */
  public static ActivityEventPlayerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * ViewDataBinding.bind returns the binding for the given layout id, and the cast assumes it
   * belongs to this layout.
   */
  @Deprecated
  public static ActivityEventPlayerBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityEventPlayerBinding)bind(component, view, R.layout.activity_event_player);
  }
}
