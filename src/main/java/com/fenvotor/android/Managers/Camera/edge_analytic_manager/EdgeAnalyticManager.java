/*
 * Loads and saves a camera's edge analytic settings and builds the filter entries shown for a
 * camera. A single shared manager keeps two things: the analytic description keyed by camera type
 * (xmlData, passed in through updateCameraAnalyticsSuccess) and the settings fetched from the
 * server (savedData). loadSave sends a GET that fills savedData. The field and zone helpers then
 * read and write values inside savedData by analytic type and key, and doSave sends one type's
 * section back with a PUT. Results come back through onResult to a weakly held listener on the UI
 * thread, while separate background tasks download color tables into static lists that the filter
 * builders use.
 */
package com.fenvotor.android.Managers.Camera.edge_analytic_manager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.fenvotor.android.controller.activity.timeline.TimelineFragment;
import com.fenvotor.android.controller.activity.util.CommonMethods;
import com.fenvotor.android.controller.activity.util.UtilsMethod;
import com.fenvotor.android.data.CCDataTask;
import com.fenvotor.android.data.DataResponse;
import com.fenvotor.android.data.IdentityManager;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.Camera;
import com.fenvotor.android.obfuscation.sliders.CloudAiFilterOption;
import com.fenvotor.android.obfuscation.sliders.EventFilterOption;
import com.fenvotor.android.obfuscation.sliders.EventFilterResponse;
import com.fenvotor.android.utilities.CCAssert;
import com.fenvotor.android.utilities.CCJSON;
import com.fenvotor.android.utilities.CCUtils;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * A singleton reached through getInstance that is also the listener given to every data task it
 * starts, so each GET or PUT result comes back to onResult here.
 */
public class EdgeAnalyticManager implements EdgeAnalyticManagerDataTaskListener {
    /**
     * Set on the first getInstance call and kept for the life of the process; every later call
     * returns the same object.
     */
    public static EdgeAnalyticManager instance = null;
    /**
     * The request in flight, if any. loadSave and doSave cancel it and drop it before creating a
     * new one, so a new load or save replaces the previous task.
     */
    public EdgeAnalyticManagerDataTask dataTask = null;
    /**
     * Parsed analytic description keyed by camera type string. analyticsForCamera reads it,
     * updateCameraAnalyticsSuccess replaces it and clear drops it.
     */
    public CCJSON.HashMap xmlData = null;
    /**
     * Server settings from the last successful GET, with one object per analytic type name such as
     * motion. loadSave resets it to null, and getSavedDataForType calls has() on it without a
     * check, so the field helpers must only be used after a load has finished.
     */
    public JSONObject savedData = null;
    /**
     * Hash of the camera from the last loadSave. getRequestUrl formats it into both GET and PUT
     * URLs, so doSave always targets the camera that was loaded last.
     */
    public String cameraHash = null;
    /**
     * Held weakly so a pending request does not keep a screen alive. It is cleared as soon as a
     * result is handled, so each request notifies its listener at most once.
     */
    public WeakReference<EdgeAnalyticManagerListener> listener;
    /**
     * Set to true by the add-on reply in purchasedAddonsStatus when an ai entry is returned;
     * nothing in this class sets it back to false. analyticsFilterForCloudAi reads it to mark
     * cloud entries enabled.
     */
    public static boolean purchaseStatus = false;
    /**
     * Lower-cased labels of every analytic described for the camera's type, rebuilt on each
     * analyticsForCamera call. analyticsForCameraUpdated uses it as a second support test, so
     * analyticsForCamera has to run first or every hardware option comes out unsupported.
     */
    public static ArrayList<String> supportedFilterbyCamera = new ArrayList<>();

    /**
     * Keys read from the analytic description, from the saved settings JSON and from the entries
     * the filter builders create.
     */
    public static String EDGE_ANALYTIC_KEY_NAME = "name";
    public static String EDGE_ANALYTIC_KEY_COLOR = "color";
    public static String EDGE_ANALYTIC_KEY_X0 = "x0";
    public static String EDGE_ANALYTIC_KEY_Y0 = "y0";
    public static String EDGE_ANALYTIC_KEY_X1 = "x1";
    public static String EDGE_ANALYTIC_KEY_Y1 = "y1";
    public static String EDGE_ANALYTIC_KEY_TYPE = "type";
    public static String EDGE_ANALYTIC_KEY_LABEL = "label";
    public static String EDGE_ANALYTIC_KEY_ANALYTIC_BASE = "analytics";
    public static String EDGE_ANALYTIC_KEY_ANALYTIC = "analytic";
    public static String EDGE_ANALYTIC_KEY_FIELD = "field";
    public static String EDGE_ANALYTIC_KEY_VALUE = "value";
    public static String EDGE_ANALYTIC_KEY_ZONE = "zone";
    public static String EDGE_ANALYTIC_KEY_OPTION = "option";
    public static String EDGE_ANALYTIC_KEY_ENABLE = "enabled";

    /**
     * Values of the type key. EdgeAnalytic.type() maps them to EdgeAnalyticType and
     * getAnalyticTypeName maps them back, so the two must be kept in step. They are also the
     * top-level keys of savedData and of the PUT body.
     */
    public static String EDGE_ANALYTIC_VALUE_ANALYTIC_TYPE_MOTION = "motion";
    public static String EDGE_ANALYTIC_VALUE_ANALYTIC_TYPE_ALARM = "alarm";
    public static String EDGE_ANALYTIC_VALUE_ANALYTIC_TYPE_IVA = "iva";
    public static String EDGE_ANALYTIC_VALUE_ANALYTIC_TYPE_TAMPERING = "tampering";
    public static String EDGE_ANALYTIC_VALUE_ANALYTIC_TYPE_SOUND = "sound";
    public static String EDGE_ANALYTIC_VALUE_ANALYTIC_TYPE_AUDIO = "audio";
    public static String EDGE_ANALYTIC_VALUE_ANALYTIC_TYPE_DEFOCUS = "defocus";
    public static String EDGE_ANALYTIC_VALUE_ANALYTIC_TYPE_FOG = "fog";
    public static String EDGE_ANALYTIC_VALUE_ANALYTIC_TYPE_SHOCK = "shock";
    public static String EDGE_ANALYTIC_VALUE_ANALYTIC_TYPE_AUTO = "auto";
    public static String EDGE_ANALYTIC_VALUE_ANALYTIC_TYPE_FACE = "face";

    /**
     * Values of a field's type key, mapped by EdgeAnalyticField.fieldType(). The area, list and
     * multilist values also choose the wrapper subclass in createFieldFromData.
     */
    public static String EDGE_ANALYTIC_FIELD_PARAM_VALUE_TYPE_CHECKBOX = "checkbox";
    public static String EDGE_ANALYTIC_FIELD_PARAM_VALUE_TYPE_RANGE = "range";
    public static String EDGE_ANALYTIC_FIELD_PARAM_VALUE_TYPE_LIST_SINGLE_SELECT = "list";
    public static String EDGE_ANALYTIC_FIELD_PARAM_VALUE_TYPE_LIST_MULTISELECT_SELECT = "multilist";
    public static String EDGE_ANALYTIC_FIELD_PARAM_VALUE_TYPE_ORDERED_LIST = "ordered_list";
    public static String EDGE_ANALYTIC_FIELD_PARAM_VALUE_TYPE_HIDDEN = "hidden";
    public static String EDGE_ANALYTIC_FIELD_PARAM_VALUE_TYPE_AREA = "area";
    public static String EDGE_ANALYTIC_FIELD_PARAM_VALUE_TYPE_BUTTON = "button";

    /**
     * Internal request tags, not HTTP verbs. getRequestMethod turns them into GET or PUT, and
     * onResult and notifyRequestFailed compare them to pick which finish callback to call.
     */
    public static String EDGE_ANALYTIC_REQUEST_TYPE_GET = "EDGE_ANALYTIC_REQUEST_TYPE_GET";
    public static String EDGE_ANALYTIC_REQUEST_TYPE_PUT = "EDGE_ANALYTIC_REQUEST_TYPE_PUT";

    /**
     * The start callbacks run synchronously inside loadSave and doSave, before the task is
     * created. A finish callback runs once per request: on the UI thread after a successful reply,
     * or directly from onResult after a failed one.
     */
    public interface EdgeAnalyticManagerListener {
        void onEdgeAnalyticsLoadSaveStart();

        void onEdgeAnalyticsLoadSaveFinish(boolean success);

        void onEdgeAnalyticsDoSaveStart();

        void onEdgeAnalyticsDoSaveFinish(boolean success);
    }

