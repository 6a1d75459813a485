/*
 * Adapts the generic upgrade-center item to a camera driven over HTTP. It builds the request URLs,
 * HTTP methods and headers for each firmware and SDK upgrade state and each settings task, and
 * parses the camera's replies. During a firmware upload, streamed key=value lines set the progress
 * percentage and trigger the move to the install state. During an SDK upload, the session cookie
 * from the upload reply is stored in the scanner result and sent back on the install request, so
 * upload must run before install. Device info is read as JSON, capabilities as XML through XPath,
 * and flip and WDR settings as key=value text; verifyCameraPassword checks a new password before
 * it is sent.
 */
package com.fenvotor.android.Managers.Camera.upgrade_center_manager.item;

import android.net.Uri;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.Managers.Camera.upgrade_center_manager.UpgradeCenterManager;
import com.fenvotor.android.Managers.Camera.upgrade_center_manager.scanner.UpgradeCenterScanner;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.info.CameraInfoCapabilities;
import com.fenvotor.android.utilities.CCObjectUtil;
import com.fenvotor.android.utilities.CCUtils;

import cz.msebera.android.httpclient.client.methods.HttpRequestBase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import okhttp3.Response;

import org.apache.commons.io.FilenameUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Each override answers one question the base class asks for a given state or task type. The only
 * state written here is the cookie stored in scannerResult and the progress passed to
 * updatePercent.
 */
public class UpgradeCenterItem_Hanwha extends UpgradeCenterItem
{
    /**
     * Used as the log tag for the parse failures logged below.
     */
    public static String TAG = UpgradeCenterItem_Hanwha.class.getSimpleName();

    /**
     * Selects the set-action parameters named HorizontalFlipEnable or VerticalFlipEnable in the
     * capabilities XML; extractCapabilitiesFromData reads each one's request, response and name
     * attributes.
     */
    public static final String CAPABILITY_FLIP_XPATH = "/capabilities/cgis/cgi[@name='image']/submenu[@name='flip']/action[@name='set']/parameter[@name='HorizontalFlipEnable' or @name='VerticalFlipEnable']";
    public static final String CAPABILITY_FLIP_HORIZONTAL_VALUE = "HorizontalFlipEnable";
    public static final String CAPABILITY_FLIP_VERTICAL_VALUE = "VerticalFlipEnable";
    /**
     * Flip settings replies are compared against a capitalised "True", unlike CAPABILITY_TRUE used
     * for capability attributes; both comparisons are case-sensitive, so "TRUE" matches neither.
     */
    public static final String CAPABILITY_FLIP_TRUE = "True";

    /**
     * The two enum-entry paths list allowed CompensationMode and focus Mode values; the two
     * attribute paths below read channel 0 only, and each node's value attribute is what gets
     * checked.
     */
    public static final String CAPABILITY_IMAGE_COMPENSATION_MODE_XPATH = "/capabilities/cgis/cgi[@name='image']/submenu[@name='camera']/action[@name='set']/parameter[@name='CompensationMode']/dataType/enum/entry";
    public static final String CAPABILITY_FOCUS_MODE_XPATH = "/capabilities/cgis/cgi[@name='image']/submenu[@name='focus']/action[@name='control']/parameter[@name='Mode']/dataType/enum/entry";
    public static final String CAPABILITY_WISESTREAM_XPATH = "/capabilities/attributes/group[@name='Media']/category[@name='Support']/channel[@number='0']/attribute[@name='WiseStream']";
    public static final String CAPABILITY_TRUE = "true";
    public static final String CAPABILITY_MAX_RESOLUTION_XPATH = "/capabilities/attributes/group[@name='Media']/category[@name='Limit']/channel[@number='0']/attribute[@name='MaxResolution']";

    /**
     * Exact, case-sensitive match, so "ok" or "OK" followed by a newline counts as failure; shared
     * by the SDK start and stop checks.
     */
    private boolean statusCheck(String data)
    {
        if (data.equals("OK"))
        {
            return true;
        }
        return false;
    }

    /**
     * True for 33, 66 and 100, the percentages at which "Alive" ticks stop advancing progress
     * until the next stage's status arrives.
     */
    private boolean isCappedPercent(int progress)
    {
        boolean isCapped = false;

        if (progress == 33 || progress == 66)
        {
            isCapped = true;
        }

        if (isCapped || progress == 100)
        {
            return true;
        }

        return false;
    }

    /**
     * Stores the upload reply's Set-Cookie value under UPGRADE_CENTER_SDK_COOKIE so
     * onConfigureRequestForTask can attach it to the SDK install request. The value is read back
     * after storing, and a null result is reported as FAILURE.
     */
    public ResponseCode saveSessionCookie(Response response)
    {
        // keep the session cookie of the upload for the following install request
        String cookie = response.header("Set-Cookie");
        scannerResult.setScannerPropertyValueForKey(UPGRADE_CENTER_SDK_COOKIE, cookie);
        if ((String) scannerResult.scannerPropertyValueForKey(UPGRADE_CENTER_SDK_COOKIE) == null)
        {
            return ResponseCode.FAILURE;
        }
        return ResponseCode.SUCCESS;
    }

