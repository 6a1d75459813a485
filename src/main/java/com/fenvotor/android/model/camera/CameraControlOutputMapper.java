/*
 * Records each step's output of a multi-step setup as a string-keyed map in a SparseArray keyed by
 * step number, so steps can later be merged, queried or rolled back. Merges walk keys in ascending
 * order, so later steps override earlier ones, while key lookups search from the highest step
 * down. Setters create a step map on first use and treat a null value as removing the key.
 */
package com.fenvotor.android.model.camera;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.fenvotor.android.lib.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CameraControlOutputMapper extends SparseArray<HashMap<String, Object>> {

    /**
     * SparseArray keeps keys sorted, so for a key set in both step 1 and step 3, the value from
     * step 3 wins. Null step maps are skipped.
     */
    public HashMap<String, Object> getCombinedMap() {
        HashMap<String, Object> values = new HashMap<String, Object>();

        for( int index = 0; index < this.size(); index++ ) {
            HashMap<String, Object> tempMap = this.valueAt(index);
            if ( tempMap != null ) values.putAll(tempMap);
        }

        return values;
    }

    /**
     * Merges only the steps whose key is below maxStep and stops at the first key at or above it;
     * for example, steps 0, 1, 2 and 4 with maxStep 3 merge steps 0 to 2. It then forces
     * auto-config to "0" and cloud-storage-only to "1", overriding any step values.
     */
    public HashMap<String, Object> getCombinedSkipMap(Context context, int maxStep) {
        HashMap<String, Object> values = new HashMap<String, Object>();

        for (int index = 0; index < this.size(); index++) {
            if (this.keyAt(index) < maxStep) {
                HashMap<String, Object> tempMap = this.valueAt(index);
                if (tempMap != null) {
                    values.putAll(tempMap);
                }
            } else
                break;
        }
        values.put(context.getResources().getString(R.string.json_field_auto_config), "0");
        values.put(context.getResources().getString(R.string.json_field_cloud_storage_only), "1");

        return values;
    }

    /**
     * step is used as a position, not a key, so it matches a step number only when keys run
     * contiguously from 0. An out-of-range step returns a new empty map that is not stored.
     */
    public HashMap<String, Object> getStepMap(int step) {
        HashMap<String, Object> values = new HashMap<String, Object>();

        if ( step < this.size() ) {
            values = this.valueAt(step);
        }

        return values;
    }

    /**
     * Returns the value from the highest step that contains the key, so later steps shadow earlier
     * ones; it returns null when no step has the key.
     */
    public Object getValueForKey(String key) {
        Object value = null;

        for( int index = this.size() - 1; index >= 0; index-- ) {
            HashMap<String, Object> tempMap = this.valueAt(index);
            if ( tempMap.containsKey(key) ) {
                value = tempMap.get(key);
                break;
            }
        }

        return value;
    }

    /**
     * Despite the parameter name, this checks only the single step whose key equals startIndex.
     */
    public Object getValueForKey(String key, int startIndex) {
        Object value = null;

        HashMap<String, Object> tempMap = this.get(startIndex);
        if ( tempMap != null && tempMap.containsKey(key) ) {
            value = tempMap.get(key);
        }
        return value;
    }

    /**
     * size()-1 is used as a key here, so this targets the last step only when keys run 0..size-1.
     */
    public void setValueForKey(String key, Object value) {
        this.setValueForKey(key, value, this.size() - 1);
    }

    /**
     * index is a step key, and a missing step map is created and stored. After the update, when
     * the step is key 2, camera_type equals one particular value and enable_camc is "1", the
     * connection fields are removed. A missing key makes that check throw, and the exception is
     * swallowed.
     */
    public void setValueForKey(String key, Object value, int index) {
        Log.d("ssss", key+"lll");
        HashMap<String, Object> map = this.get(index);
        if ( map == null ) {
            map = new HashMap<String, Object>();
            this.put(index, map);
        }

        if ( value == null ) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
        try {
            if (map.get("camera_type").equals("HIKVISION")&& map.get("enable_camc").equals("1") && index == 2) {
                map.remove("camera_port");
                map.remove("camera_port_aux");
                map.remove("camera_ip");
                map.remove("use_https");
            }
        } catch (Exception ex) {
        }
    }

    public void removeKeyFromStep(String key, int step) {
        HashMap<String, Object> map = (HashMap<String, Object>) this.get(step);
        if( map != null)
            map.remove(key);
    }

    /**
     * Walks backwards so that removeAt does not shift positions that have not been visited yet.
     * Every step whose key is above maxStep is dropped, and maxStep itself is kept.
     */
    public void resetToStep(Integer maxStep) {
        Integer step;

        for( int index = this.size() - 1; index >= 0; index-- ) {
            step = this.keyAt(index);
            if ( maxStep < step) {
                this.removeAt(index);
            }
        }
    }

    /**
     * Empties the step but keeps its entry, unlike removeStepOutput, which deletes the entry so
     * the step no longer counts in size or merges.
     */
    public void resetStepOutput(int index) {
        HashMap<String, Object> map = this.get(index);
        if ( map != null ) map.clear();
    }

    public void removeStepOutput(int index) {
        this.remove(index);
    }

    /**
     * Each entry goes through setValueForKey, so null values remove keys and the connection-field
     * pruning is checked after every entry.
     */
    public void updateStepWithData(HashMap<String, Object> data, int index) {
        for (HashMap.Entry<String, Object> entry : data.entrySet()) {
            Log.d("ssss", entry.getKey());
            setValueForKey(entry.getKey(), entry.getValue(), index);
        }

    }

    /**
     * Rolls back to maxStep, then writes the skip flags into that step and creates it if it was
     * absent.
     */
    public void handleSkipStep(Context context, Integer maxStep) {
        this.resetToStep(maxStep);
        this.setValueForKey(context.getResources().getString(R.string.json_field_auto_config), "0", maxStep);
        this.setValueForKey(context.getResources().getString(R.string.json_field_cloud_storage_only), "1", maxStep);
    }

    public JSONArray customVideoQualityCapabilities() {
        // The cast throws ClassCastException if the stored value is not a JSONArray.
        return (JSONArray) this.getValueForKey("video_quality_capabilities");
    }

    public JSONObject customVideoQuality() {
        return (JSONObject) this.getValueForKey("video_quality");
    }

    public void customVideoQualityUpdate(JSONObject motionDetectionSettings) {
        this.setValueForKey("video_quality", motionDetectionSettings);
    }

}
