/*
 * Holds one account's state: profile fields, role data, media retention, capability and
 * camera-support maps, live-stream descriptors, and lists of camera labels and notification
 * emails. isCapabilityMet is the central decision. It checks a named capability against a fixed
 * set of names first, then the capabilities map, then supportedCameras, and finally app-version
 * checks done through CCUtils. The three lists start null: the getters hand back empty or copied
 * lists, but the add, remove and update methods work on the stored list, so a setter must run
 * first. Role checks read either subuserType or the type string in userPermissionResponse.
 */
package com.fenvotor.android.model.user;

import android.util.Log;

import com.fenvotor.android.controller.activity.model.UserPermissionResponse;
import com.fenvotor.android.controller.activity.settings.NotificationEmailItem;
import com.fenvotor.android.model.Enums;
import com.fenvotor.android.model.camera.CameraLabel;
import com.fenvotor.android.model.camera.field.CameraCapability;
import com.fenvotor.android.utilities.CCUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public class User {
    /**
     * Retention values are in milliseconds, for example 30 * 24 * 3600 * 1000 = 2,592,000,000;
     * they are compared against mediaRetention.
     */
    public static final long MEDIA_RETENTION_30DAYS = 2592000000L;
    public static final long MEDIA_RETENTION_4HRS = 14400000L;
    public static final long MEDIA_RETENTION_7DAYS = 604800000L;

    /**
     * While this is null, isSubUserAdminType, isSubUserLimitedType, isUSerAdminOrOwnerType and
     * isUserOwnerType all return false.
     */
    public UserPermissionResponse userPermissionResponse = null;

    public Enums.Status systemStatus = Enums.Status.ENABLED;

    public String timezone = "Europe/London";

    public boolean mediaRecycle = false;

    /**
     * Stays 0 until set; isFreeUser and the media_retention capability compare it for exact
     * equality.
     */
    public long mediaRetention;

    /**
     * Capability name to expected value; isCapabilityMet casts the looked-up value to String, so
     * entries it reads must hold Strings.
     */
    public HashMap<String, Object> capabilities = new HashMap<>();

    public Enums.StorageBuffer storageBuffer = null;

    public boolean shardedUser = false;

    public boolean emailOptIn = false;

    public int cameraLimit = 0;

    public String email = null;

    /**
     * Null until setNotificationEmailWithPublic or setNotifcationEmailsWithPublicApi runs; the add
     * and remove methods for this list dereference it directly.
     */
    public List<NotificationEmailItem> notificationEmail = null;

    /**
     * Null until setCameraLabels runs; only getCameraLabels and getCameraLabelById guard against
     * null.
     */
    public List<CameraLabel> cameraLabels = null;

    /**
     * Compared by hasUserAccess against a required role.
     */
    public Enums.SubuserType subuserType = Enums.SubuserType.UNKNOWN;

    public String name = null;

    public String username = null;

    public String plan_key = null;

    /**
     * Camera type to supported flag; a missing key counts as unsupported in isSupported.
     */
    public HashMap<String, Boolean> supportedCameras = new HashMap<>();

    /**
     * Keyed by camera type; lookups cast the value to String.
     */
    public HashMap<String, Object> liveStreamDescriptors = new HashMap<>();

    public HashMap<String, Object> crLiveStreamDescriptors = new HashMap<>();

    public boolean schedulingEnable = false;

    public boolean cameraDeleteEnable = false;

    public String supportEmail = "";

    public List<String> emails = null;

    public User() {
    }

    public User(Enums.Status systemStatus) {
        this.systemStatus = systemStatus;
    }

    public void addCameraLabel(CameraLabel cameraLabel) {
        this.cameraLabels.add(cameraLabel);
    }

    public void addNotificationEmail(String email) {
        this.emails.add(email);
    }

    public void addNotificationEmailWithPublic(NotificationEmailItem notificationEmail) {
        this.notificationEmail.add(notificationEmail);
    }

    public String crLiveStreamDescriptorForCameraType(String crcCameraType) {
        return (String) this.crLiveStreamDescriptors.get(crcCameraType);
    }

    /**
     * Goes through getCameraLabels so a null list yields null rather than an exception; the first
     * label with an equal id wins.
     */
    public CameraLabel getCameraLabelById(String labelId) {
        for (CameraLabel label : getCameraLabels()) {
            if (label.getLabelId().equals(labelId)) {
                return label;
            }
        }
        return null;
    }

    /**
     * Iterates the field directly, so the label list must already be set; the first name match
     * wins.
     */
    public CameraLabel getCameraLabelByName(String labelName) {
        for (CameraLabel label : this.cameraLabels) {
            if (label.getLabelName().equals(labelName)) {
                return label;
            }
        }
        return null;
    }

    /**
     * Returns the stored list itself when set, so callers can mutate it; the fresh empty list
     * returned otherwise is not kept.
     */
    public List<CameraLabel> getCameraLabels() {
        if (this.cameraLabels == null) {
            return new ArrayList<>();
        }
        return this.cameraLabels;
    }

    public int getCameraLimit() {
        return this.cameraLimit;
    }

    public String getEmail() {
        return this.email;
    }

    public boolean getEmailOptIn() {
        return this.emailOptIn;
    }

    public boolean getMediaRecycle() {
        return this.mediaRecycle;
    }

    public long getMediaRetention() {
        return this.mediaRetention;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Returns a copy, so changes to the result never reach the stored list; a null list gives an
     * empty copy.
     */
    public List<String> getNotificationEmails() {
        ArrayList<String> emails = new ArrayList<>();
        List<String> list = this.emails;
        if (list != null) {
            emails.addAll(list);
        }
        return emails;
    }

    public List<NotificationEmailItem> getNotificationEmailsWithPublic() {
        ArrayList<NotificationEmailItem> emails = new ArrayList<>();
        List<NotificationEmailItem> list = this.notificationEmail;
        if (list != null) {
            emails.addAll(list);
        }
        return emails;
    }

    public String getPlan_key() {
        return this.plan_key;
    }

    /**
     * Nulls become empty strings, the password fields are always empty, and confirm_email repeats
     * email; updateUserValues reads the same four profile keys back.
     */
    public HashMap<String, Object> getProfileMap() {
        HashMap<String, Object> profileMap = new HashMap<>();
        profileMap.put("name", this.name == null ? "" : this.name);
        profileMap.put("username", this.username == null ? "" : this.username);
        profileMap.put("password", "");
        profileMap.put("confirm_password", "");
        profileMap.put("email", this.email == null ? "" : this.email);
        profileMap.put("confirm_email", this.email == null ? "" : this.email);
        profileMap.put("timezone", this.timezone == null ? "" : this.timezone);
        return profileMap;
    }

    public Enums.StorageBuffer getStorageBuffer() {
        return this.storageBuffer;
    }

    public Enums.SubuserType getSubuserType() {
        return this.subuserType;
    }

    public String getSupportEmail() {
        return this.supportEmail;
    }

    public Enums.Status getSystemStatus() {
        return this.systemStatus;
    }

    /**
     * Lazily replaces a null timezone with the device default ID and stores it, so this getter can
     * change state.
     */
    public String getTimezone() {
        if (this.timezone == null) {
            this.timezone = TimeZone.getDefault().getID();
        }
        return this.timezone;
    }

    public UserPermissionResponse getUserPermissionResponse() {
        return this.userPermissionResponse;
    }

    public String getUsername() {
        return this.username;
    }

    /**
     * Each case falls through to the broader roles below it. Ordinal 0 admits only OWNER, 1 adds
     * ADMIN, 2 adds OPERATOR and 3 adds VIEWER. For example, ordinal 2 with subuserType ADMIN
     * skips the OPERATOR test and returns true at the ADMIN test. Ordinals above 3 return false.
     */
    public boolean hasUserAccess(Enums.SubuserType compareTo) {
        int ordinal = compareTo.ordinal();
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    if (ordinal != 3) {
                        return false;
                    }
                    if (this.subuserType == Enums.SubuserType.VIEWER) {
                        return true;
                    }
                }
                if (this.subuserType == Enums.SubuserType.OPERATOR) {
                    return true;
                }
            }
            if (this.subuserType == Enums.SubuserType.ADMIN) {
                return true;
            }
        }
        return this.subuserType == Enums.SubuserType.OWNER;
    }

    public boolean isCameraDeleteEnable() {
        return this.cameraDeleteEnable;
    }

    /**
     * Needs both an admin permission type and the delete flag.
     */
    public boolean isCameraDeleteEnableForCameraSetting() {
        return isSubUserAdminType() && this.cameraDeleteEnable;
    }

    public boolean isCapabilityMet(CameraCapability capability) {
        String capabilityName = capability.getName();
        String capabilityValue = capability.getValue();
        capability.getRegex();
        Log.e("appVersionValue=>", capabilityValue + "=>" + capabilityName);
        // A non-empty value takes the name-based route; an empty or null value falls to the regex
        // branch below.
        if (capability.getValue() != null && capability.getValue().length() > 0) {
            // These fixed names are settled before the maps are read, so map entries with the same
            // names never affect them.
            if ("platform".equals(capabilityName)) {
                return "mobile".equals(capabilityValue);
            }
            if ("bulk_add_supported".equals(capabilityName)) {
                return "1".equals(capabilityValue);
            }
            if ("multilist_supported".equals(capabilityName)) {
                return "1".equals(capabilityValue);
            }
            if ("scheduling".equals(capabilityName)) {
                return "1".equals(capabilityValue);
            }
            if ("subuser_type".equals(capabilityName)) {
                return hasUserAccess(Enums.SubuserType.getSubuserType(capabilityValue));
            }
            if ("media_retention".equals(capabilityName)) {
                // CCUtils converts the value into a retention figure, and the check is met only on
                // an exact match.
                if (getMediaRetention() == CCUtils.INSTANCE.getMediaRetention(capabilityValue)) {
                    return true;
                }
                return false;
            }
            // A capability found in the map is met only by exact string equality with the
            // requested value.
            String capabilityLogic = (String) this.capabilities.get(capabilityName);
            if (capabilityLogic != null) {
                Log.e("appVersionValue11=>", this.capabilities.get(capabilityName) + "=>" + capabilityName + "=>" + this.capabilities.toString());
                return capabilityLogic.equals(capabilityValue);
            } else if ("axis_o3c_supported".equals(capabilityName)) {
                return isCapabilityMet("axis_supported", capabilityValue);
            } else {
                Boolean isSupported = this.supportedCameras.get(capabilityName);
                if (isSupported != null) {
                    // Met when the stored flag agrees with the value being "1". For example, a
                    // stored false with value "0" gives true, and a stored true with value "0"
                    // gives false.
                    if (isSupported.booleanValue() == capabilityValue.equals("1")) {
                        return true;
                    }
                    return false;
                } else if ("app_version".equals(capabilityName)) {
                    return CCUtils.INSTANCE.versionCapabilityMet(capabilityValue);
                } else {
                    if ("app_version_less_than".equals(capabilityName)) {
                        return CCUtils.INSTANCE.versionCapabilityMetToAddFields(capabilityValue);
                    }
                    if ("app_version_inverse".equals(capabilityName)) {
                        return !CCUtils.INSTANCE.versionCapabilityMet(capabilityValue);
                    }
                    // An unknown name counts as met only when the requested value is "0", so a
                    // capability absent from every source is treated as off.
                    if (capabilityValue.equals("0")) {
                        return true;
                    }
                    return false;
                }
            }
        } else if (capability.getRegex() == null || capability.getRegex().length() <= 0) {
            return false;
        } else {
            // With an empty value but a non-empty regex, the result depends only on mediaRetention
            // differing from this constant.
            if (getMediaRetention() != 14400000000L) {
                return true;
            }
            return false;
        }
    }

    /**
     * Also used by the axis_o3c_supported fallback to re-enter the main check.
     */
    public boolean isCapabilityMet(String capabilityKey, String capabilityValue) {
        return isCapabilityMet(new CameraCapability(capabilityKey, capabilityValue));
    }

    /**
     * "platform" is never reported as null because isCapabilityMet answers it without the map.
     */
    public boolean isCapabilityNull(String key) {
        return !"platform".equals(key) && this.capabilities.get(key) == null;
    }

    /**
     * True only for an exact 4-hour retention; any other value, including the default 0, is not
     * free.
     */
    public boolean isFreeUser() {
        return this.mediaRetention == MEDIA_RETENTION_4HRS;
    }

    public boolean isSchedulingEnable() {
        return this.schedulingEnable;
    }

    public boolean isShardedUser() {
        return this.shardedUser;
    }

    public boolean isSubUserAdminType() {
        UserPermissionResponse permissionResponse = this.userPermissionResponse;
        if (permissionResponse != null) {
            // The type comparison ignores case, so "Admin" and "ADMIN" both match.
            if (permissionResponse.getType().equalsIgnoreCase("admin")) {
                return true;
            }
            return false;
        }
        Log.e("userPermission111=>", "return");
        return false;
    }

    public boolean isSubUserLimitedType() {
        UserPermissionResponse permissionResponse = this.userPermissionResponse;
        if (permissionResponse != null) {
            if (permissionResponse.getType().equalsIgnoreCase("limited")) {
                return true;
            }
            return false;
        }
        Log.e("userPermission111=>", "return");
        return false;
    }

    public boolean isSupported(String cameraType) {
        Boolean isSupported = this.supportedCameras.get(cameraType);
        return isSupported != null && isSupported.booleanValue();
    }

    /**
     * Accepts either "admin" or "owner", ignoring case.
     */
    public boolean isUSerAdminOrOwnerType() {
        if (getUserPermissionResponse() != null) {
            if (this.userPermissionResponse.getType().equalsIgnoreCase("admin") || this.userPermissionResponse.getType().equalsIgnoreCase("owner")) {
                return true;
            }
            return false;
        }
        Log.e("userPermission111=>", "return");
        return false;
    }

    public boolean isUserOwnerType() {
        return getUserPermissionResponse() != null && this.userPermissionResponse.getType().equalsIgnoreCase("owner");
    }

    public String liveStreamDescriptorForCameraType(String cameraType) {
        return (String) this.liveStreamDescriptors.get(cameraType);
    }

    /**
     * Removes the first label with the same id and returns at once, because further iteration
     * after list.remove would break the iterator.
     */
    public void removeCameraLabel(CameraLabel cameraLabel) {
        if (cameraLabel != null && cameraLabel.getLabelId() != null) {
            Iterator<CameraLabel> it = this.cameraLabels.iterator();
            while (it.hasNext()) {
                CameraLabel nextLabel = it.next();
                if (nextLabel.getLabelId().equals(cameraLabel.getLabelId())) {
                    this.cameraLabels.remove(nextLabel);
                    return;
                }
            }
        }
    }

    /**
     * Only the first equal occurrence is removed, so a duplicate address stays in the list.
     */
    public boolean removeNotificationEmail(String email) {
        int indexOf = this.emails.indexOf(email);
        if (indexOf == -1) {
            return false;
        }
        this.emails.remove(indexOf);
        return true;
    }

    /**
     * Items are gathered by index before anything is removed, so earlier removals cannot shift
     * later indices. For example, indices [0, 2] on [a, b, c] collect a and c and leave [b].
     * removeAll also drops any other element equal to a collected one.
     */
    public void removeNotificationEmailWithPublic(ArrayList<Integer> integers) {
        ArrayList<NotificationEmailItem> emailsToRemove = new ArrayList<>();
        Iterator<Integer> it = integers.iterator();
        while (it.hasNext()) {
            Integer i = it.next();
            emailsToRemove.add(this.notificationEmail.get(i));
        }
        this.notificationEmail.removeAll(emailsToRemove);
    }

    /**
     * Clears and refills the existing map instead of replacing it, so every holder of this map
     * sees the new entries.
     */
    public void setCRLiveStreamDescriptors(HashMap<String, Object> descriptors) {
        this.crLiveStreamDescriptors.clear();
        this.crLiveStreamDescriptors.putAll(descriptors);
    }

    public void setCameraDeleteEnable(boolean cameraDeleteEnable) {
        this.cameraDeleteEnable = cameraDeleteEnable;
    }

    /**
     * Logs labels.size() first, so labels must be non-null; the list is stored by reference, not
     * copied.
     */
    public void setCameraLabels(List<CameraLabel> labels) {
        Log.e("UserGroupViewModel3=>", labels.size() + "");
        this.cameraLabels = labels;
    }

    public void setCameraLimit(int cameraLimit) {
        this.cameraLimit = cameraLimit;
    }

    /**
     * A null map becomes an empty one, so isCapabilityMet and isCapabilityNull can always look up
     * keys.
     */
    public void setCapabilities(HashMap<String, Object> capabilities) {
        if (capabilities == null) {
            capabilities = new HashMap<>();
        }
        this.capabilities = capabilities;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmailOptIn(boolean emailOptIn) {
        this.emailOptIn = emailOptIn;
    }

    public void setLiveStreamDescriptors(HashMap<String, Object> descriptors) {
        this.liveStreamDescriptors.clear();
        this.liveStreamDescriptors.putAll(descriptors);
    }

    public void setMediaRecycle(boolean mediaRecycle) {
        this.mediaRecycle = mediaRecycle;
    }

    public void setMediaRetention(long mediaRetention) {
        this.mediaRetention = mediaRetention;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotifcationEmails(List<String> emails) {
        this.emails = emails;
    }

    public void setNotifcationEmailsWithPublicApi(List<NotificationEmailItem> emails) {
        this.notificationEmail = emails;
    }

    /**
     * Same effect as setNotifcationEmailsWithPublicApi; the list is stored by reference.
     */
    public void setNotificationEmailWithPublic(List<NotificationEmailItem> emails) {
        this.notificationEmail = emails;
    }

    public void setPlan_key(String plan_key) {
        this.plan_key = plan_key;
    }

    public void setSchedulingEnable(boolean schedulingEnable) {
        this.schedulingEnable = schedulingEnable;
    }

    public void setShardedUser(boolean isSharedUser) {
        this.shardedUser = isSharedUser;
    }

    public void setStorageBuffer(Enums.StorageBuffer buffer) {
        this.storageBuffer = buffer;
    }

    public void setSubuserType(Enums.SubuserType subuserType) {
        this.subuserType = subuserType;
    }

    public void setSupportEmail(String supportEmail) {
        this.supportEmail = supportEmail;
    }

    /**
     * A null map becomes an empty one so isSupported and isCapabilityMet never look up in null.
     */
    public void setSupportedCameras(HashMap<String, Boolean> supportedCameras) {
        if (supportedCameras == null) {
            supportedCameras = new HashMap<>();
        }
        this.supportedCameras = supportedCameras;
    }

    public void setSystemStatus(Enums.Status systemStatus) {
        this.systemStatus = systemStatus;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setUserPermissionResponse(UserPermissionResponse userPermissionResponse) {
        this.userPermissionResponse = userPermissionResponse;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Only the name is copied onto the matching stored label; labels with a null id are skipped.
     */
    public void updateCameraLabel(CameraLabel cameraLabel) {
        if (cameraLabel != null && cameraLabel.getLabelId() != null) {
            Iterator<CameraLabel> it = this.cameraLabels.iterator();
            while (it.hasNext()) {
                CameraLabel nextLabel = it.next();
                if (nextLabel.getLabelId() != null && nextLabel.getLabelId().equals(cameraLabel.getLabelId())) {
                    nextLabel.setLabelName(cameraLabel.getLabelName());
                    return;
                }
            }
        }
    }

    /**
     * Only keys with non-null values overwrite fields, so a partial body leaves the other fields
     * unchanged; each value is cast to String.
     */
    public void updateUserValues(HashMap<String, Object> body) {
        if (body.get("name") != null) {
            this.name = (String) body.get("name");
        }
        if (body.get("username") != null) {
            this.username = (String) body.get("username");
        }
        if (body.get("email") != null) {
            this.email = (String) body.get("email");
        }
        if (body.get("timezone") != null) {
            this.timezone = (String) body.get("timezone");
        }
    }
}