    /**
     * Any reply while waiting for the firmware reboot counts as success.
     */
    @Override
    public boolean onFirmwareRebootWaitSuccess(String data, UpgradeCenterOperation_Task_Type type)
    {
        return true;
    }

    /**
     * Always false, whatever the reply or type.
     */
    @Override
    public boolean onInstallSuccess(String data, UpgradeCenterOperation_Task_Type type)
    {
        return false;
    }

    /**
     * Only SDK uploads succeed here, and only when a session cookie can be saved; any other type
     * returns FAILURE.
     */
    @Override
    public ResponseCode onUploadComplete(UpgradeCenterOperation_Task_Type type, Response response, String responseStr)
    {
        if (type == UpgradeCenterOperation_Task_Type.SDK)
        {
            return saveSessionCookie(response);
        }
        return ResponseCode.FAILURE;
    }

    /**
     * Returns the value of the first line whose trimmed key equals key, or null. The value is
     * everything after the first '=', trimmed, so "A = b=c" gives "b=c" for key "A". "Key=" is
     * skipped, because split drops the trailing empty part and leaves one element.
     */
    private String getValueForKey(List<String> lines, String key)
    {
        if (lines == null || key == null)
        {
            return null;
        }

        for (String line : lines)
        {
            String keyValuePair[] = line.split("=");
            if (keyValuePair.length > 1)
            {
                if (keyValuePair[0].trim().equals(key))
                {
                    return line.substring(line.indexOf('=') + 1).trim();
                }
            }
        }
        return null;
    }

    /**
     * Turns streamed firmware upload lines into progress. DownloadAck sets the reported
     * percentage, DownloadOK moves the item to the install state, and DownloadFail reports
     * failure. Alive adds one, OK with a Kernel or App module jumps to a stage start, and End sets
     * 100. Other task types are ignored.
     */
    @Override
    public void onUploadDataRecieved(UpgradeCenterOperation_Task_Type type, List<String> lines)
    {
        if (type == UpgradeCenterOperation_Task_Type.FIRMWARE)
        {
            String status = getValueForKey(lines, "Status");
            // A batch with no Status line leaves progress untouched.
            if (status == null)
            {
                return;
            }

            // Starts from the current percent so an "Alive" tick can add one to it.
            int newPercent = percent;

            if (status.equals("DownloadAck"))
            {
                // Example: "Progress= 45%" is trimmed and stripped of '%' to give 45.
                newPercent = Integer.parseInt(getValueForKey(lines, "Progress").trim().replace("%", ""));
            }
            else if (status.equals("DownloadOK"))
            {
                // the firmware has been downloaded, now start the installer
                UpgradeCenterItem.UpgradeCenterItemState nextState = UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_INSTALL;
                // Returns without updating the percent; the manager carries the item into the
                // install state.
                UpgradeCenterManager.getInstance().setStateForItem(this, nextState);
                return;
            }
            else if (status.equals("DownloadFail"))
            {
                // the firmware download failed
                UpgradeCenterManager.getInstance().onFailure(this, ResponseCode.FAILURE);
                return;
            }
            else
            {
                // Example: from 0, Alive ticks climb to 33 and then stall. OK with Kernel sets 34,
                // ticks climb to 66 and stall again, then OK with App sets 67 and ticks stop at
                // 100. The capped test reads the current percent, not newPercent.
                if (status.equals("Alive"))
                {
                    if (isCappedPercent(percent))
                    {
                        // ignore "Alive" status if the percent number is capped for installation
                        return;
                    }
                    newPercent++;
                    updatePercent(newPercent);
                    return;
                }
                else if (status.equals("End"))
                {
                    // End forces 100 regardless of the current percentage.
                    newPercent = 100;
                }
                else if (status.equals("OK"))
                {
                    // A missing FirmwareModule, or a module other than Kernel or App, leaves
                    // progress unchanged.
                    String firmwareModule = getValueForKey(lines, "FirmwareModule");
                    if (firmwareModule == null)
                    {
                        return;
                    }
                    if (firmwareModule.equals("Kernel"))
                    {
                        // just past the first third, so "Alive" updates can keep advancing
                        newPercent = 34;
                    }
                    else if (firmwareModule.equals("App"))
                    {
                        // just past the second third, so "Alive" updates can keep advancing
                        newPercent = 67;
                    }
                    else
                    {
                        return;
                    }
                }
                else
                {
                    // Any other status is ignored.
                    return;
                }
            }

            // Reached only for DownloadAck, End and OK with a Kernel or App module.
            updatePercent(newPercent);
        }
    }

