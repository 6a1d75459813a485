/*
 * Adapts the shared camera-management flow to cameras that expose the stw-cgi HTTP interface.
 * buildActionUrl turns each CameraManagerAction into a request path, and several of those paths
 * are format strings whose placeholders the caller must fill. verifyCameraPassword checks a new
 * admin password locally against the camera's rules. Replies come back through
 * handleActionResponse for text and XML bodies, and through handleSnapshotData for binary
 * payloads; both update the given CameraInfo and report through notifyActionComplete or
 * notifyActionFailed. Some replies chain further work, such as leftover-app uninstalls after
 * UNINSTALL_SDK, so results can depend on fields set by an earlier GET_SDK_INFO reply.
 */
package com.fenvotor.android.data.camera.management.hanwhatechwin;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.data.camera.management.CameraManager;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.info.CameraInfo;
import com.fenvotor.android.model.camera.info.CameraInfoCapabilities;
import com.fenvotor.android.model.camera.sdk.CamcSdkApp;
import com.fenvotor.android.model.camera.sdk.CamcSdkFirmware;
import com.fenvotor.android.model.user.CCTimezone;
import com.fenvotor.android.utilities.CCUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class HanwhaTechwinManager extends CameraManager {

    /**
     * Used as the log tag for every debug message written here, and returned by getClassTag.
     */
    public static final String TAG = "HanwhaTechwinManager";

    /** Defines the minimum camera firmware version from which the firmware update response must report an end status. */
    public static final String INSTALL_FIRMWARE_MIN_VERSION = "3";

    /** Defines the flip command attribute identifier for horizontal flip. */
    public static final String CAPABILITY_FLIP_HORIZONTAL_VALUE = "HorizontalFlipEnable";
    /** Defines the flip command path to look for the appropriate node in the capabilities xml data. */
    public static final String CAPABILITY_FLIP_XPATH = "/capabilities/cgis/cgi[@name='image']/submenu[@name='flip']/action[@name='set']/parameter[@name='HorizontalFlipEnable' or @name='VerticalFlipEnable']";
    /** Defines the flip command attribute identifier for vertical flip. */
    public static final String CAPABILITY_FLIP_VERTICAL_VALUE = "VerticalFlipEnable";
    /** Defines the value of a flip setting, in the flip settings response, which indicates that the flip is enabled. */
    public static final String CAPABILITY_FLIP_TRUE = "True";
    /** Defines the image compensation mode command path to look for the appropriate node in the capabilities xml data. */
    public static final String CAPABILITY_IMAGE_COMPENSATION_MODE_XPATH = "/capabilities/cgis/cgi[@name='image']/submenu[@name='camera']/action[@name='set']/parameter[@name='CompensationMode']/dataType/enum/entry";
    /** Defines the focus mode command path to look for the appropriate node in the capabilities xml data. */
    public static final String CAPABILITY_FOCUS_MODE_XPATH = "/capabilities/cgis/cgi[@name='image']/submenu[@name='focus']/action[@name='control']/parameter[@name='Mode']/dataType/enum/entry";
    /** Defines the media limit path to look for the appropriate node in the capabilities xml data, for getting the maximum resolution supported. */
    public static final String CAPABILITY_MAX_RESOLUTION_XPATH = "/capabilities/attributes/group[@name='Media']/category[@name='Limit']/channel[@number='0']/attribute[@name='MaxResolution']";
    /** Defines the media support path to look for the appropriate node in the capabilities xml data, for getting the WiseStream support. */
    public static final String CAPABILITY_WISESTREAM_XPATH = "/capabilities/attributes/group[@name='Media']/category[@name='Support']/channel[@number='0']/attribute[@name='WiseStream']";
    /** Defines the string used in the capabilities xml data to indicate that the supported functionality of a node is TRUE. */
    public static final String CAPABILITY_TRUE = "true";

    @Override
    public String getClassTag() {
        return TAG;
    }
    
    @Override
    public byte[] readCameraSnapshotResponse(InputStream inputStream) throws IOException {
        // Copies the whole stream into memory in 8 KB chunks; a 20,000-byte image is read as 8192
        // + 8192 + 3616 bytes. The stream is not closed here, so the caller keeps ownership of it.
        final int BUFFER_SIZE = 8192;
        byte[] byteBuffer = new byte[BUFFER_SIZE];
        int commandResponse = 0;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        while((commandResponse = inputStream.read(byteBuffer)) != -1) {
            // Only the count returned by read is written, because the final chunk is usually
            // partial and the rest of the buffer still holds bytes from the previous pass.
            outputStream.write(byteBuffer, 0, commandResponse);
        }
        return outputStream.toByteArray();
    }
    
    @Override
    public String verifyCameraPassword(String password) {
        // Both bounds are inclusive: lengths 8 through 15 pass this first check.
        final Integer HANWHA_PASSWORD_LENGTH_MIN = 8;
        final Integer HANWHA_PASSWORD_LENGTH_MAX = 15;

        // A 7- or 16-character password stops here with the generic length message, which is
        // formatted with the localized field name and the two bounds; none of the later rules run.
        if ((password.length() < HANWHA_PASSWORD_LENGTH_MIN) || (password.length() > HANWHA_PASSWORD_LENGTH_MAX)) {
            return String.format(Model.getInstance().getContext().getResources().getString(R.string.cc_field_character_min_max_length),
                    Model.getInstance().getContext().getResources().getString(R.string.login_password), HANWHA_PASSWORD_LENGTH_MIN, HANWHA_PASSWORD_LENGTH_MAX);
        }

        // Password rules for the camera's 'admin' account:
        // - Characters: A-Z, a-z, 0-9, ~ ` ! @ # $ % ^ * ( ) _ - + = | { } [ ] . ? /
        // - Password must not contain any repeated characters
        //   (e.g., ‘aaaa’, ‘2222’, ‘ABcd@@@@’, etc)
        // - Password must not contain any consecutive characters
        //   (e.g., ‘ abcd ‘, ‘ 1234 ‘, ‘ BCD ‘, etc)
        // - Password must include different kinds of characters as in the following table
        //   Password length                   Included characters
        //         8 ~  9 letters                          3
        //       10 ~ 15 letters                         2

        String regex = "^[a-zA-Z0-9\\~\\`\\!\\@\\#\\$\\%\\^\\*\\(\\)\\_\\-\\+\\=\\|\\{\\}\\[\\]\\.\\?\\/]{1,}$";
        // The whole password must consist of the listed characters. Any other character, such as a
        // space, '&', a quote or a non-ASCII letter, fails the match and returns the
        // invalid-characters message.
        Pattern pattern = Pattern.compile(regex);
        boolean isValid = pattern.matcher(password).matches();
        if (!isValid) {
            return Model.getInstance().getContext().getResources().getString(R.string.HANWHATECHWIN_password_error_invalid_characters);
        }
        // Finds any character followed by at least three copies of itself, so four or more in a
        // row: "ab@@@@cd" and "x2222" are rejected, while "aaa1" is not.
        regex = "(?:(.)\\1{3,})";
        pattern = Pattern.compile(regex);
        isValid = pattern.matcher(password).find();
        if (isValid) {
            return Model.getInstance().getContext().getResources().getString(R.string.HANWHATECHWIN_password_error_repeated_characters);
        }
        // The run threshold of 3 is passed to the shared helper, and that helper's own counting
        // rule decides which sequences are rejected.
        isValid = CCUtils.INSTANCE.doesStringContainConsecutiveCharacters(password, 3);
        if (isValid) {
            return Model.getInstance().getContext().getResources().getString(R.string.HANWHATECHWIN_password_error_consecutive_characters);
        }
        // Each of the four character classes (lowercase, uppercase, digit, symbol) adds at most
        // one, however many of its characters appear, so the count ranges from 0 to 4.
        pattern = Pattern.compile("(.*)[a-z]{1,}(.*)");
        int countCharacterClasses = pattern.matcher(password).matches() ? 1 : 0;
        pattern = Pattern.compile("(.*)[A-Z]{1,}(.*)");
        countCharacterClasses += pattern.matcher(password).matches() ? 1 : 0;
        pattern = Pattern.compile("(.*)[0-9]{1,}(.*)");
        countCharacterClasses += pattern.matcher(password).matches() ? 1 : 0;
        pattern = Pattern.compile("(.*)[" + "\\~\\`\\!\\@\\#\\$\\%\\^\\*\\(\\)\\_\\-\\+\\=\\|\\{\\}\\[\\]\\.\\?\\/" + "]{1,}(.*)");
        countCharacterClasses += pattern.matcher(password).matches() ? 1 : 0;
        // Length is already known to be 8 to 15, so this splits it into 10–15 (needs two classes)
        // and 8–9 (needs three). For example, "k9m2x7p4q1" has length 10 and two classes
        // (lowercase and digit), so it passes this rule, while an 8-character password with only
        // lowercase letters and digits fails.
        if (password.length() >= 10) {
            if (countCharacterClasses < 2) {
                return String.format(Model.getInstance().getContext().getResources().getString(R.string.HANWHATECHWIN_password_error_requirements_not_met_format), 10, HANWHA_PASSWORD_LENGTH_MAX, 2);
            }
        }
        else {
            if (countCharacterClasses < 3) {
                return String.format(Model.getInstance().getContext().getResources().getString(R.string.HANWHATECHWIN_password_error_requirements_not_met_format), HANWHA_PASSWORD_LENGTH_MIN, 9, 3);
            }
        }

        // A null result means the password is acceptable. Any non-null result is the message for
        // the first rule that failed, checked in this order: length, allowed characters, repeats,
        // sequences, character classes.
        return null;
    }
    
    @Override
    public String getCameraManufacturer() {
        // The same key is used to pick this manufacturer's timezone description from a CCTimezone
        // when handling GET_TIMEZONE_MAP.
        return "HANWHATECHWIN";
    }
    
    @Override
    public String buildActionUrl(CameraManagerAction action, CamcSdkApp app) {
        // SDK app commands need the camera info and a named app
        if (action == CameraManagerAction.START_SDK || action == CameraManagerAction.STOP_SDK || action == CameraManagerAction.UPLOAD_SDK
                || action == CameraManagerAction.INSTALL_SDK || action == CameraManagerAction.UNINSTALL_SDK || action == CameraManagerAction.UPGRADE_SDK
                || action == CameraManagerAction.DOWNLOAD_SDK || action == CameraManagerAction.SET_SDK_PARAMS) {
            // Each app-specific command needs the camera info to be determined and a named app; a
            // null return means no request is built. GET_SDK_INFO is outside this list, so it
            // builds without an app.
            if (!hasDeterminedInfo() || app == null || app.getName() == null) {
                return null;
            }
        }
        // Paths are relative to the camera, except DOWNLOAD_SDK, which returns the app's own URL.
        // SET_IMAGE_SETTINGS, SET_ADMIN_PASSWORD, SET_TIMEZONE, SETUP_MD_SETTINGS and
        // SET_WISESTREAM return format strings that still contain placeholders.
        switch (action) {
            case START_SDK:
                return "/stw-cgi/opensdk.cgi?msubmenu=apps&action=control&AppID=" + app.getName() + "&Mode=Start";
            case STOP_SDK:
                return "/stw-cgi/opensdk.cgi?msubmenu=apps&action=control&AppID=" + app.getName() + "&Mode=Stop";
            case UPLOAD_SDK:
            // Upload and install share one path. Only the reply handling differs: UPLOAD_SDK looks
            // for an InstallType line, while INSTALL_SDK looks for an OK reply.
            case INSTALL_SDK:
                return "/stw-cgi/opensdk.cgi?msubmenu=apps&action=install&AppID=" + app.getName();
            case UPGRADE_SDK:
                // This matches the install path except for KeepOldSettings=False, so an upgrade
                // does not keep the app's previous settings.
                return "/stw-cgi/opensdk.cgi?msubmenu=apps&action=install&AppID=" + app.getName() + "&KeepOldSettings=False";
            case DOWNLOAD_SDK:
                // A download also needs a filename and URL on the app; without them no request is
                // built.
                return (app == null || app.getFilename() == null || app.getUrl() == null) ? null : app.getUrl();
            case GET_SDK_INFO:
                return "/stw-cgi/opensdk.cgi?msubmenu=apps&action=view";
            case SET_SDK_PARAMS:
                // A successful reply to this request sets isAutoStart on the camera info, matching
                // the AutoStart=True sent here.
                return "/stw-cgi/opensdk.cgi?msubmenu=apps&action=set&AppID=" + app.getName() + "&AutoStart=True&Priority=Low";
            case UNINSTALL_SDK:
                return "/stw-cgi/opensdk.cgi?msubmenu=apps&action=remove&AppID=" + app.getName();
            case GET_CAMERA_SNAPSHOT:
                return "/stw-cgi/video.cgi?msubmenu=snapshot&action=view";
            case GET_CAMERA_CAPABILITIES:
                return "/stw-cgi/attributes.cgi";
            case GET_FLIP_SETTINGS:
                return "/stw-cgi/image.cgi?msubmenu=flip&action=view&Channel=0";
            case SET_FLIP_SETTINGS:
                return "/stw-cgi/image.cgi?msubmenu=flip&action=set";
            case GET_IMAGE_SETTINGS:
                return "/stw-cgi/image.cgi?msubmenu=camera&action=view&Channel=0";
            case SET_IMAGE_SETTINGS:
                return "/stw-cgi/image.cgi?msubmenu=camera&action=set&CompensationMode=%s";
            case SET_FOCUS_SETTINGS:
                // SimpleFocus is the same mode the capabilities parser checks for when it sets
                // simpleFocusSupported.
                return "/stw-cgi/image.cgi?msubmenu=focus&action=control&Mode=SimpleFocus";
            case SET_ADMIN_PASSWORD:
                // The new password fills %s. On an OK reply the handler reads the same password
                // from the config map and stores it on the camera info.
                return "/stw-cgi/security.cgi?msubmenu=users&action=update&Index=0&UserID=admin&Password=%s";
            case GET_TIMEZONE_MAP:
                return "/stw-cgi/system.cgi?msubmenu=date&action=view&TimeZoneList";
            case SET_TIMEZONE:
                // Takes two positional arguments: first the DST enable value, then the camera's
                // timezone index as listed in the GET_TIMEZONE_MAP reply.
                return "/stw-cgi/system.cgi?msubmenu=date&action=set&SyncType=NTP&DSTEnable=%1$s&TimeZoneIndex=%2$s";
            case SETUP_MD_SETTINGS:
                // Builds a single region covering the frame, with corners (0,0), (a,0), (a,b) and
                // (0,b), where a is the first argument and b the second. The arguments 1920 and
                // 1080 give "0,0,1920,0,1920,1080,0,1080".
                return "/stw-cgi/eventsources.cgi?msubmenu=videoanalysis&action=set&DetectionType=MotionDetection&ROI.1.Coordinate=0,0,%1$d,0,%1$d,%2$d,0,%2$d&ROIMode=Inside&Sensitivity=Medium";
            case GET_WISESTREAM:
                return "/stw-cgi/media.cgi?msubmenu=wisestream&action=view&Channel=0";
            case SET_WISESTREAM:
                return "/stw-cgi/media.cgi?msubmenu=wisestream&action=set&Mode=%s&Channel=0";
            case UPDATE_FIRMWARE:
                return "/stw-cgi/system.cgi?msubmenu=firmwareupdate&action=control&Type=Normal";
            // Actions with no path here, such as DOWNLOAD_FIRMWARE, return null.
            default:
                return null;
        }
    }
    
    @Override
    public void handleActionResponse(CameraManagerAction action, ResponseCode responseCode, CameraInfo cameraInfo, String response, CamcSdkApp app, HashMap<String, Object> config, Object context) {
        // Binary downloads and snapshots are processed in handleSnapshotData instead, so they are
        // ignored here and leave their task entries alone.
        if (action == CameraManagerAction.DOWNLOAD_SDK || action == CameraManagerAction.DOWNLOAD_FIRMWARE || action == CameraManagerAction.GET_CAMERA_SNAPSHOT) {
            return;
        }
        if (cameraInfo != null && cameraInfo.mac != null) {
            // The camera's pending action entry, keyed by its MAC, is dropped before the outcome
            // is known, on success and failure alike.
            actionTasks.remove(cameraInfo.mac);
        }
        if (responseCode != ResponseCode.SUCCESS) {
            // A failed firmware update still notifies listeners but leaves the camera info's
            // stored response code unchanged.
            if (cameraInfo != null && action != CameraManagerAction.UPDATE_FIRMWARE) {
                cameraInfo.setResponseCode(responseCode);
            }
            notifyActionFailed(action, responseCode, cameraInfo, context);
        }
        else {
            switch(action) {
                case START_SDK:
                case STOP_SDK:
                case INSTALL_SDK:
                case UPGRADE_SDK:
                case UNINSTALL_SDK:
                case SET_SDK_PARAMS:
                case SETUP_MD_SETTINGS:
                case SET_FLIP_SETTINGS:
                case SET_IMAGE_SETTINGS:
                case SET_FOCUS_SETTINGS:
                case SET_ADMIN_PASSWORD:
                case SET_WISESTREAM:
                case SET_TIMEZONE:
                    // Every plain set command counts as successful only when the trimmed body
                    // starts with "OK": "  OK\r\n" passes, while "NG" or an empty body falls to
                    // the failure branch.
                    if (response != null && response.length() >= 2 && response.trim().startsWith("OK")) {
                        if (cameraInfo != null) {
                            if (action == CameraManagerAction.SET_ADMIN_PASSWORD) {
                                // The new password is taken from the config; without it the login is treated as invalid
                                boolean handled = true;
                                // The password is looked up under the localized camera-password
                                // JSON field name and must be a String. If it is missing or has
                                // another type, the otherwise successful reply is reported as
                                // LOGIN_INVALID.
                                Object passwordObject = config == null ? null : config.get(Model.getInstance().getContext().getResources().getString(R.string.json_field_camera_password));
                                if (config == null || passwordObject == null || !(passwordObject instanceof String)) {
                                    handled = false;
                                }
                                else {
                                    // Storing the new password on the camera info means later
                                    // requests for this camera see the changed credential.
                                    cameraInfo.password = (String) config.get(Model.getInstance().getContext().getResources().getString(R.string.json_field_camera_password));
                                }
                                if (!handled) {
                                    // Sets the field directly instead of calling setResponseCode,
                                    // then returns so the success notification below is skipped.
                                    cameraInfo.responseCode = ResponseCode.LOGIN_INVALID;
                                    notifyActionFailed(action, ResponseCode.LOGIN_INVALID, cameraInfo, context);
                                    return;
                                }
                            }
                            // Record the version of an installed or upgraded SDK
                            else if (action == CameraManagerAction.UPGRADE_SDK || action == CameraManagerAction.INSTALL_SDK) {
                                // The recorded version comes from the requested app object, not
                                // from the camera's reply.
                                cameraInfo.sdkVersion = app.getVersion();
                            }
                            else if (action == CameraManagerAction.UNINSTALL_SDK) {
                                // Apps queued for removal by the GET_SDK_INFO parser are handed to
                                // uninstallApps, and this method returns without a completion
                                // notice. A false result is reported as BAD_REQUEST.
                                if (cameraInfo.hasAppsToUninstall()) {
                                    boolean initiatedUninstall = uninstallApps(cameraInfo);
                                    if (!initiatedUninstall) {
                                        notifyActionFailed(action, ResponseCode.BAD_REQUEST, cameraInfo, context);
                                    }
                                    return;
                                }
                            }
                            else if (action == CameraManagerAction.START_SDK) {
                                cameraInfo.isSdkRunning = true;
                            }
                            else if (action == CameraManagerAction.STOP_SDK) {
                                cameraInfo.isSdkRunning = false;
                            }
                            else if (action == CameraManagerAction.SET_SDK_PARAMS) {
                                cameraInfo.isAutoStart = true;
                            }
                        }
                        // Reached after every OK reply except a password failure and the hand-off
                        // to uninstallApps, both of which return earlier.
                        if (cameraInfo != null) {
                            cameraInfo.setResponseCode(ResponseCode.SUCCESS);
                        }
                        notifyActionComplete(action, cameraInfo, context);
                    }
                    else {
                        if (cameraInfo != null) {
                            // An unexpected response to starting the SDK is checked by requesting the SDK information
                            if (action == CameraManagerAction.START_SDK) {
                                // The flag is set before the follow-up SDK query, and no failure
                                // is reported here; the outcome is left to that query's reply.
                                cameraInfo.needsStartConfirmation = true;
                                getCameraSDKInformation(cameraInfo);
                                return;
                            }
                            cameraInfo.setResponseCode(ResponseCode.BAD_REQUEST);
                        }
                        notifyActionFailed(action, ResponseCode.BAD_REQUEST, cameraInfo, context);
                    }
                    break;
                case UPLOAD_SDK:
                    // An upload counts as successful only if some line of the reply is an
                    // InstallType= line.
                    boolean hasInstallType = false;
                    if (response != null) {
                        try {
                            BufferedReader in = new BufferedReader(new StringReader(response));
                            String line = "";
                            // matches() requires the whole line to fit, so the line must begin
                            // with "InstallType="; for example, " InstallType=New" with a leading
                            // space does not count.
                            Pattern pattern = Pattern.compile("(InstallType=)(.*)$");
                            while ((line = in.readLine()) != null) {
                                Matcher matcher = pattern.matcher(line);
                                if (matcher.matches()) {
                                    hasInstallType = true;
                                    break;
                                }
                            }
                            in.close();
                        }
                        catch(IOException e) {
                            if (e.getMessage() != null) {
                                CCAndroidLog.d(Model.getInstance().getContext(), TAG, e.getMessage());
                            }
                        }
                    }
                    if (!hasInstallType) {
                        if (cameraInfo != null) {
                            cameraInfo.setResponseCode(ResponseCode.BAD_REQUEST);
                        }
                        notifyActionFailed(action, ResponseCode.BAD_REQUEST, cameraInfo, context);
                    }
                    else {
                        if (cameraInfo != null) {
                            cameraInfo.setResponseCode(ResponseCode.SUCCESS);
                        }
                        notifyActionComplete(action, cameraInfo, context);
                    }
                    break;
                case GET_SDK_INFO:
                    boolean hasInstalledApps = false;
                    if (response != null) {
                        // The SDK fields are reset before parsing, so values from an older reply
                        // do not survive. The version stays "0" when the requested app has no
                        // Version line.
                        cameraInfo.sdkVersion = "0";
                        cameraInfo.isSdkRunning = false;
                        cameraInfo.isAutoStart = false;
                        try {
                            BufferedReader in = new BufferedReader(new StringReader(response));
                            String line = "";
                            // Group 1 is the key including "=", and the last group (group 6) is
                            // the value. For an app named MyApp, the line "MyApp.Version=1.2.3"
                            // gives "MyApp.Version=" and "1.2.3".
                            Pattern pattern = Pattern.compile("((InstalledApps=)|(.*\\.Version=)|(.*\\.Status=)|(.*\\.AutoStart=))(.*)$");
                            line = in.readLine();
                            while (line != null) {
                                Matcher matcher = pattern.matcher(line);
                                if (matcher.matches() && matcher.group(matcher.groupCount()) != null) {
                                    // An InstalledApps line alone is enough for success, even if
                                    // the requested app is absent from the reply.
                                    if ("InstalledApps=".equals(matcher.group(1))) {
                                        hasInstalledApps = true;
                                    }
                                    else if ((app.getName() + ".Status=").equals(matcher.group(1))) {
                                        cameraInfo.isSdkRunning = "RUNNING".equals(matcher.group(matcher.groupCount()).trim().toUpperCase());
                                    }
                                    else if ((app.getName() + ".AutoStart=").equals(matcher.group(1))) {
                                        cameraInfo.isAutoStart = "TRUE".equals(matcher.group(matcher.groupCount()).trim().toUpperCase());
                                    }
                                    else if ((app.getName() + ".Version=").equals(matcher.group(1))) {
                                        cameraInfo.sdkVersion = matcher.group(matcher.groupCount()).trim();
                                        // A Version line for the requested app also counts as
                                        // proof that apps are installed.
                                        hasInstalledApps = true;
                                    }
                                    else if ("VideoAnalytic.Version=".equals(matcher.group(1))) {
                                        // Each VideoAnalytic version line queues that app for
                                        // removal; a later UNINSTALL_SDK reply works through the
                                        // queue.
                                        cameraInfo.addAppToUninstall(new CamcSdkApp("VideoAnalytic", matcher.group(matcher.groupCount()).trim()));
                                    }
                                }
                                line = in.readLine();
                            }
                            in.close();
                        }
                        catch(IOException e) {
                            // A read error turns the whole reply into a failure, though fields
                            // already set from earlier lines keep their values.
                            hasInstalledApps = false;
                        }
                    }
                    // A null reply also ends here, because hasInstalledApps was never set.
                    if (!hasInstalledApps) {
                        if (cameraInfo != null) {
                            cameraInfo.setResponseCode(ResponseCode.BAD_REQUEST);
                        }
                        notifyActionFailed(action, ResponseCode.BAD_REQUEST, cameraInfo, context);
                    }
                    else {
                        if (cameraInfo != null) {
                            cameraInfo.setResponseCode(ResponseCode.SUCCESS);
                        }
                        notifyActionComplete(action, cameraInfo, context);
                    }
                    break;
                case GET_CAMERA_CAPABILITIES:
                    try {
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        // Keep the camera's response from pulling in external entities
                        dbf.setExpandEntityReferences(false);
                        try {
                            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        }
                        catch (ParserConfigurationException e) {
                            // The parser does not support these features
                        }
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        Document doc = db.parse(new InputSource(new StringReader(response)));
                        XPath xPath = XPathFactory.newInstance().newXPath();
                        // Each parameter node counts only when both its request and response
                        // attributes are "true". HorizontalFlipEnable maps to mirrorSupported and
                        // VerticalFlipEnable maps to flipSupported.
                        NodeList nodeSets = (NodeList)xPath.compile(CAPABILITY_FLIP_XPATH).evaluate(doc, XPathConstants.NODESET);
                        // The reply builds a fresh capabilities object. Any field not set below
                        // keeps whatever the CameraInfoCapabilities constructor gives it.
                        CameraInfoCapabilities cameraInfoCapabilities = new CameraInfoCapabilities();
                        for (int i = 0; i < nodeSets.getLength(); i++) {
                            NamedNodeMap node = nodeSets.item(i).getAttributes();
                            if (CAPABILITY_TRUE.equals(node.getNamedItem("request").getTextContent()) && CAPABILITY_TRUE.equals(node.getNamedItem("response").getTextContent())) {
                                String mirrorOrFlip = node.getNamedItem("name").getTextContent();
                                if (CAPABILITY_FLIP_HORIZONTAL_VALUE.equals(mirrorOrFlip)) {
                                    cameraInfoCapabilities.mirrorSupported = true;
                                }
                                else if (CAPABILITY_FLIP_VERTICAL_VALUE.equals(mirrorOrFlip)) {
                                    cameraInfoCapabilities.flipSupported = true;
                                }
                            }
                        }
                        // WDR counts as supported if any compensation-mode enum entry has the
                        // exact value "WDR".
                        nodeSets = (NodeList)xPath.compile(CAPABILITY_IMAGE_COMPENSATION_MODE_XPATH).evaluate(doc, XPathConstants.NODESET);
                        String imageCompensationMode = "";
                        for (int i = 0; i < nodeSets.getLength(); i++) {
                            NamedNodeMap node = nodeSets.item(i).getAttributes();
                            imageCompensationMode = node.getNamedItem("value").getTextContent();
                            if ("WDR".equals(imageCompensationMode)) {
                                cameraInfoCapabilities.wdrSupported = true;
                            }
                        }
                        // Simple focus counts as supported if any focus-mode enum entry has the
                        // exact value "SimpleFocus".
                        nodeSets = (NodeList)xPath.compile(CAPABILITY_FOCUS_MODE_XPATH).evaluate(doc, XPathConstants.NODESET);
                        String focusMode = "";
                        for (int i = 0; i < nodeSets.getLength(); i++) {
                            NamedNodeMap node = nodeSets.item(i).getAttributes();
                            focusMode = node.getNamedItem("value").getTextContent();
                            if ("SimpleFocus".equals(focusMode)) {
                                cameraInfoCapabilities.simpleFocusSupported = true;
                            }
                        }
                        // The value is read as "WIDTHxHEIGHT": "3840x2160" gives 3840 and 2160. A
                        // value with no "x" splits into one part and is skipped. For "3840xabc",
                        // the width is set before the height parse fails and is logged.
                        nodeSets = (NodeList)xPath.compile(CAPABILITY_MAX_RESOLUTION_XPATH).evaluate(doc, XPathConstants.NODESET);
                        String resolution = "";
                        for (int j = 0; j < nodeSets.getLength(); j++) {
                            NamedNodeMap node = nodeSets.item(j).getAttributes();
                            resolution = node.getNamedItem("value").getTextContent();
                            if (resolution != null) {
                                String[] s = resolution.split("x");
                                if (s.length == 2) {
                                    try {
                                        cameraInfoCapabilities.resolutionWidth = Integer.parseInt(s[0]);
                                        cameraInfoCapabilities.resolutionHeight = Integer.parseInt(s[1]);
                                    }
                                    catch(NumberFormatException nfe) {
                                        if (nfe.getMessage() != null) {
                                            CCAndroidLog.d(Model.getInstance().getContext(), TAG, nfe.getMessage());
                                        }
                                    }
                                }
                            }
                        }
                        // Each matching node overwrites the flag, so the last one wins; the shared
                        // helper decides how the value string maps to a boolean.
                        nodeSets = (NodeList)xPath.compile(CAPABILITY_WISESTREAM_XPATH).evaluate(doc, XPathConstants.NODESET);
                        String wiseStreamSupport = "";
                        for (int i = 0; i < nodeSets.getLength(); i++) {
                            NamedNodeMap node = nodeSets.item(i).getAttributes();
                            wiseStreamSupport = node.getNamedItem("value").getTextContent();
                            cameraInfoCapabilities.wiseStreamSupported = CCUtils.INSTANCE.apiStringToBoolean(wiseStreamSupport);
                        }
                        // Replaces the camera's capabilities as a whole, not field by field.
                        cameraInfo.setCapabilities(cameraInfoCapabilities);
                        if (cameraInfo != null) {
                            cameraInfo.setResponseCode(ResponseCode.SUCCESS);
                        }
                        notifyActionComplete(action, cameraInfo, context);
                    }
                    catch (XPathExpressionException | ParserConfigurationException | SAXException | IOException e) {
                        if (e.getMessage() != null) {
                            CCAndroidLog.d(Model.getInstance().getContext(), TAG, e.getMessage());
                        }
                        notifyActionFailed(action, ResponseCode.BAD_REQUEST, cameraInfo, context);
                        return;
                    }
                    break;
                case GET_FLIP_SETTINGS:
                    try {
                        BufferedReader in = new BufferedReader(new StringReader(response));
                        String line = "";
                        // Group 3 is the setting name and the last group (4) is its value.
                        // "Channel.0.HorizontalFlipEnable=True" sets mirrorEnabled to true. The
                        // comparison with "True" is case-sensitive, so "true" counts as disabled.
                        Pattern pattern = Pattern.compile("(.*)((" + CAPABILITY_FLIP_HORIZONTAL_VALUE + "|" + CAPABILITY_FLIP_VERTICAL_VALUE + ")=)(.*)$");
                        while ((line = in.readLine()) != null) {
                            Matcher matcher = pattern.matcher(line);
                            if (matcher.matches() && matcher.groupCount() > 3) {
                                if ((CAPABILITY_FLIP_HORIZONTAL_VALUE).equals(matcher.group(3))) {
                                    cameraInfo.mirrorEnabled = CAPABILITY_FLIP_TRUE.equals(matcher.group(matcher.groupCount()));
                                }
                                else if ((CAPABILITY_FLIP_VERTICAL_VALUE).equals(matcher.group(3))) {
                                    cameraInfo.flipEnabled = CAPABILITY_FLIP_TRUE.equals(matcher.group(matcher.groupCount()));
                                }
                            }
                        }
                        in.close();
                    }
                    catch(IOException e) {
                        if (e.getMessage() != null) {
                            CCAndroidLog.d(Model.getInstance().getContext(), TAG, e.getMessage());
                        }
                    }
                    // The read commands complete with success even when no line matched; the
                    // camera info fields are then simply left as they were.
                    if (cameraInfo != null) {
                        cameraInfo.setResponseCode(ResponseCode.SUCCESS);
                    }
                    notifyActionComplete(action, cameraInfo, context);
                    break;
                case GET_IMAGE_SETTINGS:
                    try {
                        BufferedReader in = new BufferedReader(new StringReader(response));
                        String line = "";
                        Pattern pattern = Pattern.compile("(.*)(CompensationMode=)(.*)$");
                        while ((line = in.readLine()) != null) {
                            Matcher matcher = pattern.matcher(line);
                            if (matcher.matches()) {
                                // The value is uppercased before the comparison, so "wdr" and
                                // "WDR" both enable the flag; the last matching line decides.
                                cameraInfo.wdrEnabled = "WDR".equals(matcher.group(matcher.groupCount()).trim().toUpperCase());
                            }
                        }
                        in.close();
                    }
                    catch(IOException e) {
                        if (e.getMessage() != null) {
                            CCAndroidLog.d(Model.getInstance().getContext(), TAG, e.getMessage());
                        }
                    }
                    if (cameraInfo != null) {
                        cameraInfo.setResponseCode(ResponseCode.SUCCESS);
                    }
                    notifyActionComplete(action, cameraInfo, context);
                    break;
                case GET_WISESTREAM:
                    try {
                        BufferedReader in = new BufferedReader(new StringReader(response));
                        String line = "";
                        Pattern pattern = Pattern.compile("(.*)(Channel.0.Mode=)(.*)$");
                        while ((line = in.readLine()) != null) {
                            Matcher matcher = pattern.matcher(line);
                            if (matcher.matches()) {
                                // The mode is stored trimmed and uppercased, so "Medium" becomes
                                // "MEDIUM"; the last matching line wins.
                                cameraInfo.wiseStream = matcher.group(matcher.groupCount()).trim().toUpperCase();
                            }
                        }
                        in.close();
                    }
                    catch(IOException e) {
                        if (e.getMessage() != null) {
                            CCAndroidLog.d(Model.getInstance().getContext(), TAG, e.getMessage());
                        }
                    }
                    if (cameraInfo != null) {
                        cameraInfo.setResponseCode(ResponseCode.SUCCESS);
                    }
                    notifyActionComplete(action, cameraInfo, context);
                    break;
                case UPDATE_FIRMWARE:
                    boolean isFirmwareUploadSuccessful = true;
                    try {
                        // From the minimum firmware version on, the update response must report an end status
                        boolean shouldUpdateForSdk = cameraInfo.firmwareVersion != null && CCUtils.INSTANCE.compareVersionNumbers(cameraInfo.firmwareVersion, INSTALL_FIRMWARE_MIN_VERSION) != -1;
                        boolean hasFirmwareUploadSuccessTag = false;
                        if (shouldUpdateForSdk && response != null) {
                            BufferedReader in = new BufferedReader(new StringReader(response));
                            String line = "";
                            while ((line = in.readLine()) != null) {
                                // The line must be exactly "Status=End" after trimming; any other
                                // text on the line does not count.
                                if ("Status=End".equals(line.trim())) {
                                    hasFirmwareUploadSuccessTag = true;
                                    break;
                                }
                            }
                            in.close();
                        }
                        // Firmware below the minimum always counts as successful. At or above it,
                        // the reply must contain the end line, so a null reply fails.
                        isFirmwareUploadSuccessful = !shouldUpdateForSdk || hasFirmwareUploadSuccessTag;
                    }
                    catch(IOException e) {
                        if (e.getMessage() != null) {
                            CCAndroidLog.d(Model.getInstance().getContext(), TAG, e.getMessage());
                        }
                        isFirmwareUploadSuccessful = false;
                    }
                    catch(NumberFormatException e) {
                        // A firmware version that cannot be compared is not checked for an end status
                        isFirmwareUploadSuccessful = true;
                    }
                    // A failure overwrites the stored response code, in contrast to the failure
                    // path at the top of this method.
                    if (cameraInfo != null && !isFirmwareUploadSuccessful) {
                        cameraInfo.setResponseCode(ResponseCode.BAD_REQUEST);
                    }
                    if (isFirmwareUploadSuccessful) {
                        if (cameraInfo != null) {
                            cameraInfo.setResponseCode(ResponseCode.SUCCESS);
                        }
                        notifyActionComplete(action, cameraInfo, context);
                    }
                    else {
                        notifyActionFailed(action, ResponseCode.BAD_REQUEST, cameraInfo, context);
                    }
                    break;
                case GET_TIMEZONE_MAP:
                    // The target timezone must be a CCTimezone stored in the config under this
                    // key; if it is missing, nothing is parsed and the failure below is sent.
                    if (response != null && cameraInfo != null && config != null && config.get("CAMERA_MANAGER_TIMEZONE_KEY") != null && config.get("CAMERA_MANAGER_TIMEZONE_KEY") instanceof CCTimezone) {
                        CCTimezone timezone = (CCTimezone)config.get("CAMERA_MANAGER_TIMEZONE_KEY");
                        String timezoneConfigDescription = timezone.getValueForManufacturer(getCameraManufacturer());
                        if (timezoneConfigDescription != null) {
                            BufferedReader in = null;
                            try {
                                String line = "";
                                in = new BufferedReader(new StringReader(response));
                                while ((line = in.readLine()) != null) {
                                    // Reply lines have the form "index:description". The
                                    // description is everything after the first colon, so
                                    // "12:(GMT+01:00) Zone A" gives index "12" and description
                                    // "(GMT+01:00) Zone A".
                                    String[] lineSplit = line.split(":");
                                    if (lineSplit.length < 2) {
                                        continue;
                                    }
                                    String timezoneValue = lineSplit[0].trim();
                                    String timezoneDescription = line.substring(timezoneValue.length() + 1).trim();
                                    if (timezoneDescription.equals(timezoneConfigDescription)) {
                                        // The DST flag is whether the helper finds a match for the
                                        // pattern in the description; the pattern needs a closing
                                        // bracket. The method returns after this hand-off without
                                        // sending a notification of its own.
                                        setTimezoneWithDst(cameraInfo, timezoneValue, CCUtils.INSTANCE.matchStringWithRegex(timezoneDescription, "\\[*.*\\]") != null);
                                        return;
                                    }
                                }
                            }
                            catch(IOException e) {

                            }
                            finally {
                                try {
                                    if (in != null) {
                                        in.close();
                                    }
                                }
                                catch(IOException e) {}
                            }
                        }
                        // Reached when no line matches the description or the timezone has no
                        // value for this manufacturer.
                        cameraInfo.responseCode = ResponseCode.BAD_REQUEST;
                    }
                    // The failure is reported as SET_TIMEZONE rather than GET_TIMEZONE_MAP, so
                    // listeners see it as a failed timezone change.
                    notifyActionFailed(CameraManagerAction.SET_TIMEZONE, ResponseCode.BAD_REQUEST, cameraInfo, context);
                    break;
            }
        }
    }

    @Override
    public void handleSnapshotData(CameraManagerAction action, ResponseCode responseCode, CameraInfo cameraInfo, byte[] binaryData, CamcSdkApp app) {
        // The two download actions pass their bytes to the shared download handlers; only a
        // snapshot clears the camera's snapshot task entry.
        if (action == CameraManagerAction.DOWNLOAD_SDK) {
            onSdkFileDownloaded(responseCode, app, binaryData);
        }
        else if (action == CameraManagerAction.DOWNLOAD_FIRMWARE) {
            // The firmware is looked up by the camera's model; a null camera info passes a null
            // firmware on to the handler.
            CamcSdkFirmware firmware = cameraInfo == null ? null : latestFirmwareForModel(cameraInfo.model);
            onFirmwareFileDownloaded(responseCode, firmware, binaryData);
        }
        else if (action == CameraManagerAction.GET_CAMERA_SNAPSHOT) {
            if (cameraInfo != null && cameraInfo.mac != null) {
                snapshotTasks.remove(cameraInfo.mac);
            }
            if (responseCode == ResponseCode.SUCCESS && binaryData != null && cameraInfo != null) {
                // The camera info gets its own copy of the bytes. A failed or empty snapshot sends
                // no notification at all, and the success notice carries a null context.
                cameraInfo.snapshot = binaryData.clone();
                notifyActionComplete(action, cameraInfo, null);
            }
        }
    }
}
