/*
 * Maps this library's layout resources to their binding classes, so that the data binding runtime
 * can build the right binding for an inflated view. A static SparseIntArray turns each R.layout id
 * into a small local constant, and that constant drives the switch in getDataBinder. There the
 * root view's tag string chooses between layout variants, such as the default, sw600dp and land
 * versions. InnerLayoutIdLookup goes the other way, from tag string to R.layout id, and
 * InnerBrLookup turns binding-variable ids into names.
 */
package com.fenvotor.android.lib;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fenvotor.android.lib.databinding.ActivityCreateFilterBindingImpl;
import com.fenvotor.android.lib.databinding.ActivityEventExplorerBindingImpl;
import com.fenvotor.android.lib.databinding.ActivityEventExplorerBindingSw600dpImpl;
import com.fenvotor.android.lib.databinding.ActivityEventPlayerBindingImpl;
import com.fenvotor.android.lib.databinding.ActivityEventPlayerBindingLandImpl;
import com.fenvotor.android.lib.databinding.EventAdapterInnerBindingImpl;
import com.fenvotor.android.lib.databinding.ExplorerAdapterBindingImpl;
import com.fenvotor.android.lib.databinding.FilterAdpterBindingImpl;
import com.fenvotor.android.lib.databinding.ItemProgressBindingImpl;
import com.fenvotor.android.lib.databinding.MdAreasPlaybackBindingImpl;
import com.fenvotor.android.lib.databinding.SelectSelectionCrossBindingImpl;
import com.fenvotor.android.lib.databinding.SelectedSelectionAdapterBindingImpl;
import com.fenvotor.android.lib.databinding.SingleListItemBindingImpl;
import com.fenvotor.android.lib.databinding.ViewMediaPlaybackBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids start at 1 because SparseIntArray.get returns 0 for an absent key, and getDataBinder
   * reads 0 as "not one of these layouts", so each value must stay distinct and positive. The
   * values follow the alphabetical order of the layout names, which is why SELECTSELECTIONCROSS is
   * 9 and SELECTEDSELECTIONADAPTER is 10 even though they are declared the other way round.
   */
  public static final int LAYOUT_ACTIVITYCREATEFILTER = 1;

  public static final int LAYOUT_ACTIVITYEVENTEXPLORER = 2;

  public static final int LAYOUT_ACTIVITYEVENTPLAYER = 3;

  public static final int LAYOUT_EVENTADAPTERINNER = 4;

  public static final int LAYOUT_EXPLORERADAPTER = 5;

  public static final int LAYOUT_FILTERADPTER = 6;

  public static final int LAYOUT_ITEMPROGRESS = 7;

  public static final int LAYOUT_MDAREASPLAYBACK = 8;

  public static final int LAYOUT_SELECTEDSELECTIONADAPTER = 10;

  public static final int LAYOUT_SELECTSELECTIONCROSS = 9;

  public static final int LAYOUT_SINGLELISTITEM = 11;

  public static final int LAYOUT_VIEWMEDIAPLAYBACK = 12;

  /**
   * Keys are R.layout ids and values are the local constants above; the static block below fills
   * all twelve entries once, when the class is initialised.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(12);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.fenvotor.android.lib.R.layout.activity_create_filter, LAYOUT_ACTIVITYCREATEFILTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.fenvotor.android.lib.R.layout.activity_event_explorer, LAYOUT_ACTIVITYEVENTEXPLORER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.fenvotor.android.lib.R.layout.activity_event_player, LAYOUT_ACTIVITYEVENTPLAYER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.fenvotor.android.lib.R.layout.event_adapter_inner, LAYOUT_EVENTADAPTERINNER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.fenvotor.android.lib.R.layout.explorer_adapter, LAYOUT_EXPLORERADAPTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.fenvotor.android.lib.R.layout.filter_adpter, LAYOUT_FILTERADPTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.fenvotor.android.lib.R.layout.item_progress, LAYOUT_ITEMPROGRESS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.fenvotor.android.lib.R.layout.md_areas_playback, LAYOUT_MDAREASPLAYBACK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.fenvotor.android.lib.R.layout.select_selection_cross, LAYOUT_SELECTSELECTIONCROSS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.fenvotor.android.lib.R.layout.selected_selection_adapter, LAYOUT_SELECTEDSELECTIONADAPTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.fenvotor.android.lib.R.layout.single_list_item, LAYOUT_SINGLELISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.fenvotor.android.lib.R.layout.view_media_playback, LAYOUT_VIEWMEDIAPLAYBACK);
  }

  /**
   * Builds a new one-element list on each call, holding the data binding library's base adapters
   * mapper, so that its bindings are offered alongside this module's.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Resolves layoutId to its local constant. For a known layout the root view must carry a tag,
   * and that tag must name one of the layout's variants, otherwise an exception is thrown.
   * Example: R.layout.activity_event_player gives 3; a view tagged
   * "layout-land/activity_event_player_0" then yields ActivityEventPlayerBindingLandImpl, and
   * "layout/activity_event_player_0" yields ActivityEventPlayerBindingImpl.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // A value of 0 means layoutId is not in the table.
    if(localizedLayoutId > 0) {
      // Once the layout id is known to belong here, a missing tag is treated as an error rather
      // than returned as null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYCREATEFILTER: {
          if ("layout/activity_create_filter_0".equals(tag)) {
            return new ActivityCreateFilterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_create_filter is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYEVENTEXPLORER: {
          if ("layout/activity_event_explorer_0".equals(tag)) {
            return new ActivityEventExplorerBindingImpl(component, view);
          }
          // Both explorer variants share the layout id and the local constant 2, so only the tag
          // string tells the default binding class apart from the sw600dp one.
          if ("layout-sw600dp/activity_event_explorer_0".equals(tag)) {
            return new ActivityEventExplorerBindingSw600dpImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_event_explorer is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYEVENTPLAYER: {
          if ("layout/activity_event_player_0".equals(tag)) {
            return new ActivityEventPlayerBindingImpl(component, view);
          }
          if ("layout-land/activity_event_player_0".equals(tag)) {
            return new ActivityEventPlayerBindingLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_event_player is invalid. Received: " + tag);
        }
        case  LAYOUT_EVENTADAPTERINNER: {
          if ("layout/event_adapter_inner_0".equals(tag)) {
            return new EventAdapterInnerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for event_adapter_inner is invalid. Received: " + tag);
        }
        case  LAYOUT_EXPLORERADAPTER: {
          if ("layout/explorer_adapter_0".equals(tag)) {
            return new ExplorerAdapterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for explorer_adapter is invalid. Received: " + tag);
        }
        case  LAYOUT_FILTERADPTER: {
          if ("layout/filter_adpter_0".equals(tag)) {
            return new FilterAdpterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for filter_adpter is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMPROGRESS: {
          if ("layout/item_progress_0".equals(tag)) {
            return new ItemProgressBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_progress is invalid. Received: " + tag);
        }
        case  LAYOUT_MDAREASPLAYBACK: {
          if ("layout/md_areas_playback_0".equals(tag)) {
            return new MdAreasPlaybackBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for md_areas_playback is invalid. Received: " + tag);
        }
        case  LAYOUT_SELECTSELECTIONCROSS: {
          if ("layout/select_selection_cross_0".equals(tag)) {
            return new SelectSelectionCrossBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for select_selection_cross is invalid. Received: " + tag);
        }
        case  LAYOUT_SELECTEDSELECTIONADAPTER: {
          if ("layout/selected_selection_adapter_0".equals(tag)) {
            return new SelectedSelectionAdapterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for selected_selection_adapter is invalid. Received: " + tag);
        }
        case  LAYOUT_SINGLELISTITEM: {
          if ("layout/single_list_item_0".equals(tag)) {
            return new SingleListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for single_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWMEDIAPLAYBACK: {
          if ("layout/view_media_playback_0".equals(tag)) {
            return new ViewMediaPlaybackBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_media_playback is invalid. Received: " + tag);
        }
      }
    }
    // Layout ids not in the table produce null rather than an exception, which tells the caller
    // that this mapper has no binding for them.
    return null;
  }

  /**
   * Returns null for a null or empty array. For a known layout it only checks that the first view
   * has a tag, throwing if it does not, and it still returns null afterwards because no layout
   * here has a case in this method.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Reverse lookup from a root-view tag to its R.layout id; a null or unrecognised tag gives 0.
   * For example, "layout/activity_event_explorer_0" and "layout-sw600dp/activity_event_explorer_0"
   * both give R.layout.activity_event_explorer.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The value is unboxed only when present, so an unknown tag returns 0 instead of throwing a
    // NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Only id 0 has a name, "_all"; for any other id, SparseArray.get returns null.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  public static class InnerBrLookup {
    public static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  /**
   * Holds 14 entries for 12 layouts because the explorer and player layouts each have two variant
   * tags; the keys must match the tag strings that getDataBinder compares.
   */
  public static class InnerLayoutIdLookup {
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(14);

    static {
      sKeys.put("layout/activity_create_filter_0", com.fenvotor.android.lib.R.layout.activity_create_filter);
      sKeys.put("layout/activity_event_explorer_0", com.fenvotor.android.lib.R.layout.activity_event_explorer);
      sKeys.put("layout-sw600dp/activity_event_explorer_0", com.fenvotor.android.lib.R.layout.activity_event_explorer);
      sKeys.put("layout/activity_event_player_0", com.fenvotor.android.lib.R.layout.activity_event_player);
      sKeys.put("layout-land/activity_event_player_0", com.fenvotor.android.lib.R.layout.activity_event_player);
      sKeys.put("layout/event_adapter_inner_0", com.fenvotor.android.lib.R.layout.event_adapter_inner);
      sKeys.put("layout/explorer_adapter_0", com.fenvotor.android.lib.R.layout.explorer_adapter);
      sKeys.put("layout/filter_adpter_0", com.fenvotor.android.lib.R.layout.filter_adpter);
      sKeys.put("layout/item_progress_0", com.fenvotor.android.lib.R.layout.item_progress);
      sKeys.put("layout/md_areas_playback_0", com.fenvotor.android.lib.R.layout.md_areas_playback);
      sKeys.put("layout/select_selection_cross_0", com.fenvotor.android.lib.R.layout.select_selection_cross);
      sKeys.put("layout/selected_selection_adapter_0", com.fenvotor.android.lib.R.layout.selected_selection_adapter);
      sKeys.put("layout/single_list_item_0", com.fenvotor.android.lib.R.layout.single_list_item);
      sKeys.put("layout/view_media_playback_0", com.fenvotor.android.lib.R.layout.view_media_playback);
    }
  }
}