    /**
     * The firmware verify state waits 20 seconds; every other state waits 1.
     */
    @Override
    public int delayForStateInSeconds(UpgradeCenterItemState state)
    {
        switch (state)
        {
        case UpgradeCenterItemState_UPLOAD_FIRMWARE_VERIFY:
            return 20;

        default:
            return 1;
        }
    }

    /**
     * The upload body is sent as a stream; isUploadMultipart below also returns true, so it is
     * sent as multipart as well.
     */
    @Override
    public boolean isUploadStreamed()
    {
        return true;
    }

    /**
     * Only SDK tasks get a pre-start setup and a start request; firmware tasks skip both.
     */
    @Override
    public boolean needsPreStartSetupForType(UpgradeCenterOperation_Task_Type task_type)
    {
        return (task_type == UpgradeCenterOperation_Task_Type.SDK);
    }

    @Override
    public boolean needsStartForType(UpgradeCenterOperation_Task_Type task_type)
    {
        return (task_type == UpgradeCenterOperation_Task_Type.SDK);
    }

    /**
     * A start is needed only when an SDK is present but not running. A camera with no SDK, or one
     * whose SDK already runs, needs none.
     */
    @Override
    public boolean needsToStartSDKForUpload()
    {
        return (hasSdk() && (!isSDKStarted()));
    }

    /**
     * The running SDK is never stopped before an upload.
     */
    @Override
    public boolean needsToStopSDKForUpload()
    {
        return false;
    }

    /**
     * The start reply must be exactly "OK".
     */
    @Override
    public boolean sdkStartSuccess(String data)
    {
        return statusCheck(data);
    }

    /**
     * Firmware tasks wait for a reboot. needsRebootForType below returns false for every type, so
     * this item never asks for the reboot itself.
     */
    @Override
    public boolean needsToWaitForReboot(UpgradeCenterOperation_Task_Type task_type)
    {
        return (task_type == UpgradeCenterOperation_Task_Type.FIRMWARE);
    }

    /**
     * Only SDK tasks check the install result.
     */
    @Override
    public boolean installCheckRequired(UpgradeCenterOperation_Task_Type task_type)
    {
        return (task_type == UpgradeCenterOperation_Task_Type.SDK);
    }

    /**
     * Only firmware uploads have their reply parsed as a byte stream of lines, which
     * onUploadDataRecieved consumes.
     */
    @Override
    public boolean parseByteStreamForType(UpgradeCenterOperation_Task_Type task_type)
    {
        return (task_type == UpgradeCenterOperation_Task_Type.FIRMWARE);
    }

    @Override
    public boolean needsRebootForType(UpgradeCenterOperation_Task_Type task_type)
    {
        return false;
    }

    @Override
    public boolean shouldCheckTypeOnScan(UpgradeCenterOperation_Task_Type task_type)
    {
        /*
         * For HANWHA models that start with Q, the SDK is only checked once the firmware is up to date.
         */

        if (task_type.ordinal() == 2)
        {
            // The gating applies only to the task type at ordinal 2 and a model name starting with
            // an upper-case "Q". There the check runs only when firmwareRequiresUpdate reports the
            // current firmware as up to date. A null model or any other type is always checked.
            if (model() != null && model().startsWith("Q"))
            {
                return !firmwareRequiresUpdate(firmware());
            }
            return true;
        }
        return true;
    }

