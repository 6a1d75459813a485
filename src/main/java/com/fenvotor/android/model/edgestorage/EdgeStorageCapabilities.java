/*
 * Turns a camera's capability map into typed fields: yes/no flags for SD card, NAS and related
 * features, enums for record mode and quality-mode dependency, and per-storage init actions parsed
 * from a JSON string. The constructor reads each key and then calls initEdgeStorageActions, which
 * can be called again later to replace both action sets. Missing keys leave the flags false and
 * the enums null.
 */
package com.fenvotor.android.model.edgestorage;

import com.fenvotor.android.utilities.CCUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class EdgeStorageCapabilities {

    public boolean sdCardSupported; //1 = on, 0 = off
    public boolean nasSupported; //1 = on, 0 = off
    public boolean multiCRSupported; //1 = on, 0 = off
    public boolean sdListSupported; //1 = on, 0 = off
    public boolean nasListSupported; //1 = on, 0 = off
    public boolean sdDownloadSupported; //1 = on, 0 = off
    public boolean nasDownloadSupported; //1 = on, 0 = off
    public EdgeStorageRecordMode edgeStorageRecordMode;
    public QualityModeDependency qualityModeDependency;
    public EdgeStorageInitActions sdInitActions;
    public EdgeStorageInitActions nasInitActions;
    /**
     * Filled from its own "sd_card_supported" key, separately from sdCardSupported, which comes
     * from "sd".
     */
    public boolean sd_card_supported;

    public EdgeStorageCapabilities(HashMap<String, Object> capabilitiesMap) {
        if (capabilitiesMap.get("sd") != null) {
            // Only the exact String "1" gives true; "0", any other text, or a non-String value
            // such as Integer 1 gives false.
            sdCardSupported = capabilitiesMap.get("sd").equals("1");
        }
        if (capabilitiesMap.get("nas") != null) {
            nasSupported = capabilitiesMap.get("nas").equals("1");
        }
        if (capabilitiesMap.get("multi_cr") != null) {
            multiCRSupported = capabilitiesMap.get("multi_cr").equals("1");
        }
        if (capabilitiesMap.get("sd_list") != null) {
            sdListSupported = capabilitiesMap.get("sd_list").equals("1");
        }
        if (capabilitiesMap.get("nas_list") != null) {
            nasListSupported = capabilitiesMap.get("nas_list").equals("1");
        }
        if (capabilitiesMap.get("sd_download") != null) {
            sdDownloadSupported = capabilitiesMap.get("sd_download").equals("1");
        }
        if (capabilitiesMap.get("nas_download") != null) {
            nasDownloadSupported = capabilitiesMap.get("nas_download").equals("1");
        }

        if (capabilitiesMap.get("edge_storage_record_mode") != null) {
            // The value must be a String, or the cast throws ClassCastException; unrecognised text
            // maps to INDEPENDENT.
            edgeStorageRecordMode = EdgeStorageRecordMode.getValue((String) capabilitiesMap.get("edge_storage_record_mode"));
        }

        if (capabilitiesMap.get("quality_mode") != null) {
            // Unrecognised text maps to CLOUD_ONLY.
            qualityModeDependency = QualityModeDependency.getValue((String) capabilitiesMap.get("quality_mode"));
        }

        if (capabilitiesMap.get("sd_card_supported") != null) {
            sd_card_supported = capabilitiesMap.get("sd_card_supported").equals("1");
        }

        // A missing key gives null here, which initEdgeStorageActions turns into two empty action
        // sets.
        String initActions = (String) capabilitiesMap.get("supported_init_actions");
        initEdgeStorageActions(initActions);
    }

    public void initEdgeStorageActions(String initActions) {

        // Both sets are reset to empty first, so after any failure below they are never null and
        // never keep values from an earlier call.
        sdInitActions = new EdgeStorageInitActions();
        nasInitActions = new EdgeStorageInitActions();

        if (initActions != null && !initActions.isEmpty()
        )
        {
            // The parsed result is used only when it is a JSONObject; any other result leaves both
            // sets empty.
            Object object = CCUtils.INSTANCE.generateJson(initActions);

            if (object != null) {
                try {
                    if (object instanceof JSONObject) {

                        JSONObject jsonObject = (JSONObject) object;

                        if (jsonObject.has("sd")) {
                            // getJSONArray throws if "sd" is not an array; the catch then leaves
                            // this set empty and skips the "nas" read.
                            sdInitActions = new EdgeStorageInitActions(jsonObject.getJSONArray("sd"));
                        } else {
                            sdInitActions = new EdgeStorageInitActions();
                        }

                        if (jsonObject.has("nas")) {
                            // If this read throws, an sd set already parsed is kept and nas stays
                            // empty.
                            nasInitActions = new EdgeStorageInitActions(jsonObject.getJSONArray("nas"));
                        } else {
                            nasInitActions = new EdgeStorageInitActions();
                        }
                    }
                } catch (Exception e) {
                    // Failures are only logged, and the caller gets no error.
                    e.printStackTrace();
                }
            }
        } else {
            sdInitActions = new EdgeStorageInitActions();
            nasInitActions = new EdgeStorageInitActions();
        }
    }

    public enum EdgeStorageRecordMode {
        INDEPENDENT,
        SHARED,
        EXCLUSIVE;

        /**
         * Matching is exact and case-sensitive: "shared" falls through to INDEPENDENT, and a null
         * value throws NullPointerException.
         */
        public static EdgeStorageRecordMode getValue(String value) {
            if (value.equals("INDEPENDENT")) {
                return INDEPENDENT;
            } else if (value.equals("SHARED")) {
                return SHARED;
            } else if (value.equals("EXCLUSIVE")) {
                return EXCLUSIVE;
            } else {
                return INDEPENDENT;
            }
        }

        @Override
        public String toString() {
            // The text matches the constant name.
            switch (this) {
                case INDEPENDENT: {
                    return "INDEPENDENT";
                } case SHARED: {
                    return "SHARED";
                } case EXCLUSIVE: {
                    return "EXCLUSIVE";
                }
            }

            // Java needs a return after a switch that has no default; because every constant is
            // handled, this line is not reached.
            return "INDEPENDENT";
        }
    }

    public enum QualityModeDependency {
        EDGE_INDEPENDENT,
        EDGE_SHARED,
        CLOUD_ONLY;

        /**
         * Any text other than the two EDGE names, including "CLOUD_ONLY" itself, yields
         * CLOUD_ONLY.
         */
        public static QualityModeDependency getValue(String value) {
            if (value.equals("EDGE_INDEPENDENT")) {
                return EDGE_INDEPENDENT;
            } else if (value.equals("EDGE_SHARED")) {
                return EDGE_SHARED;
            } else {
                return CLOUD_ONLY;
            }
        }

        @Override
        public String toString() {
            switch (this) {
                case EDGE_INDEPENDENT: {
                    return "EDGE_INDEPENDENT";
                } case EDGE_SHARED: {
                    return "EDGE_SHARED";
                } case CLOUD_ONLY:
                default: {
                    // The default label shares the CLOUD_ONLY branch, so no return is needed after
                    // the switch.
                    return "CLOUD_ONLY";
                }
            }
        }
    }
}