    /**
     * One setting inside an analytic, pairing its JSON description with the analytic type it
     * belongs to. The type decides which section of savedData holds its value, and the name key
     * decides the entry within that section.
     */
    public static class EdgeAnalyticField implements Parcelable {
        public EdgeAnalyticType type;
        public JSONObject data;

        public EdgeAnalyticField(EdgeAnalyticType type, JSONObject data) {
            this.type = type;
            this.data = data;
        }

        /**
         * Reads back what writeToParcel wrote, in the same order: first the type ordinal, then the
         * JSON text. If the text cannot be parsed, the exception is swallowed and data stays null.
         */
        public EdgeAnalyticField(Parcel in) {
            this.type = EdgeAnalyticType.values()[in.readInt()];

            try {
                this.data = new JSONObject(in.readString());

            } catch (Exception e) {

            }
        }

        /**
         * Parcel factory. It always builds the base class, so an area or list field read back from
         * a parcel becomes a plain EdgeAnalyticField without its zone or option helpers.
         */
        public static final Creator CREATOR = new Creator() {
            @Override
            public EdgeAnalyticField createFromParcel(Parcel in) {
                return new EdgeAnalyticField(in);
            }

            @Override
            public EdgeAnalyticField[] newArray(int size) {
                return new EdgeAnalyticField[size];
            }
        };

        public EdgeAnalyticType analyticType() {
            return this.type;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // The ordinal depends on the declaration order of EdgeAnalyticType, so adding or
            // reordering constants changes what a parcel written earlier reads back as.
            parcel.writeInt(type.ordinal());
            parcel.writeString(this.data.toString());
        }

        /**
         * Maps the description's type string to EdgeAnalyticFieldType with exact, case-sensitive
         * matches. A missing or unknown string gives NONE. For example "range" gives RANGE and
         * "Range" gives NONE.
         */
        public EdgeAnalyticFieldType fieldType() {
            EdgeAnalyticFieldType type = EdgeAnalyticFieldType.NONE;
            String sType = CCJSON.getString(this.data, EDGE_ANALYTIC_KEY_TYPE);
            if (sType != null) {
                if (sType.equals(EDGE_ANALYTIC_FIELD_PARAM_VALUE_TYPE_CHECKBOX)) {
                    type = EdgeAnalyticFieldType.CHECKBOX;
                } else if (sType.equals(EDGE_ANALYTIC_FIELD_PARAM_VALUE_TYPE_RANGE)) {
                    type = EdgeAnalyticFieldType.RANGE;
                } else if (sType.equals(EDGE_ANALYTIC_FIELD_PARAM_VALUE_TYPE_LIST_SINGLE_SELECT)) {
                    type = EdgeAnalyticFieldType.LIST;
                } else if (sType.equals(EDGE_ANALYTIC_FIELD_PARAM_VALUE_TYPE_LIST_MULTISELECT_SELECT)) {
                    type = EdgeAnalyticFieldType.LIST_MULTI_SELECT;
                } else if (sType.equals(EDGE_ANALYTIC_FIELD_PARAM_VALUE_TYPE_ORDERED_LIST)) {
                    type = EdgeAnalyticFieldType.ORDERED_LIST;
                } else if (sType.equals(EDGE_ANALYTIC_FIELD_PARAM_VALUE_TYPE_HIDDEN)) {
                    type = EdgeAnalyticFieldType.HIDDEN;
                } else if (sType.equals(EDGE_ANALYTIC_FIELD_PARAM_VALUE_TYPE_AREA)) {
                    type = EdgeAnalyticFieldType.AREA;
                } else if (sType.equals(EDGE_ANALYTIC_FIELD_PARAM_VALUE_TYPE_BUTTON)) {
                    type = EdgeAnalyticFieldType.BUTTON;
                }
            }
            return type;
        }

        /**
         * The field's name. It is also the key under which its value is stored in savedData, so
         * the getters and setters below look values up by it.
         */
        public String key() {
            return CCJSON.getString(this.data, EDGE_ANALYTIC_KEY_NAME);
        }

        public String title() {
            return CCJSON.getString(this.data, EDGE_ANALYTIC_KEY_LABEL);
        }

        public Object xmlValueForKey(String key) {
            return CCJSON.get(this.data, key);
        }

        /**
         * Expects the description to have a name, because equals is called on key(). Returns true
         * only for the field whose name is the enabled key.
         */
        public boolean isEnabledField() {
            return this.key().equals(EDGE_ANALYTIC_KEY_ENABLE);
        }

    }

    /**
     * A rectangle over the picture with its own color. It is an inner class, so it can only be
     * created through a manager instance, as zones() and options() do.
     */
    public class EdgeAnalyticField_Zone extends EdgeAnalyticField {

        public EdgeAnalyticField_Zone(EdgeAnalyticType type, JSONObject data) {
            super(type, data);
        }

        /**
         * Parses the color text with Color.parseColor, which throws IllegalArgumentException on
         * text it cannot read. A missing color gives 0.
         */
        public int color() {
            int value = 0;
            String sValue = CCJSON.getString(this.data, EDGE_ANALYTIC_KEY_COLOR);
            if (sValue != null) {
                value = Color.parseColor(sValue);
            }
            return value;
        }

        /**
         * Builds a Rect from x0,y0 as left and top and x1,y1 as right and bottom, or returns null
         * unless all four are present. For example x0=10, y0=20, x1=110, y1=80 gives a rectangle
         * 100 wide and 60 high.
         */
        public Rect region() {
            Rect result = null;

            Integer x0 = CCJSON.getInt(this.data, EDGE_ANALYTIC_KEY_X0);
            Integer y0 = CCJSON.getInt(this.data, EDGE_ANALYTIC_KEY_Y0);
            Integer x1 = CCJSON.getInt(this.data, EDGE_ANALYTIC_KEY_X1);
            Integer y1 = CCJSON.getInt(this.data, EDGE_ANALYTIC_KEY_Y1);

            if (x0 != null && y0 != null && x1 != null && y1 != null) {
                result = new Rect(x0, y0, x1, y1);
            }

            return result;
        }
    }

    /**
     * An area field that holds zones. Zone descriptions come from the field's own data, while zone
     * values live in savedData as an array under the area's name, one object per zone at the
     * matching index.
     */
    public class EdgeAnalyticField_Area extends EdgeAnalyticField {
        public ArrayList<EdgeAnalyticField_Zone> aZones = null;

        public EdgeAnalyticField_Area(EdgeAnalyticType type, JSONObject data) {
            super(type, data);
        }