    @Override
    public String obtainCommandFor(UpgradeCenterItem.UpgradeCenterItemState state)
    {

        // Each case formats a string-resource URL template with the camera's IP address, plus the
        // SDK file name without its extension where the template needs one; unlisted states use
        // the base class.
        String returnCommand;

        switch (state)
        {
        case UpgradeCenterItemState_UPLOAD_FIRMWARE_CHECK:
        case UpgradeCenterItemState_UPLOAD_FIRMWARE_REBOOT_TO_INSTALL_WAIT_FOR_SUCCESS:
        case UpgradeCenterItemState_UPLOAD_FIRMWARE_VERIFY:
        {
            // The firmware check, reboot-wait and verify states all fetch the same device-info
            // URL.
            returnCommand = String.format(Model.getInstance().getContext().getString(R.string.HANWHA_DEVICE_INFO), ip_address());
            break;
        }
        case UpgradeCenterItemState_UPLOAD_FIRMWARE_UPLOAD:
        {
            returnCommand = String.format(Model.getInstance().getContext().getString(R.string.HANWHA_UPLOAD_FIRMWARE), ip_address());
            break;
        }
        case UpgradeCenterItemState_UPLOAD_SDK_CHECK:
        case UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_NEW_CHECK:
        case UpgradeCenterItemState_UPLOAD_SDK_VERIFY:
        {
            // The SDK check, new-SDK start check and SDK verify states share the SDK-info URL;
            // sdkVersion and sdkStarted are the parsers for this kind of JSON reply.
            returnCommand = String.format(Model.getInstance().getContext().getString(R.string.HANWHA_SDK_INFO), ip_address());
            break;
        }
        case UpgradeCenterItemState_UPLOAD_SDK_INSTALL:
        {
            // removeExtension strips only the last extension, so "tool.v2.cap" becomes "tool.v2".
            // If an SDK is already present the upgrade template is used; otherwise the upload
            // template is used.
            String noExtension = FilenameUtils.removeExtension(sdkFileName());
            if (hasSdk())
                returnCommand = String.format(Model.getInstance().getContext().getString(R.string.HANWHA_UPGRADE_SDK), ip_address(), noExtension);
            else
                returnCommand = String.format(Model.getInstance().getContext().getString(R.string.HANWHA_UPLOAD_SDK), ip_address(), noExtension);
            break;
        }
        case UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_PRE_START_SETUP:
        {
            String noExtension = FilenameUtils.removeExtension(sdkFileName());
            returnCommand = String.format(Model.getInstance().getContext().getString(R.string.HANWHA_PRE_START_SDK), ip_address(), noExtension);
            break;
        }
        case UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_OLD:
        case UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_NEW:
        // Starting the old SDK, starting the new one and restarting after a failed upgrade all use
        // the same start URL.
        case UpgradeCenterItemState_UPGRADE_FAILURE_START_SDK:
        {
            String noExtension = FilenameUtils.removeExtension(sdkFileName());
            returnCommand = String.format(Model.getInstance().getContext().getString(R.string.HANWHA_START_SDK), ip_address(), noExtension);
            break;
        }
        case UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_STOP_OLD:
        {

            String noExtension = FilenameUtils.removeExtension(sdkFileName());
            returnCommand = String.format(Model.getInstance().getContext().getString(R.string.HANWHA_STOP_SDK), ip_address(), noExtension);
            break;
        }
        case UpgradeCenterItemState_UPLOAD_SDK_UPLOAD:
        {
            // Upload goes to the same template as a first-time install when no SDK is present.
            String noExtension = FilenameUtils.removeExtension(sdkFileName());

            returnCommand = String.format(Model.getInstance().getContext().getString(R.string.HANWHA_UPLOAD_SDK), ip_address(), noExtension);
            break;
        }
        default:
        {
            returnCommand = super.obtainCommandFor(state);
            break;
        }
        }
        return returnCommand;
    }

