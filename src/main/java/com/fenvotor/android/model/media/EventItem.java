package com.fenvotor.android.model.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.fenvotor.android.Managers.Camera.edge_analytic_manager.EdgeAnalyticManager;
import com.fenvotor.android.controller.activity.util.CommonMethods;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.utils.DateConverter;
import com.fenvotor.android.obfuscation.viewholders.EdgeAnalyticFilterItem;
import com.fenvotor.android.utilities.CCColor;
import com.fenvotor.android.utilities.CCUserDefaults;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * A class representing a single event item.
 */

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class EventItem implements Comparable<EventItem> {
    /**
     * Two-level map: the outer key names a source ("event_data" for hardware analytics, "cloudAi"
     * for cloud AI results) and the inner map holds that source's entries. It is null when the
     * JSON field is absent or not an object; the filter methods treat null and empty alike.
     */
    @JsonField(name = "event_data")
    public Map<String, Map<String, Object>> eventData = null;

    @JsonField(name = "event_item") public String eventItem;

    @JsonField(name = "camera_hash") public String cameraHash;
    @JsonField(name = "event_id") public String eventId;
    @JsonField(name = "event_length") public Integer eventLength;

    @JsonField(typeConverter = DateConverter.class) public Date date;
    @JsonField(typeConverter = DateConverter.class) public Date end;

    /**
     * Not annotated, but the class's field detection policy still maps it (and showItem) under its
     * own name in JSON.
     */
    public Bitmap imageCarousel;
    public boolean showItem = true;

    public boolean isShouldChangecolor() {
        return shouldChangecolor;
    }

    public void setShouldChangecolor(boolean shouldChangecolor) {
        this.shouldChangecolor = shouldChangecolor;
    }

    /**
     * Only read by the two timeline colour methods; while false they always return the plain media
     * colour.
     */
    public boolean shouldChangecolor = false;
    public EventItem() {
    }

    public EventItem(String eventId,
                     String cameraHash,
                     Date date,
                     Map<String, Map<String, Object>> eventData,
                     Date end,
                     Integer eventLength) {
        this.eventId = eventId;
        this.cameraHash = cameraHash;
        this.date = date;
        this.eventData = eventData;
        this.end = end;
        this.eventLength = eventLength;
    }

    public String getEventItem() {
        return eventItem;
    }

    /**
     * Returns the analytic of each enabled filter whose filter string is an exact key of the
     * "event_data" inner map. Gives an empty list when there is no event data or no filters.
     */
    public List<EdgeAnalyticManager.EdgeAnalytic> analyticsForEventItem(List<EdgeAnalyticFilterItem> filters) {
        List<EdgeAnalyticManager.EdgeAnalytic> results = new ArrayList<>();

        // If there is a single filter that can be satisfied by the given event_data then the item should be returned
        if(this.eventData != null && this.eventData.size() > 0 && filters != null && filters.size() > 0) {
            for(EdgeAnalyticFilterItem filter : filters) {
                if(filter.getEnabled()) {
                    // Is the filter in this item?
                    Map<String, Object> analytic = this.eventData.get("event_data");
                    String filterString = filter.getAnalytic().filterString();

                    if(analytic != null && analytic.containsKey(filterString)) {
                        results.add(filter.getAnalytic());
                    }
                }
            }
        }

        return results;
    }

    /**
     * An analytic is added once per matching cloudAi entry, so the list can hold the same analytic
     * several times.
     */
    public List<EdgeAnalyticManager.EdgeAnalytic> cloudAnalyticForEventItem(List<EdgeAnalyticFilterItem> filters) {
        List<EdgeAnalyticManager.EdgeAnalytic> results = new ArrayList<>();

        // If there is a single filter that can be satisfied by the given event_data then the item should be returned
        if(this.eventData != null && this.eventData.size() > 0 && filters != null && filters.size() > 0) {
            for(EdgeAnalyticFilterItem filter : filters) {
                if(filter.getEnabled()) {
                    // Is the filter in this item?
                    Map<String, Object> analytic = this.eventData.get("cloudAi");
                    if(analytic!=null) {
                        Iterator<String> iter = analytic.keySet().iterator();
                        while (iter.hasNext()) {
                            String eventKey = iter.next();
                            // Each cloudAi value must be a Map (a parsed JSON object), or this
                            // cast throws.
                            JSONObject jObject = new JSONObject((Map) analytic.get(eventKey));
                            String eventName = CommonMethods.returnCloudAiEventsName(jObject);
                            String eventResult = filter.getAnalytic().filterString().toLowerCase();
                            // Skipping empty names stops an empty filter string from matching,
                            // since "".contains("") is true.
                            if (!eventName.isEmpty() && eventName.toLowerCase().contains(eventResult)) {
                                results.add(filter.getAnalytic());
                            }
                        }
                    }
                }
            }
        }

        return results;
    }
    /* Sort EventItem by date (most recent first) */
    @Override
    public int compareTo(@NonNull EventItem item) {
        // Arguments are reversed for newest-first order. Both dates must be non-null.
        return item.date.compareTo(this.date);
    }

    /* return true if any filters match specified events or if no events or filters are specified */
    public boolean containsEdgeAnalyticFilters(List<EdgeAnalyticFilterItem> filters) {
        boolean result = false;

        // If there is a single filter that can be satisfied by the given event_data then the item should be returned
        if(this.eventData != null && this.eventData.size() > 0 && filters != null && filters.size() > 0) {
            for(EdgeAnalyticFilterItem filter : filters){
                ArrayList<String> analytic_filter_items = CCUserDefaults.INSTANCE.getArrayList(cameraHash + "hardware_events");
                //Check for cached list of events value is present on on not
                if (( analytic_filter_items != null) && (CCUserDefaults.INSTANCE.isContainsKeyInLocal(cameraHash, "hardware_events")) && !analytic_filter_items.toString().toLowerCase().contains(filter.getAnalytic().filterString())) {
                    filter.setEnabled(false);
                    continue;
                }

                if(filter.getEnabled()) {
                    // Is the filter in this item?
                    Map<String, Object> analytic = this.eventData.get("event_data");
                    String filterString = filter.getAnalytic().filterString();

                    if(analytic != null) {

                        // Is the Exact filter in this item?
                        if(analytic.containsKey(filterString)) {
                            result = true;
                            break;
                        }
                        // Is a case-insensitive match of the filter in this item?
                        else {
                            for (String key : analytic.keySet()) {
                                Log.e("analyticUpdate11=>", filterString +"=>"+  key.equalsIgnoreCase(filterString));
                                // This break leaves only the key loop; the remaining filters are
                                // still checked, and the cache check above can still disable them.
                                if (key.equalsIgnoreCase(filterString)) {
                                    result = true;
                                    break;
                                }
                            }
                        }

                    }
                }
            }
        } else {
            result = true;
        }

        return result;
    }


    /* return true if any filters match specified events or if no events or filters are specified */
    public boolean containsEdgeCloudAiFilters(List<EdgeAnalyticFilterItem> filters) {
        // Starts true so that missing event data or an empty filter list passes everything.
        boolean result = true;

        // If there is a single filter that can be satisfied by the given event_data then the item should be returned
        if(this.eventData != null && this.eventData.size() > 0 && filters != null && filters.size() > 0) {
            result = false;
            for(EdgeAnalyticFilterItem filter : filters){
                ArrayList<String> analytic_filter_items = CCUserDefaults.INSTANCE.getArrayList(cameraHash + "cloud_ai_events");
                //Check for cached list of events value is present on on not
                if (( analytic_filter_items != null) && (CCUserDefaults.INSTANCE.isContainsKeyInLocal(cameraHash, "cloud_ai_events")) && !analytic_filter_items.toString().toLowerCase().contains(filter.getAnalytic().filterString())) {
                    // Same in-place disabling as the hardware check, using the camera's cached
                    // cloud AI event list.
                    filter.setEnabled(false);
                    continue;
                }

                if(filter.getEnabled()) {
                    // Is the filter in this item?
                    Map<String, Object> analytic = this.eventData.get("cloudAi");

                    if(analytic!=null) {
                        Iterator<String> iter = analytic.keySet().iterator();
                        while (iter.hasNext()) {
                            String eventKey = iter.next();

                            JSONObject jObject = new JSONObject((Map) analytic.get(eventKey));

                            String eventName = CommonMethods.returnCloudAiEventsName(jObject);
                            String eventResult = filter.getAnalytic().filterString().toLowerCase();

                            // Empty event names are not skipped here, so an empty filter string
                            // matches any entry.
                            if (eventName.toLowerCase().contains(eventResult)) {
                                result = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    public int getColorWithMediaAvailable(boolean isComplete, boolean has_cr_video, Context context, EventItem item){
        // Reads the flag from item, not this. Flag off gives the media colour. Flag on gives the
        // CR media colour only when complete and CR video exists, and the loaded-area colour
        // otherwise.
        return CCColor.getColor(context, item.shouldChangecolor ? isComplete && has_cr_video ? R.color.main_app_timeline_cr_media_color : R.color.main_app_timeline_loaded_area_color : R.color.main_app_timeline_media_color);
    }

    public int getColorWithMediaAvailableForth(boolean isComplete,Context context, EventItem item){
        // Same choice without the CR video condition.
        return CCColor.getColor(context, item.shouldChangecolor ? isComplete ? R.color.main_app_timeline_cr_media_color : R.color.main_app_timeline_loaded_area_color : R.color.main_app_timeline_media_color);
    }
    public Bitmap getImageCarousel() {
        return imageCarousel;
    }

    public void setImageCarousel(Bitmap imageCarousel) {
        this.imageCarousel = imageCarousel;
    }

    public boolean isShowItem() {
        return showItem;
    }

    public void setShowItem(boolean showItem) {
        this.showItem = showItem;
    }
}
