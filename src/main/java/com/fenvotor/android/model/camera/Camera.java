/*
 * Wraps a CameraSettings record and exposes camera properties by looking up JSON field names that
 * come from the application's string resources. Most property getters go through getValueForKey,
 * which returns null when no settings are attached. Snapshot helpers build a cache key from the
 * camera hash and a quality string and pass it to the image download manager. Capability checks
 * read the settings' capabilities JSON or "<type>_analytic" entries and turn them into booleans or
 * a FishEyeObject. Equality, hashing and ordering use the settings hash, so two wrappers with the
 * same hash count as the same camera.
 */
package com.fenvotor.android.model.camera;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.annotation.Nullable;

import com.fenvotor.android.Managers.Camera.CameraSnapshotManager;
import com.fenvotor.android.Managers.Camera.edge_analytic_manager.EdgeAnalyticManager;
import com.fenvotor.android.Managers.Image.CCImageDownloadManager;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.edgestorage.EdgeStorageCapabilities;
import com.fenvotor.android.utilities.CCUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import com.fenvotor.android.FenvotorApplication;

import java.text.Collator;

import org.json.JSONException;
import org.json.JSONObject;

public class Camera implements Comparable<Camera> {
    public CameraSettings settings = null;

    public Camera(CameraSettings settings) {
        this.settings = settings;
    }

    public CameraSettings getCameraSettings() {
        return this.settings;
    }

    public void setCameraSettings(CameraSettings settings) {
        this.settings = settings;
    }

    /**
     * Central lookup for the property getters; it yields null instead of throwing when settings
     * are absent, and also when the settings have no value for the key.
     */
    private Object getValueForKey(String key) {
        Object value = null;
        CameraSettings settings = this.getCameraSettings();

        if ( settings != null ) {
            value = settings.getValueForKey(key);
        }

        return value;
    }

    /**
     * Resolves the cache key for the requested quality and asks the image download manager for the
     * cached image, delivering it to target; width and height are passed through unchanged.
     */
    private void cachedImageForQuality(CameraSnapshotManager.SnapShotQuality quality, int width, int height, final Target target) {
        String imageUrlString = this.cachedImageKeyForQuality(quality);
        CCImageDownloadManager.getInstance().cachedImage(imageUrlString, width, height, target);
    }

    /**
     * The key is the snapshot URL for this camera's hash and quality string, with null as the
     * third argument; lookup and invalidation both call this method, so they always agree on the
     * key.
     */
    public String cachedImageKeyForQuality(CameraSnapshotManager.SnapShotQuality quality) {
        CameraSnapshotManager manager = CameraSnapshotManager.getInstance();
        String cameraHash = this.cameraHash();
        String quality_string = this.snapshotQualityString(quality);

        return manager.urlStringForSnapshotId(cameraHash, quality_string, null);
    }

    /**
     * Invalidates the entry under the same key that cachedImageForQuality reads, so the next
     * lookup for this quality misses the cache.
     */
    public void removeCachedImageForQuality(CameraSnapshotManager.SnapShotQuality quality) {
        String imageUrlString = this.cachedImageKeyForQuality(quality);
        CCImageDownloadManager.getInstance().invalidate(imageUrlString);
    }

    /**
     * Passes 0 for both width and height to the sized overload.
     */
    public Bitmap cachedImageForQuality(CameraSnapshotManager.SnapShotQuality quality) {
        return this.cachedImageForQuality(quality, 0, 0);
    }

    /**
     * Mutable holder that lets the anonymous Target pass the bitmap out of its callback, because a
     * captured local variable must be effectively final.
     */
    public class cachedImageForQualityResult {
        public Bitmap bitmap;
    }