    @Override
    public String obtainCommandForSettingType(UpgradeCenterItemSettingsTask_Type type, Object args)
    {
        // Stays null for any task type not handled below, so those types get no URL.
        String returnCommand = null;

        switch (type)
        {
        case UpgradeCenterOperation_Task_Item_Get_Timezone_Settings:
            returnCommand = String.format(Model.getInstance().getContext().getString(R.string.HANWHA_GET_TIMEZONE), ip_address());
            break;
        case UpgradeCenterOperation_Task_Item_Set_Timezone_Settings:
            // args must be an UpgradeCenterItem_TimezoneConfig; enableDaylightSavings is written
            // as "True" or "False", followed by the zone value.
            UpgradeCenterItem_TimezoneConfig timezoneConfig = (UpgradeCenterItem_TimezoneConfig) CCObjectUtil.uncheckedCast(args);
            returnCommand = String.format(Model.getInstance().getContext().getString(R.string.HANWHA_SET_TIMEZONE), ip_address(), timezoneConfig.enableDaylightSavings ? "True" : "False", timezoneConfig.value);
            break;
        case UpgradeCenterOperation_Task_Item_Set_MD_Settings:
            UpgradeCenterItem_MDConfig mdConfig = (UpgradeCenterItem_MDConfig) CCObjectUtil.uncheckedCast(args);
            // args must be an UpgradeCenterItem_MDConfig; the template receives width_1, width_2,
            // height_1 and height_2 in that order.
            returnCommand = String.format(Model.getInstance().getContext().getString(R.string.HANWHA_SET_MD), ip_address(), mdConfig.width_1, mdConfig.width_2, mdConfig.height_1, mdConfig.height_2);
            break;
        case UpgradeCenterOperation_Task_Item_Get_Flip_Settings:
            returnCommand = String.format(Model.getInstance().getContext().getString(R.string.HANWHA_GET_FLIP_SETTINGS), ip_address());
            break;
        case UpgradeCenterOperation_Task_Item_Set_Mirror_Settings:
        case UpgradeCenterOperation_Task_Item_Set_Flip_Settings:
            // Mirror and flip share one URL. args must be a HashMap, and only the keys present are
            // appended. Example: {MIRROR_ENABLED=true} adds "&HorizontalFlipEnable=True"; with
            // both keys present, the horizontal flag comes first.
            returnCommand = String.format(Model.getInstance().getContext().getString(R.string.HANWHA_SET_FLIP_SETTINGS), ip_address());
            HashMap<String, Object> newSettings = (HashMap<String, Object>) args;
            if (newSettings.containsKey("MIRROR_ENABLED"))
            {
                boolean mirrorEnabled = (boolean)newSettings.get("MIRROR_ENABLED");
                returnCommand += "&" + CAPABILITY_FLIP_HORIZONTAL_VALUE + "=" + (mirrorEnabled ? "True" : "False");
            }
            if (newSettings.containsKey("FLIP_ENABLED"))
            {
                boolean flipEnabled = (boolean)newSettings.get("FLIP_ENABLED");
                returnCommand += "&" + CAPABILITY_FLIP_VERTICAL_VALUE + "=" + (flipEnabled ? "True" : "False");
            }
            break;
        case UpgradeCenterOperation_Task_Item_Get_WDR_Settings:
            returnCommand = String.format(Model.getInstance().getContext().getString(R.string.HANWHA_GET_WDR_SETTINGS), ip_address());
            break;
        case UpgradeCenterOperation_Task_Item_Set_WDR_Settings:
            // args must be a Boolean: true sends "WDR", false sends "Off".
            String wdrValue = ((boolean) args) ? "WDR" : "Off";
            returnCommand = String.format(Model.getInstance().getContext().getString(R.string.HANWHA_SET_WDR_SETTINGS), ip_address(), wdrValue);
            break;
        case UpgradeCenterOperation_Task_Item_Get_Capabilities:
            returnCommand = String.format(Model.getInstance().getContext().getString(R.string.HANWHA_GET_CAPABILITIES), ip_address());
            break;
        case UpgradeCenterOperation_Task_Item_Set_Password_Settings:
        {
            String newPassword = (String) args;
            // Uri.encode escapes reserved characters such as '#' or '?' as %23 and %3F, so they
            // stay inside the query value.
            returnCommand = String.format(Model.getInstance().getContext().getString(R.string.HANWHA_SET_PASSWORD_SETTINGS), ip_address(), Uri.encode(newPassword));
            break;
        }
        case UpgradeCenterOperation_Task_Item_Set_SimpleFocus_Settings:
        {
            returnCommand = String.format(Model.getInstance().getContext().getString(R.string.HANWHA_SET_SIMPLEFOCUS_SETTINGS), ip_address());
            break;
        }
        default:
            break;
        }

        return returnCommand;
    }

    @Override
    public boolean hasSettings()
    {
        return true;
    }

    @Override
    public String obtainHTTPMethodFor(UpgradeCenterItemState state)
    {
        String method = null;
        switch (state)
        {
        case UpgradeCenterItemState_UPLOAD_SDK_UPLOAD:
        case UpgradeCenterItemState_UPLOAD_FIRMWARE_UPLOAD:
            // Both uploads use POST; every other state takes the base class's method.
            method = "POST";
            break;
        default:
            method = super.obtainHTTPMethodFor(state);
        }
        return method;
    }

    @Override
    public String obtainHTTPMethodForSettingType(UpgradeCenterItemSettingsTask_Type type)
    {
        // Every settings task uses GET, including the Set tasks, whose values travel in the query
        // string built by obtainCommandForSettingType.
        String method = "GET";
        return method;
    }

    @Override
    public boolean requiresAccessAuthorization(UpgradeCenterItemState state){
        // No state asks for access authorization.
        return false;
    }

    /**
     * Passes the scanner result, which also holds the SDK session cookie, and the autoRun flag to
     * the base class.
     */
    public UpgradeCenterItem_Hanwha(UpgradeCenterScanner.UpgradeCenterScannerResult scannerResult, boolean autoRun)
    {
        super(scannerResult, autoRun);
    }

    @Override
    public String firmwareVersion(String data)
    {
        String value = null;

        try
        {
            // This getter and the three below each parse the reply as JSON and read one key. A
            // parse error or missing key is swallowed, and the getter returns null, or false for
            // sdkStarted.
            value = CCUtils.INSTANCE.createJSONFromString(data).getString("FirmwareVersion");
        }
        catch (Exception e)
        {
        }

        return value;
    }

    @Override
    public String sdkVersion(String data)
    {
        String value = null;

        try
        {
            value = CCUtils.INSTANCE.createJSONFromString(data).getString("Fenvotor.Version");
        }
        catch (Exception e)
        {
        }

        return value;
    }

    /**
     * True only when "Fenvotor.Status" equals "Running" exactly. A parse failure or missing key
     * counts as not running.
     */
    @Override
    public boolean sdkStarted(String data)
    {
        boolean running = false;

        try
        {
            running = CCUtils.INSTANCE.createJSONFromString(data).getString("Fenvotor.Status").equals("Running");
        }
        catch (Exception e)
        {
        }

        return running;
    }