        /**
         * Parsed once on first use and then cached, so later changes to data are not reflected. A
         * missing zone array gives an empty list.
         */
        public List<EdgeAnalyticField_Zone> zones() {
            if (this.aZones == null) {
                this.aZones = new ArrayList<EdgeAnalyticField_Zone>();

                JSONArray array = CCJSON.arrayValueForKeyPath(this.data, EDGE_ANALYTIC_KEY_ZONE);
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        EdgeAnalyticField_Zone zone = new EdgeAnalyticField_Zone(this.analyticType(), CCJSON.getJSONObject(array, i));
                        this.aZones.add(zone);
                    }
                }
            }
            return this.aZones;
        }

        /**
         * Returns the field descriptions nested under the zone at index, each wrapped through
         * createFieldFromData so entries without a type are skipped. An index past the last zone
         * gives an empty list.
         */
        public List<EdgeAnalyticField> fieldsForZoneIndex(int index) {
            ArrayList<EdgeAnalyticField> results = new ArrayList<>();

            if (index < this.zones().size()) {
                EdgeAnalyticField_Zone zone = this.zones().get(index);
                JSONArray jsonArray = CCJSON.arrayValueForKeyPath(zone.data, EDGE_ANALYTIC_KEY_FIELD);
                for (int i = 0; i < jsonArray.length(); i++) {
                    EdgeAnalyticField field = EdgeAnalyticManager.this.createFieldFromData(this.analyticType(), CCJSON.getJSONObject(jsonArray, i));
                    if (field != null) {
                        results.add(field);
                    }
                }
            }

            return results;
        }

        /**
         * Reads the area's saved array through the singleton, with no parent, so the array comes
         * straight from the analytic type's section. Returns the object at zoneIndex, or null when
         * the index is past the end of the array.
         */
        public JSONObject saveDataAtZoneIndex(int zoneIndex) {
            JSONObject result = null;

            JSONArray array = (JSONArray) EdgeAnalyticManager.getInstance().getSavedValueForField(this, null, 0);
            if (zoneIndex < array.length()) {
                result = CCJSON.getJSONObject(array, zoneIndex);
            }

            return result;
        }

        /**
         * Reads a zone's saved corners. Any missing corner gives null. Any exception, such as a
         * saved corner that is not an Integer or a zone with no saved object, is printed and also
         * gives null.
         */
        public Rect zoneRegionAtIndex(int index) {
            Rect rect = null;

            try {
                JSONObject data = this.saveDataAtZoneIndex(index);
                Object objX0 = CCJSON.get(data, EDGE_ANALYTIC_KEY_X0);
                Object objY0 = CCJSON.get(data, EDGE_ANALYTIC_KEY_Y0);
                Object objX1 = CCJSON.get(data, EDGE_ANALYTIC_KEY_X1);
                Object objY1 = CCJSON.get(data, EDGE_ANALYTIC_KEY_Y1);

                if (objX0 != null && objY0 != null && objX1 != null && objY1 != null) {
                    rect = new Rect(((Integer) objX0).intValue(), ((Integer) objY0).intValue(), ((Integer) objX1).intValue(), ((Integer) objY1).intValue());
                }
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }

            return rect;
        }

        /**
         * Writes the four corners into the zone's saved object, puts that object into a copy of
         * the area's saved array at the same index, and stores the copy back as the area's value.
         * For example Rect(10,20,110,80) stores x0=10, y0=20, x1=110 and y1=80.
         */
        public void setZoneRegionAtIndex(int zoneIndex, Rect newRegion) {
            JSONObject zoneData = this.saveDataAtZoneIndex(zoneIndex);
            CCJSON.put(zoneData, EDGE_ANALYTIC_KEY_X0, newRegion.left);
            CCJSON.put(zoneData, EDGE_ANALYTIC_KEY_Y0, newRegion.top);
            CCJSON.put(zoneData, EDGE_ANALYTIC_KEY_X1, newRegion.right);
            CCJSON.put(zoneData, EDGE_ANALYTIC_KEY_Y1, newRegion.bottom);

            // The copy is stored through setSavedValueForField, which replaces the value only when
            // the area's key already exists in the type's section.
            JSONArray areaValues = CCJSON.copy((JSONArray) EdgeAnalyticManager.this.getSavedValueForField(this, null, 0));
            CCJSON.put(areaValues, zoneIndex, zoneData);
            EdgeAnalyticManager.this.setSavedValueForField(this, areaValues, null, 0);
        }

        /**
         * Reads the zone's saved enabled flag through CCJSON.getBool; the zone index follows the
         * same rules as saveDataAtZoneIndex.
         */
        public boolean zoneIsEnabledAtIndex(int zoneIndex) {
            JSONObject data = this.saveDataAtZoneIndex(zoneIndex);
            return CCJSON.getBool(data, EDGE_ANALYTIC_KEY_ENABLE);
        }

        /**
         * Uses the same copy-and-store sequence as setZoneRegionAtIndex, here for the enabled
         * flag.
         */
        public void enableZoneAtIndex(int zoneIndex, boolean enable) {
            JSONObject zoneData = this.saveDataAtZoneIndex(zoneIndex);
            CCJSON.put(zoneData, EDGE_ANALYTIC_KEY_ENABLE, enable);
            JSONArray areaValues = CCJSON.copy((JSONArray) EdgeAnalyticManager.this.getSavedValueForField(this, null, 0));
            CCJSON.put(areaValues, zoneIndex, zoneData);
            EdgeAnalyticManager.this.setSavedValueForField(this, areaValues, null, 0);
        }

        /**
         * Sets every key already in the zone's saved object back to its default from
         * defaultValueForZone. Keys without a default are left unchanged, and no new keys are
         * added. The updated object is then stored in a copy of the area array at the same index.
         */
        public void resetSaveDataAtZoneIndex(int index) {
            // ArrayList.get throws IndexOutOfBoundsException when index is past the described
            // zones, before any saved data is read or changed.
            EdgeAnalyticField_Zone zone = this.zones().get(index);

            JSONArray areaValues = CCJSON.copy((JSONArray) EdgeAnalyticManager.this.getSavedValueForField(this, null, 0));
            JSONObject zoneData = this.saveDataAtZoneIndex(index);
            CCJSON.enumerateKeyAndObjectsUsingBlock(zoneData, new CCJSON.JSONEnumerateCallback() {
                @Override
                public void onEnumerate(String key, Object obj) {
                    Object zoneDefaultValue = EdgeAnalyticField_Area.this.defaultValueForZone(zone, index, key);
                    if (zoneDefaultValue != null) {
                        CCJSON.put(zoneData, key, zoneDefaultValue);
                    }
                }
            });

            CCJSON.put(areaValues, index, zoneData);
            EdgeAnalyticManager.this.setSavedValueForField(this, areaValues, null, 0);
        }

        /**
         * The default comes first from the key in the zone description itself. If that is absent,
         * it comes from the value entry of a nested field with the same name. The loop does not
         * stop at a match, so when several fields share a name the last one wins.
         */
        public Object defaultValueForZone(EdgeAnalyticField_Zone zone, int index, String key) {
            Object result = CCJSON.get(zone.data, key);

            if (result == null) {
                List<EdgeAnalyticField> fields = this.fieldsForZoneIndex(index);
                for (EdgeAnalyticField field : fields) {
                    if (field.key().equals(key)) {
                        result = CCJSON.get(field.data, EDGE_ANALYTIC_KEY_VALUE);
                    }
                }
            }

            return result;
        }
    }

    /**
     * A single-select or multi-select list field. Its options are parsed lazily from the option
     * array and cached.
     */
    public class EdgeAnalyticField_List extends EdgeAnalyticField {
        public ArrayList<EdgeAnalyticField> aOptions = null;

        public EdgeAnalyticField_List(EdgeAnalyticType type, JSONObject data) {
            super(type, data);
        }

        public List<EdgeAnalyticField> options() {
            if (this.aOptions == null) {
                this.aOptions = new ArrayList<EdgeAnalyticField>();

                JSONArray array = CCJSON.arrayValueForKeyPath(this.data, EDGE_ANALYTIC_KEY_OPTION);
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        // Each option is wrapped in the zone class, which also gives it the color
                        // and region readers.
                        EdgeAnalyticField_Zone zone = new EdgeAnalyticField_Zone(this.analyticType(), CCJSON.getJSONObject(array, i));
                        this.aOptions.add(zone);
                    }
                }
            }
            return this.aOptions;
        }
    }

    /**
     * Picks the wrapper by the description's type: area gives EdgeAnalyticField_Area, list or
     * multilist give EdgeAnalyticField_List, and any other type gives the base class. A
     * description with no type gives null, which every caller here skips.
     */
    private EdgeAnalyticField createFieldFromData(EdgeAnalyticType type, JSONObject jsonObject) {
        EdgeAnalyticField field = null;

        String fieldType = CCJSON.getString(jsonObject, EDGE_ANALYTIC_KEY_TYPE);
        if (fieldType != null) {
            if (fieldType.equals(EDGE_ANALYTIC_FIELD_PARAM_VALUE_TYPE_AREA)) {
                field = new EdgeAnalyticField_Area(type, jsonObject);
            } else if (fieldType.equals(EDGE_ANALYTIC_FIELD_PARAM_VALUE_TYPE_LIST_SINGLE_SELECT) ||
                    fieldType.equals(EDGE_ANALYTIC_FIELD_PARAM_VALUE_TYPE_LIST_MULTISELECT_SELECT)) {
                field = new EdgeAnalyticField_List(type, jsonObject);
            } else {
                field = new EdgeAnalyticField(type, jsonObject);
            }
        }

        return field;
    }

    /**
     * Creates the shared manager on the first call and returns that same object on every call.
     */
    public static EdgeAnalyticManager getInstance() {
        if (EdgeAnalyticManager.instance == null) {
            EdgeAnalyticManager.instance = new EdgeAnalyticManager();
        }
        return EdgeAnalyticManager.instance;
    }

    /**
     * Analytic kinds. NONE is what EdgeAnalytic.type() returns for a missing or unknown type
     * string, and getAnalyticTypeName gives no name for it. The ordinal of each kind is written
     * into parcels.
     */
    public enum EdgeAnalyticType {
        NONE,
        MOTION,
        IVA,
        TAMPERING,
        SOUND,
        AUDIO,
        DEFOCUS,
        FOG,
        SHOCK,
        AUTO,
        FACE,
        ALARM
    }

    /**
     * Field kinds returned by EdgeAnalyticField.fieldType(); NONE stands for a missing or unknown
     * type string.
     */
    public enum EdgeAnalyticFieldType {
        NONE,
        CHECKBOX,
        RANGE,
        ORDERED_LIST,
        HIDDEN,
        AREA,
        BUTTON,
        LIST,
        LIST_MULTI_SELECT
    }


    /**
     * Builds the PUT body by wrapping the type's saved section under its type name. For example,
     * saving a motion analytic sends {"motion": {...current saved motion settings...}}.
     */
    private JSONObject requestDictionaryForSave(EdgeAnalyticType type) {
        JSONObject result = new JSONObject();

        JSONObject saveData = this.getSavedDataForType(type);
        CCJSON.put(result, this.getAnalyticTypeName(type), saveData);

        return result;
    }

    /**
     * One GET or PUT of the camera's analytic settings. The constructor starts the task
     * immediately, so creating one sends the request, and the result reaches the listener at most
     * once in onPostExecute.
     */
    public class EdgeAnalyticManagerDataTask extends CCDataTask {
        public EdgeAnalyticManagerDataTaskListener listener;
        public EdgeAnalyticType analyticType;
        public String connectionType;

        public EdgeAnalyticManagerDataTask(EdgeAnalyticManagerDataTaskListener listener, EdgeAnalyticType type, String connection) {
            super(0);

            this.listener = listener;
            this.analyticType = type;
            this.connectionType = connection;

            // Execution starts only after the fields above are set, because the URL, method and
            // body overrides below read them.
            this.execute((Void[]) null);
        }

        @Override
        public void onPostExecute(Object resultObject) {
            EdgeAnalyticManagerDataResponse result = (EdgeAnalyticManagerDataResponse) resultObject;

            if (this.listener != null) {
                this.listener.onResult(this.connectionType, result);
            }
            // Cleared after delivery so the same result is never handed to the listener twice.
            this.listener = null;
        }

        @Override
        public String getLogTag() {
            return "EdgeAnalyticManagerDataTask";
        }

        @Override
        public Integer getConnectTimeout() {
            return 30000;
        }

        /**
         * Formats the host name and the manager's current cameraHash into the analytic settings
         * URL, so both GET and PUT go to the camera that loadSave last recorded.
         */
        @Override
        public String getRequestUrl() {
            Context context = Model.getInstance().getContext();
            String result = String.format(context.getString(R.string.EDGE_ANALYTIC_URL), context.getString(R.string.api_url_host_name), cameraHash);
            return result;
        }

        /**
         * Turns the internal request tag into an HTTP verb; any other tag gives null.
         */
        @Override
        public String getRequestMethod() {
            String result = null;

            if (this.connectionType.equals(EDGE_ANALYTIC_REQUEST_TYPE_GET)) {
                result = "GET";
            } else if (this.connectionType.equals(EDGE_ANALYTIC_REQUEST_TYPE_PUT)) {
                result = "PUT";
            }

            return result;
        }

        /**
         * Only a PUT has a body: the JSON from requestDictionaryForSave, encoded as bytes with the
         * platform default charset. The body is built when this method is called, so it holds
         * savedData as it is at that moment.
         */
        @Override
        public byte[] getRequestBody() {
            byte[] result = null;
            if (this.connectionType.equals(EDGE_ANALYTIC_REQUEST_TYPE_PUT)) {
                JSONObject jsonData = EdgeAnalyticManager.this.requestDictionaryForSave(this.analyticType);
                Log.e("sendingRequest=>",jsonData.toString());
                result = jsonData.toString().getBytes();
            }
            return result;
        }

        /**
         * Maps the HTTP status to a ResponseCode. Only a 200 reads the body: the stream is parsed
         * as JSON, and the code and the JSON are stored on the task's response object, where
         * onResult reads responseJson. 401 gives AUTH_FAILURE, 403 gives LIMIT_REACHED, 426 gives
         * UPGRADE_REQUIRED and any other status gives FAILURE. A cancelled task returns null
         * before it touches the connection.
         */
        @Override
        public ResponseCode parseResponseCode(HttpURLConnection urlConnection) throws IOException {
            if (isCancelled()) {
                return null;
            }

            int connectionCode = urlConnection.getResponseCode();
            if (connectionCode == HttpURLConnection.HTTP_OK) {
                ResponseCode code = ResponseCode.SUCCESS;

                InputStream inputStream = urlConnection.getInputStream();
                JSONObject jsonData = CCUtils.INSTANCE.createJSONFromInputStream(inputStream);

                ((EdgeAnalyticManagerDataResponse)response).setResponseCode(code);
                ((EdgeAnalyticManagerDataResponse)response).responseJson = jsonData;

                return code;
            } else if (connectionCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                return ResponseCode.AUTH_FAILURE;
            } else if (connectionCode == HttpURLConnection.HTTP_FORBIDDEN) {
                return ResponseCode.LIMIT_REACHED;
            } else if (connectionCode == 426) {
                return ResponseCode.UPGRADE_REQUIRED;
            } else {
                return ResponseCode.FAILURE;
            }
        }

        /**
         * Supplies the response subclass, so the cast of the inherited response field in
         * parseResponseCode and the cast in onPostExecute both hold.
         */
        @Override
        public DataResponse createDataResponse() {
            return new EdgeAnalyticManagerDataResponse();
        }


        /**
         * Holds the parsed body of a 200 reply; it stays null for any other status.
         */
        public class EdgeAnalyticManagerDataResponse extends DataResponse {
            public JSONObject responseJson;
        }

    }

    /**
     * Handles each task's result. On success the listener is detached at once and the rest runs on
     * the UI thread. For a GET, the JSON code field must be between 200 and 299 before its data
     * object becomes savedData: a code of 204 succeeds, while 404 reports failure and leaves
     * savedData null. A PUT that reached success always reports success. Failures go through
     * notifyRequestFailed.
     */
    @Override
    public void onResult(final String requestType, final EdgeAnalyticManagerDataTask.EdgeAnalyticManagerDataResponse response) {
        if (response.isSuccess()) {
            // Captured before the field is cleared, so the posted runnable still reaches this
            // request's listener even if another load replaces the field before the runnable runs.
            final WeakReference<EdgeAnalyticManagerListener> listener = this.listener;
            this.listener = null;

            CCUtils.INSTANCE.runOnUIThread(new CCUtils.RunOnThreadCallback() {
                @Override
                public void run() {
                    EdgeAnalyticManagerListener target = listener.get();
                    if (requestType.equals(EDGE_ANALYTIC_REQUEST_TYPE_GET)) {
                        // The HTTP status has already been checked as 200; this also checks the
                        // status code carried inside the JSON reply.
                        int result = CCJSON.getInt(response.responseJson, "code");

                        if (result >= 200 && result < 300) {
                            EdgeAnalyticManager.this.savedData = CCJSON.getJSONObject(response.responseJson, "data");
                            if (target != null) {
                                target.onEdgeAnalyticsLoadSaveFinish(true);
                            }
                        } else if (target != null) {
                            target.onEdgeAnalyticsLoadSaveFinish(false);
                        }
                    } else if (requestType.equals(EDGE_ANALYTIC_REQUEST_TYPE_PUT)) {
                        if (target != null) {
                            target.onEdgeAnalyticsDoSaveFinish(true);
                        }
                    }
                }
            });
        } else {
            this.notifyRequestFailed(requestType);
        }
    }

    /**
     * Detaches the listener and reports failure to it synchronously on the calling thread, or does
     * nothing if the listener has already been collected. It expects a listener reference to be
     * set, as loadSave and doSave do before starting a task.
     */
    public void notifyRequestFailed(String requestType) {
        final WeakReference<EdgeAnalyticManagerListener> listener = this.listener;
        this.listener = null;
        EdgeAnalyticManagerListener target = listener.get();
        if (target == null) {
            return;
        }

        if (requestType.equals(EDGE_ANALYTIC_REQUEST_TYPE_GET)) {
            target.onEdgeAnalyticsLoadSaveFinish(false);
        } else if (requestType.equals(EDGE_ANALYTIC_REQUEST_TYPE_PUT)) {
            target.onEdgeAnalyticsDoSaveFinish(false);
        }
    }

    /**
     * Starts fetching the saved settings for a camera. It cancels any running task, clears
     * savedData so stale settings are not read, records the camera hash for the URL, calls the
     * start callback synchronously and then starts the GET. NONE is passed as the type because a
     * GET sends no body.
     */
    public void loadSave(Camera camera, EdgeAnalyticManagerListener listener) {
        // Cancel any existing request
        if (this.dataTask != null) {
            this.dataTask.cancel(true);
            this.dataTask = null;
        }
        this.savedData = null;

        this.listener = new WeakReference<>(listener);

        this.cameraHash = camera.getCameraSettings().getHash();

        listener.onEdgeAnalyticsLoadSaveStart();

        this.dataTask = new EdgeAnalyticManagerDataTask(this, EdgeAnalyticType.NONE, EDGE_ANALYTIC_REQUEST_TYPE_GET);
    }

    /**
     * Drops only the analytic description; savedData, cameraHash and any running task are kept.
     */
    public void clear() {
        this.xmlData = null;
    }

    /**
     * Sends the saved section for the analytic's type with a PUT to the camera last loaded by
     * loadSave. Unlike loadSave it keeps savedData, because the body is built from it while the
     * task runs.
     */
    public void doSave(EdgeAnalytic analytic, EdgeAnalyticManagerListener listener) {
        // Cancel any existing request
        if (this.dataTask != null) {
            this.dataTask.cancel(true);
            this.dataTask = null;
        }

        this.listener = new WeakReference<>(listener);

        listener.onEdgeAnalyticsDoSaveStart();

        this.dataTask = new EdgeAnalyticManagerDataTask(this, analytic.type(), EDGE_ANALYTIC_REQUEST_TYPE_PUT);
    }

    /**
     * Finds a field's saved value. It starts from the type's section of savedData. When a parent
     * is given and its key is present, it moves into the object at parentSaveIndex of the parent's
     * array, falling back to the section when the index is past the end. It then returns the value
     * under the field's key, or null. For example a field s inside parent p at index 1 reads
     * motion, then p, then element 1, then s.
     */
    public Object getSavedValueForField(EdgeAnalyticField field, EdgeAnalyticField parent, int parentSaveIndex) {
        Object value = null;
        if (field != null) {
            JSONObject saveData = this.getSavedDataForType(field.analyticType());
            if (saveData != null) {
                if (parent != null && saveData.has(parent.key())) {
                    JSONArray array = CCJSON.arrayValueForKeyPath(saveData, parent.key());
                    if (array != null && parentSaveIndex < array.length()) {
                        saveData = CCJSON.getJSONObject(array, parentSaveIndex);
                    }
                }

                if (saveData != null && saveData.has(field.key())) {
                    value = CCJSON.get(saveData, field.key());
                }
            }
        }

        CCAssert.ASSERT_ON_NULL(value);

        return value;
    }

    /**
     * Uses the same lookup as getSavedValueForField, including the index fallback, but writes only
     * when the key already exists, so it can change saved values but never add keys.
     */
    public void setSavedValueForField(EdgeAnalyticField field, Object newValue, EdgeAnalyticField parent, int parentSaveIndex) {
        if (field != null) {
            JSONObject saveData = this.getSavedDataForType(field.analyticType());
            if (saveData != null) {
                if (parent != null && saveData.has(parent.key())) {
                    JSONArray array = CCJSON.arrayValueForKeyPath(saveData, parent.key());
                    if (array != null && parentSaveIndex < array.length()) {
                        saveData = CCJSON.getJSONObject(array, parentSaveIndex);
                    }
                }

                if (saveData != null && saveData.has(field.key())) {
                    CCJSON.put(saveData, field.key(), newValue);
                }
            }
        }
    }

    /**
     * Returns the object stored under the type's name in savedData, or null when there is none.
     * savedData is null from the moment loadSave starts until its GET succeeds, and this method
     * must not be called during that time.
     */
    public JSONObject getSavedDataForType(EdgeAnalyticType type) {
        JSONObject result = null;

        String key = this.getAnalyticTypeName(type);
        if (this.savedData.has(key) == true) {
            result = CCJSON.getJSONObject(this.savedData, key);
        }

        return result;
    }

    /**
     * Stores the parsed description keyed by camera type, which analyticsForCamera reads.
     */
    public void updateCameraAnalyticsSuccess(CCJSON.HashMap parsedXmlData){
        this.xmlData = parsedXmlData;
    }

    /**
     * Builds one enabled entry labelled from the motion string resource with the default filter
     * color. It has no type key, so its type() is NONE. It returns null only when building the
     * JSON fails.
     */
    public EdgeAnalytic addDefaultEventForHardware(Context context)
    {
        EdgeAnalytic edgeAnalytic=null;
        JSONObject obj = new JSONObject();
        try {
            obj.put(EDGE_ANALYTIC_KEY_LABEL,context.getString(R.string.motion_text));
            obj.put(EDGE_ANALYTIC_KEY_COLOR,context.getString(R.string.defualt_color_for_filter));
            obj.put(EDGE_ANALYTIC_KEY_ENABLE,"1");
            edgeAnalytic=new EdgeAnalytic(obj);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return edgeAnalytic;
    }

    /**
     * Builds one entry for each option under a heading named classifications. Each entry gets the
     * option's label, a color from the downloaded cloud color table and an enabled value taken
     * from purchaseStatus. Each option's supported flag is also set from the camera. Other
     * headings are skipped. An exception thrown outside the inner try ends both loops and returns
     * whatever entries were built so far.
     */
    public List<EdgeAnalytic> analyticsFilterForCloudAi(Camera camera, ArrayList<EventFilterResponse> data)
    {
        ArrayList<EdgeAnalytic> results = new ArrayList<>();

        if (data != null)
        {
            try {
                for (int i = 0; i < data.size(); i++)
                {
                    EventFilterResponse responses=data.get(i);

                    for (int j = 0; j < responses.getList().size(); j++)
                    {
                        EventFilterOption option=(EventFilterOption) responses.getList().get(j);

                        // A switch on a String throws NullPointerException when the heading is
                        // null; the outer catch turns that into a partial result.
                        switch (responses.getHeadingName()) {
                            case "classifications":
                                JSONObject obj = new JSONObject();
                                try {
                                    option.setSupported(camera.isCameraSupported(option.getLabel()));
                                    obj.put(EDGE_ANALYTIC_KEY_LABEL, option.getLabel());
                                    String selectedColor=getCloudAiFilterColor(option.getLabel());
                                    obj.put(EDGE_ANALYTIC_KEY_COLOR, selectedColor);
                                    // Enabled is stored as the text "1" or "0", the form that
                                    // getisSupported reads back.
                                    obj.put(EDGE_ANALYTIC_KEY_ENABLE, purchaseStatus ? "1" : "0");
                                    Log.e("Filter=>", obj.toString()+"=>"+option.getLabel()+" "+CommonMethods.cloudAiFilterOptions.size());
                                    results.add(new EdgeAnalytic(obj));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return results;
    }

    /**
     * Filters the description for the camera's type. The nested fields of each analytic are pruned
     * by filterNestedArray, every label is recorded in lower case in supportedFilterbyCamera, and
     * only analytics whose label appears in the camera's capabilities analytics array are
     * returned. A missing description, camera, settings or type gives an empty list.
     */
    public List<EdgeAnalytic> analyticsForCamera(Camera camera) {
        ArrayList<EdgeAnalytic> results = new ArrayList<>();

        // Reset before the checks, so the list reflects only this camera even when nothing is
        // found.
        supportedFilterbyCamera=new ArrayList<>();
        if (this.xmlData != null && camera != null) {
            if (camera.getCameraSettings() != null && camera.getCameraSettings().getType() != null) {
                if (this.xmlData.containsKey(camera.getCameraSettings().getType())) {
                    JSONObject base = CCJSON.getJSONObject(this.xmlData.get(camera.getCameraSettings().getType()), EDGE_ANALYTIC_KEY_ANALYTIC_BASE);
                    if (base != null && base.has(EDGE_ANALYTIC_KEY_ANALYTIC)) {
                        JSONArray analytics = CCJSON.arrayValueForKeyPath(base, EDGE_ANALYTIC_KEY_ANALYTIC);
                        for (int i = 0; i < analytics.length(); i++) {
                            JSONObject analyticData = CCJSON.getJSONObject(analytics, i);
                            if (analyticData != null) {
                                if (analyticData.has(EDGE_ANALYTIC_KEY_FIELD)) {
                                    // The pruned array is put back under the field key, so
                                    // EdgeAnalytic.fields() on the result sees only fields that
                                    // met the camera's requirements.
                                    JSONArray customArray = this.filterNestedArray(camera, CCJSON.arrayValueForKeyPath(analyticData, EDGE_ANALYTIC_KEY_FIELD));
                                    CCJSON.put(analyticData, EDGE_ANALYTIC_KEY_FIELD, customArray);
                                }

                                EdgeAnalytic analytic = new EdgeAnalytic(analyticData);

                                JSONArray supportedFilterData = null;


                                String filterName = null;
                                try {
                                    filterName = analyticData.getString("label");

                                    if (camera.getCameraSettings() != null
                                            && camera.getCameraSettings().getCapabilities() != null) {
                                        // When the capabilities have no analytics array,
                                        // getJSONArray throws and the catch leaves the array null.
                                        // The analytic is then recorded but not returned.
                                        supportedFilterData = camera.getCameraSettings().getCapabilities().getJSONArray("analytics");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                boolean isFound=false;

                                // Matching looks for the quoted label in the capabilities array's
                                // JSON text. For example, a label "Fog" matches only a capability
                                // string equal to "fog".
                                if(supportedFilterData!=null)
                                    isFound = supportedFilterData.toString().contains("\"" + filterName.toLowerCase() + "\"");
                                // Recorded whether or not the camera lists the analytic;
                                // analyticsForCameraUpdated relies on this list.
                                supportedFilterbyCamera.add(filterName.toLowerCase());
                                if (isFound == true)
                                {
                                    results.add(analytic);
                                }
                            }
                        }
                    }
                }
            }
        }

        return results;
    }

    /**
     * Builds hardware filter entries from the options under a heading named detectors, coloring
     * each from the hardware color table. An option counts as supported only when both tests below
     * pass, and only supported entries are returned. The analyticList argument is only logged.
     */
    public List<EdgeAnalytic> analyticsForCameraUpdated(Camera camera,ArrayList<EventFilterResponse> data,List<EdgeAnalytic> analyticList) {
        Log.e("sssss=>", analyticList.size()+"");
        ArrayList<EdgeAnalytic> results = new ArrayList<>();

        if (data != null)
        {

                for (int i = 0; i < data.size(); i++)
                {
                    EventFilterResponse responses=data.get(i);

                        for (int j = 0; j < responses.getList().size(); j++)
                        {

                        EventFilterOption option=(EventFilterOption) responses.getList().get(j);



                        switch (responses.getHeadingName()) {
                                case "detectors":
                                    JSONObject obj = new JSONObject();
                                    try {

                                        JSONArray supportedFilterData = null;
                                        if(camera != null && camera.getCameraSettings() != null && camera.getCameraSettings().getCapabilities() != null) {
                                            supportedFilterData = camera.getCameraSettings().getCapabilities().getJSONArray("analytics");
                                        }

                                        boolean isFound = false;
                                        boolean isSupportedFilterbyCamera = false;
                                        if(supportedFilterData!=null && supportedFilterData.length()>0) {
                                            // Both tests work on text. The first looks for the
                                            // quoted, lower-cased label in the capabilities JSON.
                                            // The second is a substring test on the text of
                                            // supportedFilterbyCamera. For example, with
                                            // capabilities ["fog"] and the list [motion, fog], the
                                            // label Fog passes both.
                                            isFound = supportedFilterData.toString().contains("\"" + option.getLabel().toLowerCase() + "\"");
                                            if(supportedFilterbyCamera.toString().contains(option.getLabel().toLowerCase()))
                                            {
                                                isSupportedFilterbyCamera = true;
                                            }
                                        }
                                        boolean isSupported = isFound && isSupportedFilterbyCamera;
                                        option.setSupported(isSupported);
                                        obj.put(EDGE_ANALYTIC_KEY_LABEL, option.getLabel());
                                        String slectedColor=getHardwareFilterColorFromApiResponse(option.getLabel());
                                        Log.e("slectedColor=>",slectedColor+"");
                                        obj.put(EDGE_ANALYTIC_KEY_COLOR, slectedColor);
                                        // Enabled is stored as "1" or "0" to match the supported
                                        // flag; since only supported entries are kept, the
                                        // returned entries all hold "1".
                                        obj.put(EDGE_ANALYTIC_KEY_ENABLE, isSupported? "1" : "0");
                                        Log.e("Filter1=>", obj.toString()+"=>"+option.getLabel()+isSupported);
                                        EdgeAnalytic edgeAnalytic=new EdgeAnalytic(obj);

                                            if (isSupported)
                                            {
                                                results.add(edgeAnalytic);
                                            }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                break;

                        }

                    }
                }

        }


        return results;
    }

    /**
     * Recursively prunes an array of descriptions with CCJSON.meetsAllRequirements. A single-item
     * array keeps that item only if it meets the requirements, without pruning inside it. With two
     * or more items, the field, zone and option arrays of each item are pruned the same way first,
     * and then the item is kept or dropped. An empty array gives an empty array, and three zones
     * where the second fails give a two-zone array.
     */
    public JSONArray filterNestedArray(Camera camera, JSONArray originalArray) {
        JSONArray result = new JSONArray();

        if (originalArray.length() == 1) {
            // don't custom filter if there is only a single array item
            JSONObject object = CCJSON.getJSONObject(originalArray, 0);
            if (object != null) {
                if (CCJSON.meetsAllRequirements(object, camera) == false) {
                    object = null;
                }
                if (object != null) {
                    result.put(object);
                }
            }
        } else if (originalArray.length() > 1) {
            for (int i = 0; i < originalArray.length(); i++) {
                JSONObject object = CCJSON.getJSONObject(originalArray, i);
                if (object != null) {

                    ArrayList<String> customKeys = new ArrayList<>();
                    customKeys.add(EDGE_ANALYTIC_KEY_FIELD);
                    customKeys.add(EDGE_ANALYTIC_KEY_ZONE);
                    customKeys.add(EDGE_ANALYTIC_KEY_OPTION);

                    for (String key : customKeys) {
                        if (object.has(key)) {
                            JSONArray customArray = this.filterNestedArray(camera, CCJSON.arrayValueForKeyPath(object, key));
                            CCJSON.put(object, key, customArray);
                        }
                    }

                    if (CCJSON.meetsAllRequirements(object, camera) == false) {
                        object = null;
                    }
                    if (object != null) {
                        result.put(object);
                    }
                }
            }
        }

        return result;
    }

    /**
     * The reverse of EdgeAnalytic.type(). It maps each kind to its type string, which is the key
     * used in savedData and the PUT body; NONE gives null.
     */
    public String getAnalyticTypeName(EdgeAnalyticType type) {
        String value = null;

        switch (type) {
            case AUDIO:
                value = EDGE_ANALYTIC_VALUE_ANALYTIC_TYPE_AUDIO;
                break;
            case DEFOCUS:
                value = EDGE_ANALYTIC_VALUE_ANALYTIC_TYPE_DEFOCUS;
                break;
            case FOG:
                value = EDGE_ANALYTIC_VALUE_ANALYTIC_TYPE_FOG;
                break;
            case IVA:
                value = EDGE_ANALYTIC_VALUE_ANALYTIC_TYPE_IVA;
                break;
            case MOTION:
                value = EDGE_ANALYTIC_VALUE_ANALYTIC_TYPE_MOTION;
                break;
            case SOUND:
                value = EDGE_ANALYTIC_VALUE_ANALYTIC_TYPE_SOUND;
                break;
            case SHOCK:
                value = EDGE_ANALYTIC_VALUE_ANALYTIC_TYPE_SHOCK;
                break;
            case TAMPERING:
                value = EDGE_ANALYTIC_VALUE_ANALYTIC_TYPE_TAMPERING;
                break;
            case AUTO:
                value = EDGE_ANALYTIC_VALUE_ANALYTIC_TYPE_AUTO;
                break;
            case FACE:
                value = EDGE_ANALYTIC_VALUE_ANALYTIC_TYPE_FACE;
                break;
            case ALARM:
                value = EDGE_ANALYTIC_VALUE_ANALYTIC_TYPE_ALARM;
                break;
        }

        return value;
    }


    /**
     * One analytic wrapping its JSON. analyticsForCamera wraps full descriptions with fields,
     * while the filter builders create entries holding only label, color and enabled.
     */
    public class EdgeAnalytic {
        public JSONObject data;

        public EdgeAnalytic(JSONObject data) {
            this.data = data;
        }

        /**
         * Maps the type string to EdgeAnalyticType with exact matches, giving NONE for a missing
         * or unknown string. It also logs the whole JSON on every call.
         */
        public EdgeAnalyticType type() {

            EdgeAnalyticType type = EdgeAnalyticType.NONE;
            String sType = CCJSON.getString(this.data, EDGE_ANALYTIC_KEY_TYPE);

            Log.e("fieldType=>",sType+"=>"+this.data.toString()+"");
            if (sType != null) {
                if (sType.equals(EDGE_ANALYTIC_VALUE_ANALYTIC_TYPE_MOTION)) {
                    type = EdgeAnalyticType.MOTION;
                } else if (sType.equals(EDGE_ANALYTIC_VALUE_ANALYTIC_TYPE_IVA)) {
                    type = EdgeAnalyticType.IVA;
                } else if (sType.equals(EDGE_ANALYTIC_VALUE_ANALYTIC_TYPE_TAMPERING)) {
                    type = EdgeAnalyticType.TAMPERING;
                } else if (sType.equals(EDGE_ANALYTIC_VALUE_ANALYTIC_TYPE_SOUND)) {
                    type = EdgeAnalyticType.SOUND;
                } else if (sType.equals(EDGE_ANALYTIC_VALUE_ANALYTIC_TYPE_AUDIO)) {
                    type = EdgeAnalyticType.AUDIO;
                } else if (sType.equals(EDGE_ANALYTIC_VALUE_ANALYTIC_TYPE_DEFOCUS)) {
                    type = EdgeAnalyticType.DEFOCUS;
                } else if (sType.equals(EDGE_ANALYTIC_VALUE_ANALYTIC_TYPE_FOG)) {
                    type = EdgeAnalyticType.FOG;
                } else if (sType.equals(EDGE_ANALYTIC_VALUE_ANALYTIC_TYPE_SHOCK)) {
                    type = EdgeAnalyticType.SHOCK;
                } else if (sType.equals(EDGE_ANALYTIC_VALUE_ANALYTIC_TYPE_AUTO)) {
                    type = EdgeAnalyticType.AUTO;
                } else if (sType.equals(EDGE_ANALYTIC_VALUE_ANALYTIC_TYPE_FACE)) {
                    type = EdgeAnalyticType.FACE;
                } else if (sType.equals(EDGE_ANALYTIC_VALUE_ANALYTIC_TYPE_ALARM)) {
                    type = EdgeAnalyticType.ALARM;
                }
            }

            return type;
        }

        public String title() {
            return CCJSON.getString(this.data, EDGE_ANALYTIC_KEY_LABEL);
        }

        /**
         * The lower-cased title; it expects a label to be present.
         */
        public String filterString() {
            return this.title().toLowerCase();
        }

        /**
         * Parses the color text with Color.parseColor, which throws on unreadable text; a missing
         * color gives 0.
         */
        public int color() {
            int value = 0;

            String sValue = CCJSON.getString(this.data, EDGE_ANALYTIC_KEY_COLOR);
            if (sValue != null) {
                value = Color.parseColor(sValue);
            }

            return value;
        }

        /**
         * Builds new field wrappers from the field array on every call, so wrappers are not shared
         * between calls and cached zones or options are parsed again.
         */
        public List<EdgeAnalyticField> fields() {
            ArrayList<EdgeAnalyticField> fields = new ArrayList<>();

            if (this.data.has(EDGE_ANALYTIC_KEY_FIELD) == true) {
                JSONArray anArray = CCJSON.arrayValueForKeyPath(this.data, EDGE_ANALYTIC_KEY_FIELD);
                for (int j = 0; j < anArray.length(); j++) {
                    EdgeAnalyticField field = EdgeAnalyticManager.this.createFieldFromData(this.type(), CCJSON.getJSONObject(anArray, j));
                    if (field != null) {
                        fields.add(field);
                    }
                }
            }

            return fields;
        }

        /**
         * Returns the first field of the given kind in description order, or null.
         */
        public EdgeAnalyticField firstFieldWithType(EdgeAnalyticFieldType type) {
            EdgeAnalyticField result = null;

            List<EdgeAnalyticField> fields = this.fields();
            for (EdgeAnalyticField field : fields) {
                if (field.fieldType() == type) {
                    result = field;
                    break;
                }
            }

            return result;
        }

        /**
         * Page 0 shows the analytic itself. For motion and IVA, page n above 0 shows zone n-1 of
         * the first area field, so index 2 gives the second zone's label. Other types, or an
         * analytic with no area field, use the analytic title for every page, and a negative index
         * gives null. The cast holds because createFieldFromData builds the area subclass for
         * every field typed area, and an index past the last zone throws from the list.
         */
        public String pageTitle(int index) {
            String result = null;

            if (index >= 0) {
                result = this.title();

                switch (this.type()) {
                    case MOTION:
                    case IVA: {
                        if (index > 0) {
                            EdgeAnalyticField_Area area = (EdgeAnalyticField_Area) this.firstFieldWithType(EdgeAnalyticFieldType.AREA);
                            if (area != null) {
                                EdgeAnalyticField_Zone zone = area.zones().get(index - 1);
                                result = zone.title();
                            }
                        }
                    }
                    break;
                }
            }

            return result;
        }

        /**
         * Returns the field named enabled, or null when there is none.
         */
        public EdgeAnalyticField enabledField() {
            EdgeAnalyticField result = null;

            List<EdgeAnalyticField> fields = this.fields();
            for (EdgeAnalyticField field : fields) {
                if (field.key().equals(EDGE_ANALYTIC_KEY_ENABLE)) {
                    result = field;
                    break;
                }
            }

            return result;
        }

        /**
         * Uses the same paging as pageTitle but returns colors; a negative index gives 0.
         */
        public int pageSquareColor(int index) {
            int result = 0;

            if (index >= 0) {
                result = this.color();

                switch (this.type()) {
                    case MOTION:
                    case IVA: {
                        if (index > 0) {
                            EdgeAnalyticField_Area area = (EdgeAnalyticField_Area) this.firstFieldWithType(EdgeAnalyticFieldType.AREA);
                            if (area != null) {
                                EdgeAnalyticField_Zone zone = area.zones().get(index - 1);
                                result = zone.color();
                            }
                        }
                    }
                    break;
                }
            }

            return result;
        }

        /**
         * The type name; it is null for an analytic whose type is NONE.
         */
        @Override
        public String toString() {
           return getAnalyticTypeName(this.type());
        }

         /**
          * The color as stored text, without parsing.
          */
         public String getStringColor(){
               String sValue = CCJSON.getString(this.data, EDGE_ANALYTIC_KEY_COLOR);
               return sValue;
         }

         /**
          * The enabled value as stored text, which is "1" or "0" in the entries built here. A
          * missing key is printed and gives "0".
          */
         public String getisSupported(){
             String isSupported="0";
             try {
               isSupported  = this.data.getString(EDGE_ANALYTIC_KEY_ENABLE);
             } catch (JSONException e) {
                 e.printStackTrace();
             }
             return isSupported;
         }

        /**
         * Overwrites the enabled text; a JSONException is only printed.
         */
        public void setSupported(String isSupported){
            try {
                this.data.put(EDGE_ANALYTIC_KEY_ENABLE, isSupported);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up a label's color in the downloaded cloud color table, ignoring case. The loop does
     * not stop at a match, so the last match wins, and the fixed default is returned when nothing
     * matches or the table is empty. The catch rethrows, so any exception reaches the caller
     * unchanged.
     */
    public String getCloudAiFilterColor(String labelname)
    {
        String hexColorCode="#ef5a61";
        try
        {


            for (int i = 0; i < CommonMethods.cloudAiFilterOptions.size(); i++) {
                CloudAiFilterOption cloudAiFilterOption = CommonMethods.cloudAiFilterOptions.get(i);
                if (cloudAiFilterOption.getLabel().toLowerCase().equals(labelname.toLowerCase())) {
                    hexColorCode = cloudAiFilterOption.getColor();
                }
            }


            return hexColorCode;
        }
        catch (Exception ex)
        {
            throw ex;
        }
    }

    /**
     * Starts two independent requests: the add-on purchase check and the cloud color table
     * download. Neither waits for the other, so purchaseStatus may not be set yet when the table
     * arrives and the fragment builds its cloud filters.
     */
    public void getCloudFilterColor(Context context, TimelineFragment timelineFragment)
    {
        EdgeAnalyticManager.this.purchasedAddonsStatus(timelineFragment,context);
        AsyncTask eventColor = new CloudAiFilter(timelineFragment);
        Log.e("eventColor=>",String.format(context.getString(R.string.GET_CLOUD_FILTER), context.getString(R.string.api_url_host_name))+"");
        eventColor.execute(new String[] { String.format(context.getString(R.string.GET_CLOUD_FILTER), context.getString(R.string.api_url_host_name)) });
    }

    /**
     * Returns the stored color text of the entry whose title equals filterName ignoring case, with
     * the last match winning, or the fixed default when nothing matches.
     */
    public String getFilterColor(List<EdgeAnalytic> dataSource,String filterName)
    {
        String colorCode = "#808080";
        EdgeAnalytic edgeAnalytic = null;
        for (int i = 0; i < dataSource.size(); i++) {
            edgeAnalytic =dataSource.get(i);
            if (edgeAnalytic.title().toLowerCase().equals(filterName.toLowerCase()))
            {
                colorCode = edgeAnalytic.getStringColor();
            }
        }
        return colorCode;
    }

    /**
     * Downloads the cloud color table as XML in the background. Back on the UI thread, it replaces
     * the static cloudAiFilterOptions list and asks the fragment to build its cloud filters.
     */
    public class CloudAiFilter extends
            AsyncTask<String, Void, Object> {

        public TimelineFragment timelineFragment;

        public CloudAiFilter(TimelineFragment _timelineFragment) {
            this.timelineFragment = _timelineFragment;
        }

        @Override
        public void onPreExecute() {

            super.onPreExecute();

        }

        /**
         * Returns the body of a 200 reply, or an empty string for any other status or an I/O
         * failure. The client's connection manager is shut down in every case.
         */
        @Override
        public Object doInBackground(String... uri) {
            HttpClient httpclient = null;
            HttpGet request = null;
            String responseString = "";
            String temp = uri[0];
            try {
                request = new HttpGet(temp);
                httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(request);
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    HttpEntity entity = response.getEntity();
                    responseString = EntityUtils.toString(entity);
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (httpclient != null) {
                    httpclient.getConnectionManager().shutdown();
                }
            }
            return responseString;
        }

        @Override
        public void onPostExecute(Object result) {

            String jsonData = (String) result;

            // doInBackground never returns null, so an empty or unreadable reply reaches the
            // parsing below and fails there with a logged JSONException. In that case the fragment
            // callback is skipped.
            if (jsonData != null) {
                // The list is replaced before parsing, so a failed reply leaves an empty table and
                // every lookup falls back to the default color.
                CommonMethods.cloudAiFilterOptions=new ArrayList<>();
                try {
                    JSONObject jsonRootObject = XML.toJSONObject(jsonData);


                    //Get the instance of JSONArray that contains JSONObjects
                    JSONObject classificationObj = jsonRootObject.getJSONObject("classifications");
                    // XML-to-JSON conversion gives an array only for repeated elements, so a
                    // single classification comes back as an object and is wrapped in a
                    // one-element array.
                    JSONArray jsonArray = classificationObj.optJSONArray("classification");
                    if (jsonArray == null) {
                        jsonArray = new JSONArray().put(classificationObj.getJSONObject("classification"));
                    }

                    if (jsonArray.length() > 0)
                    {
                        //Collect the type and color of each entry
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String type = jsonObject.getString("type");
                            String color = jsonObject.getString("color");
                            CloudAiFilterOption cloudAiFilterOption = new CloudAiFilterOption(type,color);
                            CommonMethods.cloudAiFilterOptions.add(cloudAiFilterOption);
                        }
                        Log.d("JSON", jsonRootObject.toString() + "===>" + CommonMethods.cloudAiFilterOptions.size());
                    }
                    if (timelineFragment != null) {
                        timelineFragment.createFilterForCloudAi(timelineFragment.camera);
                    }
                } catch (JSONException e)
                {
                    Log.e("JSON exception", e.getMessage());
                    e.printStackTrace();
                }
            }
        }


    }

    /**
     * Empties the hardware color table and starts downloading it in the background. HardwareFilter
     * fills it and asks the fragment to build its hardware filters.
     */
    public void getHardwareFilterColor(Context context,TimelineFragment timelineFragment)
    {
        CommonMethods.hardwareFilterOption=new ArrayList<>();
        AsyncTask hardwareColor = new HardwareFilter(timelineFragment);

        hardwareColor.execute(new String[] { String.format(context.getString(R.string.GET_HARD_FILTER_COLOR), context.getString(R.string.api_url_host_name)) });
    }

    /**
     * Looks up a label's color in the hardware color table, ignoring case, with the last match
     * winning. It returns the fixed default when the table is empty or has no match, and rethrows
     * any exception unchanged.
     */
    public String getHardwareFilterColorFromApiResponse(String labelname)
    {

        String hexColorCode="#ef5a61";
        try
        {


            if(CommonMethods.hardwareFilterOption.size()>0) {
                for (int i = 0; i < CommonMethods.hardwareFilterOption.size(); i++) {
                    CloudAiFilterOption cloudAiFilterOption = CommonMethods.hardwareFilterOption.get(i);
                    if (cloudAiFilterOption.getLabel().toLowerCase().equals(labelname.toLowerCase())) {
                        hexColorCode = cloudAiFilterOption.getColor();
                    }
                }
            }

            return hexColorCode;
        }
        catch (Exception ex)
        {
            throw ex;
        }
    }

    /**
     * Performs the same download as CloudAiFilter for the hardware color table, which is read from
     * an events root holding event entries.
     */
    public class HardwareFilter extends
            AsyncTask<String, Void, Object> {

        public TimelineFragment timelineFragment;

        public HardwareFilter(TimelineFragment _timelineFragment) {
            this.timelineFragment = _timelineFragment;
        }

        @Override
        public void onPreExecute() {

            super.onPreExecute();

        }

        @Override
        public Object doInBackground(String... uri) {
            HttpClient httpclient = null;
            HttpGet request = null;
            String responseString = "";
            String temp = uri[0];
            try {
                request = new HttpGet(temp);
                httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(request);
                int statusCode = response.getStatusLine().getStatusCode();
                Log.e("statusCode=>",statusCode+"");
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    HttpEntity entity = response.getEntity();
                    responseString = EntityUtils.toString(entity);
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (httpclient != null) {
                    httpclient.getConnectionManager().shutdown();
                }
            }
            return responseString;
        }

        @Override
        public void onPostExecute(Object result) {

            String jsonData = (String) result;

            if (jsonData != null) {
                CommonMethods.hardwareFilterOption=new ArrayList<>();
                try {
                    JSONObject jsonRootObject = XML.toJSONObject(jsonData);
                    Log.e("jsonhardware", jsonRootObject.toString() + "===>");

                    //Get the instance of JSONArray that contains JSONObjects
                    JSONObject classificationObj = jsonRootObject.getJSONObject("events");
                    // Expects several event elements: XML conversion yields an array only for
                    // repeated elements, and getJSONArray throws when it finds an object, which
                    // the catch logs, leaving the table empty.
                    JSONArray jsonArray = classificationObj.getJSONArray("event");

                    if (jsonArray.length() > 0)
                    {
                        //Collect the type and color of each entry
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String type = jsonObject.getString("type");
                            String color = jsonObject.getString("color");
                            CloudAiFilterOption cloudAiFilterOption = new CloudAiFilterOption(type,color);
                            CommonMethods.hardwareFilterOption.add(cloudAiFilterOption);
                        }
                        Log.d("JSON", jsonRootObject.toString() + "===>" + CommonMethods.hardwareFilterOption.size());
                    }

                    // Reached only when parsing succeeded; it expects a fragment to have been
                    // supplied.
                    timelineFragment.createFilterForHardware(timelineFragment.camera);

                } catch (JSONException e)
                {
                    Log.e("JSON exception", e.getMessage());
                    e.printStackTrace();
                }
            }
        }


    }

    /**
     * Enqueues the add-on purchase query for the current timeline camera and returns the current
     * purchaseStatus at once, before any reply has arrived. The callback later sets the static
     * flag to true when any returned id equals ai ignoring case. Non-200 replies, parse errors and
     * network failures leave the flag unchanged.
     */
    public Boolean purchasedAddonsStatus(TimelineFragment timelineFragment,Context context)
    {
        // The access token is sent in the bearer form, with the device id and the camera hash as
        // separate arguments.
        final String UserToken = "Bearer " + IdentityManager.getAccessToken(context);
        String sUdid = IdentityManager.getDeviceId(context);
        Log.e("addonsRes=>",sUdid+"=>"+TimelineFragment.currentCameraHash+"=>");
        UtilsMethod.Companion.getInstance().getPurChasedAddOnsStatus(TimelineFragment.currentCameraHash,sUdid,UserToken).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
               try {
                   String responseVal = response.body().string();
                   if (responseVal != null) {
                       if (response.code() == 200) {
                           JSONArray jsonarray = new JSONArray(responseVal);

                           for (int i = 0; i < jsonarray.length(); i++) {

                               String id = jsonarray.getString(i);
                               if (id.equalsIgnoreCase("ai"))
                               {
                                   purchaseStatus = true;
                               }
                           }
                       }
                   }
               }
               catch (IOException | JSONException exception) {
                   exception.printStackTrace();
                   Log.e("addonsReponse=>",exception.getMessage().toString());
               }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("addonsReponse=>","error");
            }
        });


        return purchaseStatus;
    }
}