    // Returns the bitmap only if the cache delivers it synchronously, otherwise null
    public Bitmap cachedImageForQuality(CameraSnapshotManager.SnapShotQuality quality, int width, int height) {
        final cachedImageForQualityResult result = new cachedImageForQualityResult();

        this.cachedImageForQuality(quality, width, height, new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                result.bitmap = bitmap;
            }

            // Failure and placeholder callbacks leave the holder empty, so both cases end in a
            // null return.
            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        });

        return result.bitmap;
    }

    // Common properties

    public String name() {
        // The stored value is cast to String, so a non-string value under this field throws
        // ClassCastException. The same pattern applies to every property getter below.
        String key = FenvotorApplication.get().getString(R.string.json_field_camera_name);

        return (String) this.getValueForKey(key);
    }

    /**
     * This hash is the identifier that cachedImageKeyForQuality uses to build snapshot cache keys.
     */
    public String cameraHash() {
        String key = FenvotorApplication.get().getString(R.string.json_field_camera_hash);

        return (String) this.getValueForKey(key);
    }

    public String cameraToken() {
        String key = FenvotorApplication.get().getString(R.string.json_field_camera_token);

        return (String) this.getValueForKey(key);
    }

    public String cameraLabelsString() {
        String key = FenvotorApplication.get().getString(R.string.json_field_camera_labels);

        return (String) this.getValueForKey(key);
    }

    public String mac() {
        String key = FenvotorApplication.get().getString(R.string.json_field_camera_mac);

        return (String) this.getValueForKey(key);
    }

    public String model() {
        String key = FenvotorApplication.get().getString(R.string.json_field_camera_model);

        return (String) this.getValueForKey(key);
    }

    public String type() {
        String key = FenvotorApplication.get().getString(R.string.json_field_camera_type);

        return (String) this.getValueForKey(key);
    }

    public String username() {
        String key = FenvotorApplication.get().getString(R.string.json_field_camera_username);

        return (String) this.getValueForKey(key);
    }

    public String password() {
        String key = FenvotorApplication.get().getString(R.string.json_field_camera_password);

        return (String) this.getValueForKey(key);
    }

    public String currentQuality() {
        String key = FenvotorApplication.get().getString(R.string.json_field_camera_quality);

        return (String) this.getValueForKey(key);
    }

    /**
     * Unlike the other getters, this dereferences settings directly, so settings must be attached
     * before it is called.
     */
    public String snapshotQualityString(CameraSnapshotManager.SnapShotQuality quality) {
        return this.getCameraSettings().getValueForSnapshotQuality(quality);
    }

    /**
     * Reads a boolean from the capabilities JSON under a resource-named key. A missing or
     * non-boolean entry raises JSONException, which is printed and leaves the result false.
     */
    public boolean supportsAnalytics() {

        boolean enable_analytic = false;
        CameraSettings settings = this.getCameraSettings();

        if (settings != null  && settings.getCapabilities()!=null) {
            JSONObject mCapabilitiesObj = settings.getCapabilities();
            try {
                enable_analytic  = mCapabilitiesObj.getBoolean(CCUtils.INSTANCE.getString(R.string.CAMERA_CAPABILITIES_ANALYTICS_NEW));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return enable_analytic;
    }

   /**
    * Builds a lower-cased "<type>_analytic" key and converts the stored value with
    * apiStringToBoolean; for example, type "Motion" looks up "motion_analytic". A null type
    * returns false without any lookup, but a non-null type requires settings to be attached.
    */
   public boolean isCameraSupported(String type) {
       boolean enable_analytic = false;
       if (type != null) {
           String s_analytic = String.format("%s_analytic", type);
           Log.e("s_analytic1=>", type + "=>" + s_analytic + "=>" + getCameraSettings().getValueForKey(s_analytic.toLowerCase()));
           enable_analytic = CCUtils.INSTANCE.apiStringToBoolean(getCameraSettings().getValueForKey(s_analytic.toLowerCase()));
       }
       return enable_analytic;
   }

    /**
     * Returns null unless settings exist, they carry capabilities, and those capabilities hold a
     * fish-eye entry that parses into a non-null JSON object.
     */
    public FishEyeObject getFishEyeObject() {
        FishEyeObject fishEyeObject = null;

        String RPL = null;
        boolean FishEyeSupported = false;

        CameraSettings settings = this.getCameraSettings();

        if ( settings != null) {
            JSONObject capabilitiesObj = settings.getCapabilities();
            if (capabilitiesObj != null) {

                String fisheyeObjectStr =
                        settings.getValueForKey(capabilitiesObj, FenvotorApplication.get().getString(R.string.json_field_camera_capabilities_fish_eye));


                if( fisheyeObjectStr != null){
                    Log.e("fisheyeObject1=>", ""+fisheyeObjectStr);

                    // The fish-eye entry is read as a string and parsed back into JSON before its
                    // sub-fields can be read.
                    JSONObject fisheyeJson = (JSONObject) CCUtils.INSTANCE.generateJson(fisheyeObjectStr);
                    if( fisheyeJson != null){
                        String key1 =   (settings.getValueForKey(fisheyeJson,
                                        FenvotorApplication.get().getString(R.string.json_field_camera_capabilities_fish_eye_supported)));
                        // Boolean.parseBoolean gives true only for "true" in any letter case; null
                        // or any other text gives false.
                        FishEyeSupported = Boolean.parseBoolean(key1);

                        String key2 = settings.getValueForKey(fisheyeJson,
                                        FenvotorApplication.get().getString(R.string.json_field_camera_capabilities_fish_eye_rpl));
                            RPL = key2;

                        fishEyeObject = new FishEyeObject();
                        fishEyeObject.supported = FishEyeSupported;
                        fishEyeObject.RPL = RPL;

                        // GROUND is the default, kept when the position value is absent or matches
                        // none of the three resource strings.
                        fishEyeObject.cameraPosition = FishEyeCameraPosition.GROUND;

                        // The position is looked up in the top-level settings, not inside the
                        // fish-eye JSON.
                        String fishEyeCameraPositionStr =
                               settings.getValueForKey(FenvotorApplication.get().getString(R.string.json_field_camera_capabilities_fish_eye_camera_position));

                        if ( fishEyeCameraPositionStr != null ) {
                            // Each comparison against the position resource strings ignores case,
                            // so "Wall" and "WALL" both select WALL.
                            if ( fishEyeCameraPositionStr.equalsIgnoreCase(FenvotorApplication.get().getString(R.string.json_field_camera_capabilities_fish_eye_camera_position_wall)) ) {
                                fishEyeObject.cameraPosition = FishEyeCameraPosition.WALL;
                            } else if ( fishEyeCameraPositionStr.equalsIgnoreCase(FenvotorApplication.get().getString(R.string.json_field_camera_capabilities_fish_eye_camera_position_ceiling)) ) {
                                fishEyeObject.cameraPosition = FishEyeCameraPosition.CEILING;
                            } else if ( fishEyeCameraPositionStr.equalsIgnoreCase(FenvotorApplication.get().getString(R.string.json_field_camera_capabilities_fish_eye_camera_position_ground)) ) {
                                fishEyeObject.cameraPosition = FishEyeCameraPosition.GROUND;
                            }

                        }
                    }
                }
            }
        }
        return fishEyeObject;
    }


    @Override
    public boolean equals(@Nullable Object obj) {

        // Any object that is not a Camera, including null, is unequal. For two cameras, both must
        // have settings with a non-null hash for the comparison to run.
        if ( obj instanceof Camera ) {
            Camera camera = (Camera) obj;

            return this.getCameraSettings().getHash().equals(camera.getCameraSettings().getHash());
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Mirrors equals by hashing the settings hash, and returns 0 when the settings or the hash
        // are null so that hash-based collections do not throw.
        CameraSettings settings = this.getCameraSettings();
        Object hash = settings != null ? settings.getHash() : null;
        return hash != null ? hash.hashCode() : 0;
    }

    @Override
    public String toString() {

        String name = settings.getName();
        return "Camera Name: " + name;
    }

    // Comparable implementation for sorting

    @Override
    public int compareTo(Camera another) {
        // Orders cameras by their settings hash with the locale-sensitive Collator, not by name;
        // CameraList.sortCameras sorts by name instead.
        Collator collator = Collator.getInstance();
        return collator.compare(this.getCameraSettings().getHash(), another.getCameraSettings().getHash());
    }

    public int edgeAnalyticZoneCount() {
        // The count starts at 1 and is replaced by the parsed attribute value, so "4" gives 4.
        // Integer.parseInt throws NumberFormatException on non-numeric text.
        int count = 1;


       String countStr =String.valueOf(this.getCameraSettings().getAttributes().get("analytics_motion_zone_count"));

       if( countStr != "null"){
           count = Integer.parseInt(countStr);

       }

        return count;
    }
    public boolean cameraSupportsAnalytic(EdgeAnalyticManager.EdgeAnalytic edgeAnalytic) {
        // Builds "<constant text>_analytic" from toString without lower-casing it, unlike
        // isCameraSupported, so the lookup matches only when the letter case agrees with the
        // stored key.
        String mthodString = edgeAnalytic.toString();
        mthodString = String.format("%s_analytic",mthodString);

        Log.e("s_analytic=>", edgeAnalytic.toString()+"=>"+mthodString+"=>"+ getCameraSettings().getValueForKey(mthodString));
        return CCUtils.INSTANCE.apiStringToBoolean(getCameraSettings().getValueForKey(mthodString));
    }
    public boolean getCameraSupported() {
        boolean cameraSupportedString = false;
        try {

            // Requires non-null capabilities. A missing or non-boolean "analyticsSupported" entry
            // is printed and yields false.
            cameraSupportedString =getCameraSettings().getCapabilities().getBoolean("analyticsSupported");
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return cameraSupportedString;
    }
    /**
     * Result of getFishEyeObject: the support flag, the RPL string, and the mounting position.
     */
    public static class FishEyeObject {
        public boolean supported = false;
        public String RPL = null;
        public FishEyeCameraPosition cameraPosition;
    }

    public enum FishEyeCameraPosition {
        WALL,
        CEILING,
        GROUND;

        FishEyeCameraPosition() {}
    }
    public EdgeStorageCapabilities getEdgeStorageCapabilities() {
        EdgeStorageCapabilities edgeStorageCapabilities = null;
        // Returns null when no settings are attached; otherwise it returns whatever edge storage
        // capabilities the settings hold.
        if(settings != null) { edgeStorageCapabilities = settings.edgeStorageCapabilities; }

        return edgeStorageCapabilities;
    }
}