    @Override
    public String serialNumber(String data)
    {
        String value = null;

        try
        {
            value = CCUtils.INSTANCE.createJSONFromString(data).getString("SerialNumber");
        }
        catch (Exception e)
        {
        }

        return value;
    }

    @Override
    public boolean sdkStopSuccess(String data)
    {
        // The stop reply uses the same exact "OK" test as the start reply.
        return statusCheck(data);
    }

    @Override
    public boolean startCheckRequired(UpgradeCenterOperation_Task_Type task_type)
    {
        // Only SDK tasks check the start result.
        return task_type == UpgradeCenterOperation_Task_Type.SDK;
    }

    @Override
    public boolean isUploadMultipart()
    {
        return true;
    }

    @Override
    public CameraInfoCapabilities extractCapabilitiesFromData(String data)
    {
        // Builds capability flags from the capabilities XML. Flip, mirror, WDR and simple focus
        // are set only when found; resolution and the stream flag take the last matching node. Any
        // parse or XPath failure returns null rather than a partly filled object.
        CameraInfoCapabilities capabilities = null;
        try
        {
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            // do not resolve external entities from the camera's response
            try
            {
                // External general and parameter entities are turned off. A parser that rejects
                // either feature name is used anyway, without that setting.
                builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (ParserConfigurationException ignored)
            {
            }
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            InputSource inputStream = new InputSource(new StringReader(data));
            Document document = builder.parse(inputStream);

            XPath xpath = XPathFactory.newInstance().newXPath();

            XPathExpression flipExpression = xpath.compile(CAPABILITY_FLIP_XPATH);

            NodeList flipSettingsNodeList = (NodeList) flipExpression.evaluate(document, XPathConstants.NODESET);

            capabilities = new CameraInfoCapabilities();

            for (int i = 0; i < flipSettingsNodeList.getLength(); i++)
            {
                Node node = flipSettingsNodeList.item(i);

                NamedNodeMap attributes = node.getAttributes();

                // request must be "true" before response is read. A parameter allowing only one of
                // the two leaves its flag false.
                boolean allowsRequest = CAPABILITY_TRUE.equals(attributes.getNamedItem("request").getTextContent());
                boolean allowsResponse = allowsRequest && CAPABILITY_TRUE.equals(attributes.getNamedItem("response").getTextContent());

                if (allowsRequest && allowsResponse)
                {
                    // The name attribute decides which flag is set: HorizontalFlipEnable sets
                    // mirror, VerticalFlipEnable sets flip.
                    String enabledAttr = attributes.getNamedItem("name").getTextContent();
                    if (CAPABILITY_FLIP_HORIZONTAL_VALUE.equals(enabledAttr))
                    {
                        capabilities.mirrorSupported = true;
                    }
                    else if (CAPABILITY_FLIP_VERTICAL_VALUE.equals(enabledAttr))
                    {
                        capabilities.flipSupported = true;
                    }
                }
            }

            XPathExpression imageCompensationModeExpression = xpath.compile(CAPABILITY_IMAGE_COMPENSATION_MODE_XPATH);
            NodeList imageCompensationModeNodeList = (NodeList) imageCompensationModeExpression.evaluate(document, XPathConstants.NODESET);

            for (int i = 0; i < imageCompensationModeNodeList.getLength(); i++)
            {
                Node node = imageCompensationModeNodeList.item(i);
                NamedNodeMap attributes = node.getAttributes();

                String value = attributes.getNamedItem("value").getTextContent();

                // Any enum entry with value "WDR" marks WDR as supported; other compensation modes
                // are ignored.
                if ("WDR".equals(value))
                {
                    capabilities.wdrSupported = true;
                }
            }

            XPathExpression focusModeExpression = xpath.compile(CAPABILITY_FOCUS_MODE_XPATH);
            NodeList focusModeNodeList = (NodeList) focusModeExpression.evaluate(document, XPathConstants.NODESET);

            for (int i = 0; i < focusModeNodeList.getLength(); i++)
            {
                Node node = focusModeNodeList.item(i);
                NamedNodeMap attributes = node.getAttributes();

                String value = attributes.getNamedItem("value").getTextContent();

                // Simple focus is supported when the focus Mode enum lists "SimpleFocus".
                if ("SimpleFocus".equals(value))
                {
                    capabilities.simpleFocusSupported = true;
                }
            }

            XPathExpression maxResolutionNodeExpression = xpath.compile(CAPABILITY_MAX_RESOLUTION_XPATH);
            NodeList maxResolutionNodeList = (NodeList) maxResolutionNodeExpression.evaluate(document, XPathConstants.NODESET);
            for (int i = 0; i < maxResolutionNodeList.getLength(); i++)
            {
                Node node = maxResolutionNodeList.item(i);
                NamedNodeMap attributes = node.getAttributes();

                String maxResolution = attributes.getNamedItem("value").getTextContent();
                if (maxResolution != null)
                {
                    // Example: "1920x1080" gives width 1920 and height 1080. "1920x1080x2" splits
                    // into three parts and is skipped, and a non-numeric part is logged and
                    // skipped.
                    String[] maxResolutionSplit = maxResolution.split("x");
                    if (maxResolutionSplit.length == 2)
                    {
                        try
                        {
                            capabilities.resolutionWidth = Integer.parseInt(maxResolutionSplit[0]);
                            capabilities.resolutionHeight = Integer.parseInt(maxResolutionSplit[1]);
                        }
                        catch (NumberFormatException nfe)
                        {
                            // When the height fails to parse, the width has already been stored.
                            if(nfe.getMessage() != null){
                                CCAndroidLog.d(Model.getInstance().getContext(),TAG, nfe.getMessage());
                            }
                        }
                    }
                }
            }

            XPathExpression wiseStreamExpression = xpath.compile(CAPABILITY_WISESTREAM_XPATH);
            NodeList wiseStreamNodeList = (NodeList) wiseStreamExpression.evaluate(document, XPathConstants.NODESET);
            for (int i = 0; i < wiseStreamNodeList.getLength(); i++)
            {
                Node node = wiseStreamNodeList.item(i);
                NamedNodeMap attributes = node.getAttributes();

                String value = attributes.getNamedItem("value").getTextContent();

                // The attribute string is converted by the shared helper; with several nodes, the
                // last one decides.
                boolean wiseStreamEnabled = CCUtils.INSTANCE.apiStringToBoolean(value);

                capabilities.wiseStreamSupported = wiseStreamEnabled;
            }
        }
        catch (XPathExpressionException | ParserConfigurationException | SAXException | IOException e)
        {
            if(e.getMessage() != null){
                CCAndroidLog.d(Model.getInstance().getContext(),TAG, e.getMessage());
            }
            // Discards any flags already set, so callers see null for an unreadable document.
            capabilities = null;
        }

        return capabilities;
    }

    @Override
    public void onConfigureRequestForTask(HttpRequestBase request, UpgradeCenterItemState state)
    {
        // Only the SDK install request carries the cookie saved by saveSessionCookie; with no
        // saved cookie, the request goes out unchanged.
        if (state == UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_SDK_INSTALL)
        {
            String cookie = (String) scannerResult.scannerPropertyValueForKey(UPGRADE_CENTER_SDK_COOKIE);
            if (cookie != null)
            {
                request.addHeader("Cookie", cookie);
            }
        }
    }

    @Override
    public Object extractCapabilitiesValueForType(UpgradeCenterItemSettingsTask_Type type, String data){

        switch (type)
        {
        case UpgradeCenterOperation_Task_Item_Get_Flip_Settings:
        {
            // Returns a map holding MIRROR_ENABLED and/or FLIP_ENABLED, only for lines found. The
            // map is empty, not null, when no flip line is present or reading fails.
            HashMap<String,Object> value = new HashMap<>();
            try
            {
                // Groups: 1 is any prefix, 2 is the key and '=', 3 is the key name and 4 is the
                // value, so groupCount is always 4. Example: "image.HorizontalFlipEnable=True"
                // gives group 3 "HorizontalFlipEnable" and group 4 "True".
                Pattern httpConfigPattern = Pattern.compile("(.*)((HorizontalFlipEnable|VerticalFlipEnable)=)(.*)$");
                BufferedReader bufferedReader = new BufferedReader(new StringReader(data));
                String currentLine;
                while ((currentLine = bufferedReader.readLine()) != null)
                {
                    Matcher matcher = httpConfigPattern.matcher(currentLine);
                    if (matcher.matches() && matcher.groupCount() > 3)
                    {
                        if (CAPABILITY_FLIP_HORIZONTAL_VALUE.equals(matcher.group(3)))
                        {
                            // Only an exact "True" enables; "true" or "True " maps to false.
                            value.put("MIRROR_ENABLED", CAPABILITY_FLIP_TRUE.equals(matcher.group(matcher.groupCount())));
                        }
                        else if (CAPABILITY_FLIP_VERTICAL_VALUE.equals(matcher.group(3)))
                        {
                            value.put("FLIP_ENABLED", CAPABILITY_FLIP_TRUE.equals(matcher.group(matcher.groupCount())));
                        }
                    }
                }

                bufferedReader.close();

                return value;
            }
            catch (IOException e)
            {
                if(e.getMessage() != null){
                    CCAndroidLog.d(Model.getInstance().getContext(),TAG, e.getMessage());
                }
            }
            return value;
        }
        case UpgradeCenterOperation_Task_Item_Get_WDR_Settings:
            try
            {
                // Stays null when no CompensationMode line exists, which callers receive as
                // "unknown" rather than false.
                Boolean wdrEnabled = null;

                Pattern httpConfigPattern = Pattern.compile("(.*)(CompensationMode=)(.*)$");
                BufferedReader bufferedReader = new BufferedReader(new StringReader(data));
                String currentLine;
                while ((currentLine = bufferedReader.readLine()) != null)
                {
                    Matcher matcher = httpConfigPattern.matcher(currentLine);
                    if (matcher.matches())
                    {
                        String value = matcher.group(matcher.groupCount()).trim();

                        // Only the first matching line counts. The value is trimmed and
                        // upper-cased, so "wdr" enables while "Off" or "WDR2" does not.
                        wdrEnabled = "WDR".equals(value.toUpperCase());
                        break;
                    }
                }

                bufferedReader.close();

                return wdrEnabled;
            }
            catch (IOException e)
            {
                if(e.getMessage() != null){
                    CCAndroidLog.d(Model.getInstance().getContext(),TAG, e.getMessage());
                }
            }
            break;
        default:
            break;
        }

        // Reached for other task types and when reading the WDR text fails.
        return null;
    }

    /**
     * Returns null for an acceptable password, otherwise a localized message for the first rule
     * broken. The checks run in order: length 8 to 15, allowed characters, no character four or
     * more times in a row, the shared consecutive-run check with length 3, then complexity.
     */
    @Override
    public String verifyCameraPassword(String password)
    {
        if(password.length() < 8 || password.length() > 15)
            return String.format(Model.getInstance().getContext().getString(R.string.cc_field_character_min_max_length),
                    Model.getInstance().getContext().getString(R.string.login_password),8,15);

        // Letters, digits and the listed symbols only; space, '&', quotes, commas and non-ASCII
        // letters are rejected.
        String validCharsRegex = "[a-zA-Z0-9\\~\\`\\!\\@\\#\\$\\%\\^\\*\\(\\)\\_\\-\\+\\=\\|\\{\\}\\[\\]\\.\\?\\/]";

        Pattern validCharsPattern = Pattern.compile("^"+validCharsRegex+"{1,}$");
        if(!validCharsPattern.matcher(password).matches()){
            return Model.getInstance().getContext().getString(R.string.HANWHATECHWIN_password_error_invalid_characters);
        }

        // Matches any character followed by three or more copies of itself, so "ab1111" fails
        // while "ab111c" passes this step.
        Pattern repeatedCharactersPattern = Pattern.compile("(?:(.)\\1{3,})");
        if(repeatedCharactersPattern.matcher(password).find()){
            return Model.getInstance().getContext().getString(R.string.HANWHATECHWIN_password_error_repeated_characters);
        }

        if(CCUtils.INSTANCE.doesStringContainConsecutiveCharacters(password,3)){
           return Model.getInstance().getContext().getString(R.string.HANWHATECHWIN_password_error_consecutive_characters);
        }


        // Each of the four character classes found adds one to complexityCount, giving a count of
        // 0 to 4.
        Pattern lowercaseRegex = Pattern.compile("(.*)[a-z]{1,}(.*)");
        boolean containsLowercase = lowercaseRegex.matcher(password).matches();
        int complexityCount = 0;
        if(containsLowercase)
            complexityCount++;

        Pattern uppercasePattern = Pattern.compile("(.*)[A-Z]{1,}(.*)");
        boolean containsUppercase = uppercasePattern.matcher(password).matches();
        if(containsUppercase)
            complexityCount++;

        Pattern containsNumber = Pattern.compile("(.*)[0-9]{1,}(.*)");
        boolean containsNumbers = containsNumber.matcher(password).matches();
        if(containsNumbers)
            complexityCount++;

        Pattern specialCharacterPattern = Pattern.compile("(.*)[\\~\\`\\!\\@\\#\\$\\%\\^\\*\\(\\)\\_\\-\\+\\=\\|\\{\\}\\[\\]\\.\\?\\/]{1,}(.*)");
        boolean containsSpecialCharacters = specialCharacterPattern.matcher(password).matches();
        if(containsSpecialCharacters)
            complexityCount++;

        if(password.length() >= 10){ // a password of at least 10 characters needs 2 of the 4 character types
            // Example: a 10-character all-lowercase password that reached this point counts 1 and
            // fails, while adding one digit gives 2 and passes.
            if(complexityCount < 2)
                return String.format(Model.getInstance().getContext().getString(R.string.HANWHATECHWIN_password_error_requirements_not_met_format),10,15,2);

        }else{ // a password of 8 or 9 characters needs 3 of the 4 character types
            // Example: "Tq7xLm2p" has lowercase, uppercase and digits, so 3 and it passes; eight
            // lowercase letters give 1 and fail.
            if(complexityCount < 3)
                return String.format(Model.getInstance().getContext().getString(R.string.HANWHATECHWIN_password_error_requirements_not_met_format),8,9,3);
        }

        // null is the success signal.
        return null;
    }

}
