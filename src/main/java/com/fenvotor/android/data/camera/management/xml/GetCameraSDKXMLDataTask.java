/*
 * Downloads camera SDK metadata on a background thread in two HTTP GET steps and reports the
 * outcome to the CameraManager. doInBackground first fetches an index XML, and
 * readSupportedSDKXMLStream stores the file listed for the manager's camera manufacturer in the
 * manufacturerFilename field. That field then names a second XML, which readSDKAppXMLStream turns
 * into CamcSdkApp objects, with their models and firmware, added to one shared response. Both
 * requests go through openConnection, which applies the insecure-connection setting and checks for
 * cancellation. The response, with a ResponseCode set along the way, is passed to the manager in
 * onPostExecute unless the task was cancelled.
 */
package com.fenvotor.android.data.camera.management.xml;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.data.camera.management.CameraManager;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.camera.sdk.CamcSdkApp;
import com.fenvotor.android.model.camera.sdk.CamcSdkFirmware;
import com.fenvotor.android.model.camera.sdk.CamcSdkModel;
import com.fenvotor.android.utilities.CCUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Takes no parameters and publishes no progress, and produces one GetCameraSDKXMLDataResponse per
 * run.
 */
public class GetCameraSDKXMLDataTask extends AsyncTask<Void, Void, GetCameraSDKXMLDataResponse> {

    public static final String TAG = "GetCameraSDKXMLDataTask";
    /**
     * Supplies the manufacturer name that is matched in the index and receives the finished
     * response.
     */
    public CameraManager cameraManager;
    /**
     * Used for resource lookups, the connectivity system service and every debug log call.
     */
    public Context context;
    /**
     * Stays null until the index lists a matching manufacturer. doInBackground appends it to the
     * URL template for the second request, so it is only meaningful after
     * readSupportedSDKXMLStream has returned true.
     */
    public String manufacturerFilename = null;

    /**
     * Only stores its collaborators; no network or parsing work starts until the task is executed.
     */
    public GetCameraSDKXMLDataTask(Context context, CameraManager cameraManager) {
        super();

        this.context = context;
        this.cameraManager = cameraManager;
    }

    /**
     * Returns true only when a non-empty filename was found for the manager's manufacturer. Every
     * other outcome, including a parse or read failure, sets BAD_REQUEST on the response and
     * returns false.
     */
    private boolean readSupportedSDKXMLStream(InputStream stream, GetCameraSDKXMLDataResponse response) {
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(stream);

            doc.normalize();

            // getElementsByTagName matches descendants at any depth in document order, and so do
            // the name and file lookups below, which take the first match inside each
            // manufacturer.
            NodeList manufacturerElements = doc.getElementsByTagName("manufacturer");
            for (int i = 0, len = manufacturerElements.getLength(); i < len; i++) {
                Node node = manufacturerElements.item(i);

                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element element = (Element) node;

                    NodeList nameElements = element.getElementsByTagName("name");
                    NodeList fileElements = element.getElementsByTagName("file");

                    // A manufacturer entry that lacks either a name or a file is skipped rather
                    // than treated as an error.
                    if (nameElements.getLength() < 1 || fileElements.getLength() < 1) {
                        continue;
                    }

                    // The first match wins because of the break, and String.equals compares
                    // exactly, including case and any surrounding whitespace in the text. Example:
                    // entries (X, a.xml) and (Y, b.xml) with manufacturer Y set the field to
                    // "b.xml".
                    if (cameraManager.getCameraManufacturer().equals(nameElements.item(0).getTextContent())) {
                        manufacturerFilename = fileElements.item(0).getTextContent();
                        break;
                    }
                }
            }
        } catch (ParserConfigurationException | SAXException | IOException ex) {
            if (ex.getMessage() != null) {
                CCAndroidLog.d(context, TAG, ex.getMessage());
            }
        }

        if (manufacturerFilename == null || manufacturerFilename.length() < 1) {
            response.setResponseCode(ResponseCode.BAD_REQUEST);
            return false;
        }

        return true;
    }

    /**
     * Returns an open connection, or null in two cases: a plain http URL while
     * ALLOW_INSECURE_CONNECTION is false, which sets INSECURE_CONNECTION, and cancellation during
     * connect, which leaves the response code untouched. URL parsing and connect errors are thrown
     * to doInBackground.
     */
    private HttpURLConnection openConnection(String authenticatedRequestUrl, GetCameraSDKXMLDataResponse response) throws IOException {
        HttpURLConnection urlConnection = null;
        URL url = new URL(authenticatedRequestUrl);

        // The scheme comparison ignores case, so "HTTP" is also rejected. Any other scheme, such
        // as https, is not checked here.
        if (url.getProtocol().equalsIgnoreCase("http") && !context.getResources().getBoolean(R.bool.ALLOW_INSECURE_CONNECTION)) {
            response.setResponseCode(ResponseCode.INSECURE_CONNECTION);
            return null;
        }

        urlConnection = (HttpURLConnection) url.openConnection();

        // Timeout for reading InputStream comes from resources.
        urlConnection.setReadTimeout(context.getResources().getInteger(R.integer.GET_CAMERA_READ_TIMEOUT));
        // Timeout for connection.connect() set to 15000ms.
        urlConnection.setConnectTimeout(15000);
        // For this use case, set HTTP method to GET.
        urlConnection.setRequestMethod("GET");
        urlConnection.connect();

        // Checking after the blocking connect lets a cancellation stop before any response is
        // read. The connection is closed here because the caller only receives null and cannot
        // close it.
        if (isCancelled()) {
            urlConnection.disconnect();
            return null;
        }
        return urlConnection;
    }

    /**
     * Returns false only when the document cannot be parsed. Apps and models with missing data are
     * skipped silently, so true can come back with no apps added.
     */
    private boolean readSDKAppXMLStream(InputStream stream, GetCameraSDKXMLDataResponse response) {
        boolean wasParsingError = false;

        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            // parse consumes the whole stream before any app is built, so when it fails the
            // response gets no apps from this call.
            Document doc = dBuilder.parse(stream);

            doc.normalize();

            NodeList appElements = doc.getElementsByTagName("app");

            for (int appElementsIdx = 0; appElementsIdx < appElements.getLength(); appElementsIdx++) {
                Node appElementNode = appElements.item(appElementsIdx);

                if (appElementNode.getNodeType() == Node.ELEMENT_NODE) {
                    CamcSdkApp camcSdkApp = null;
                    String appName = null, appVersion = null, appUrl = null, appFilename = null;
                    // Only direct child elements of the app are read. If a field appears twice,
                    // the later value overwrites the earlier one.
                    NodeList appChildren = appElementNode.getChildNodes();
                    NodeList modelsElements = null;

                    for (int camcSdkAppIdx = 0; camcSdkAppIdx < appChildren.getLength(); camcSdkAppIdx++) {
                        Node appNode = appChildren.item(camcSdkAppIdx);

                        if (appNode.getNodeType() == Node.ELEMENT_NODE) {
                            switch (appNode.getNodeName()) {
                                case "name":
                                    appName = appNode.getTextContent();
                                    break;
                                case "version":
                                    appVersion = appNode.getTextContent();
                                    break;
                                case "url":
                                    appUrl = appNode.getTextContent();
                                    break;
                                case "filename":
                                    appFilename = appNode.getTextContent();
                                    break;
                                case "models":
                                    modelsElements = appNode.getChildNodes();
                                    break;
                            }
                        }
                    }

                    // All four values are required to build the app, and an empty text still
                    // counts as present.
                    if (appName != null && appVersion != null && appUrl != null && appFilename != null) {
                        camcSdkApp = new CamcSdkApp(appName, appVersion, appUrl, appFilename);
                    }

                    // An app without a models element is dropped. A models element with no usable
                    // model still yields an app whose model list is empty.
                    if (camcSdkApp == null || modelsElements == null) {
                        continue;
                    }

                    ArrayList<CamcSdkModel> models = new ArrayList<>();

                    // Every element child of models is treated as a model, whatever its tag name.
                    for (int modelElementsIdx = 0; modelElementsIdx < modelsElements.getLength(); modelElementsIdx++) {
                        Node modelElementNode = modelsElements.item(modelElementsIdx);
                        CamcSdkFirmware latestFirmware = null;
                        String firmwareVersion = null, firmwareUrl = null, firmwareFilename = null;
                        boolean firmwareNeedToSetMd = false;

                        if (modelElementNode.getNodeType() == Node.ELEMENT_NODE) {
                            Element modelElement = (Element) modelElementNode;
                            // The XPath expressions below are relative to the current model
                            // element.
                            XPath xPath = XPathFactory.newInstance().newXPath();
                            try {
                                NodeList latestFirmwareElements = (NodeList) xPath.evaluate("latestFirmware/firmware", modelElement, XPathConstants.NODESET);
                                // Only the first latestFirmware/firmware match is used; any others
                                // are ignored.
                                if (latestFirmwareElements.getLength() >= 1) {
                                    Node latestFirmwareElementNode = latestFirmwareElements.item(0);

                                    if (latestFirmwareElementNode.getNodeType() == Node.ELEMENT_NODE) {
                                        NodeList firmwareInfo = latestFirmwareElementNode.getChildNodes();

                                        for (int latestFirmwareInfoIdx = 0; latestFirmwareInfoIdx < firmwareInfo.getLength(); latestFirmwareInfoIdx++) {
                                            Node firmwareInfoElementNode = firmwareInfo.item(latestFirmwareInfoIdx);

                                            if (firmwareInfoElementNode.getNodeType() == Node.ELEMENT_NODE) {
                                                switch (firmwareInfoElementNode.getNodeName()) {
                                                    case "version":
                                                        firmwareVersion = firmwareInfoElementNode.getTextContent();
                                                        break;
                                                    case "url":
                                                        firmwareUrl = firmwareInfoElementNode.getTextContent();
                                                        break;
                                                    case "filename":
                                                        firmwareFilename = firmwareInfoElementNode.getTextContent();
                                                        break;
                                                    case "set_md":
                                                        // When set_md is absent, the flag keeps its initial
                                                        // false.
                                                        firmwareNeedToSetMd = CCUtils.INSTANCE.apiStringToBoolean(firmwareInfoElementNode.getTextContent());
                                                        break;
                                                }
                                            }
                                        }
                                    }
                                }

                                // Models without a latest firmware version are skipped
                                if (firmwareVersion == null) {
                                    continue;
                                }

                                // url and filename may still be null here; version is the only
                                // required value.
                                latestFirmware = new CamcSdkFirmware(firmwareVersion, firmwareUrl, firmwareFilename, firmwareNeedToSetMd);

                                NodeList supportedFirmwareElements = (NodeList) xPath.evaluate("supportedFirmware/firmware", modelElement, XPathConstants.NODESET);
                                ArrayList<CamcSdkFirmware> supportedFirmware = new ArrayList<>();

                                for (int supportedFirmwareIdx = 0; supportedFirmwareIdx < supportedFirmwareElements.getLength(); supportedFirmwareIdx++) {
                                    Node supportedFirmwareElementNode = supportedFirmwareElements.item(supportedFirmwareIdx);
                                    String supportedFirmwareVersion = null, supportedFirmwareUrl = null, supportedFirmwareFilename = null;
                                    // The flag is reset so that each supported entry starts from
                                    // false. latestFirmware has already captured its own value, so
                                    // reusing the variable does not change it.
                                    firmwareNeedToSetMd = false;

                                    if (supportedFirmwareElementNode.getNodeType() == Node.ELEMENT_NODE) {
                                        NodeList supportedFirmwareInfo = supportedFirmwareElementNode.getChildNodes();

                                        for (int supportedFirmwareInfoIdx = 0; supportedFirmwareInfoIdx < supportedFirmwareInfo.getLength(); supportedFirmwareInfoIdx++) {
                                            Node supportedFirmwareInfoElementNode = supportedFirmwareInfo.item(supportedFirmwareInfoIdx);

                                            if (supportedFirmwareInfoElementNode.getNodeType() == Node.ELEMENT_NODE) {
                                                switch (supportedFirmwareInfoElementNode.getNodeName()) {
                                                    case "version":
                                                        supportedFirmwareVersion = supportedFirmwareInfoElementNode.getTextContent();
                                                        break;
                                                    case "url":
                                                        supportedFirmwareUrl = supportedFirmwareInfoElementNode.getTextContent();
                                                        break;
                                                    case "filename":
                                                        supportedFirmwareFilename = supportedFirmwareInfoElementNode.getTextContent();
                                                        break;
                                                    case "set_md":
                                                        firmwareNeedToSetMd = CCUtils.INSTANCE.apiStringToBoolean(supportedFirmwareInfoElementNode.getTextContent());
                                                        break;
                                                }
                                            }
                                        }
                                    }

                                    // Entries without a version are dropped. Example: three
                                    // supported firmware elements, one of them without version,
                                    // give a list of two.
                                    if (supportedFirmwareVersion != null) {
                                        supportedFirmware.add(new CamcSdkFirmware(supportedFirmwareVersion, supportedFirmwareUrl, supportedFirmwareFilename, firmwareNeedToSetMd));
                                    }
                                }

                                // One CamcSdkModel is created per name. For example, names A and B
                                // give two models that share the same latestFirmware object, the
                                // same supportedFirmware list instance and the same app. A model
                                // without names contributes nothing.
                                NodeList modelNameElements = (NodeList) xPath.evaluate("names/name", modelElement, XPathConstants.NODESET);

                                for (int modelNameIdx = 0; modelNameIdx < modelNameElements.getLength(); modelNameIdx++) {
                                    Node nameElementNode = modelNameElements.item(modelNameIdx);

                                    if (nameElementNode.getNodeType() == Node.ELEMENT_NODE) {
                                        models.add(new CamcSdkModel(nameElementNode.getTextContent(), latestFirmware, supportedFirmware, camcSdkApp));
                                    }
                                }
                            } catch (XPathExpressionException ex) {
                                if (ex.getMessage() != null) {
                                    CCAndroidLog.d(context, TAG, ex.getMessage());
                                }
                            }
                        }
                    }

                    // The model list is attached only after every child of models has been
                    // processed, and then the app is appended to the response.
                    camcSdkApp.setModels(models);

                    response.addApp(camcSdkApp);
                }
            }
        } catch (ParserConfigurationException | SAXException | IOException ex) {
            if (ex.getMessage() != null) {
                CCAndroidLog.d(context, TAG, ex.getMessage());
            }

            // A flag is set instead of returning inside the catch, so that the single check below
            // sets BAD_REQUEST.
            wasParsingError = true;
        }

        if (wasParsingError) {
            response.setResponseCode(ResponseCode.BAD_REQUEST);
            return false;
        }

        return true;
    }

    /**
     * Runs the index request, then the manufacturer request, on the background thread. It returns
     * null as soon as cancellation is seen between steps; otherwise it returns the response with
     * the last code set.
     */
    @Override
    public GetCameraSDKXMLDataResponse doInBackground(Void... params) {

        GetCameraSDKXMLDataResponse response = new GetCameraSDKXMLDataResponse();

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Without an active, connected network no request is made and only NETWORK_FAILURE is
        // reported.
        if (networkInfo != null && networkInfo.isConnected()) {
            // Here "supported.xml" is concatenated before String.format runs, so the whole string
            // is the format pattern and the host name is its argument.
            String requestUrl = String.format(context.getResources().getString(R.string.api_url_camc_sdk_xml_url) + "supported.xml",
                    context.getResources().getString(R.string.api_url_host_name));

            HttpURLConnection urlConnection = null;
            InputStream in = null;
            try {
                urlConnection = openConnection(requestUrl, response);
                // A null connection means INSECURE_CONNECTION was set or the task was cancelled,
                // and the response is returned as it stands.
                if (urlConnection == null) {
                    return response;
                }
                // HttpURLConnection reports -1 when the reply is not a valid HTTP response.
                int responseCode = urlConnection.getResponseCode();

                // 200 continues the flow, 401 maps to AUTH_FAILURE and 426 to UPGRADE_REQUIRED.
                // Any other code maps to BAD_REQUEST, except -1 and 0, which leave the current
                // code unchanged.
                switch (responseCode) {
                    case 200:
                        if (isCancelled()) {
                            return null;
                        }

                        in = urlConnection.getInputStream();

                        // On false, BAD_REQUEST has already been set, and the second request is
                        // never made.
                        if (readSupportedSDKXMLStream(in, response)) {
                            // SUCCESS from the first step stays in place unless the second step
                            // sets another code.
                            response.setResponseCode(ResponseCode.SUCCESS);
                        } else {
                            return response;
                        }

                        if (isCancelled()) {
                            return null;
                        }

                        // Disconnect HTTPS connection.
                        urlConnection.disconnect();
                        // Clearing the reference keeps the finally block from disconnecting the
                        // first connection again if opening the second one throws.
                        urlConnection = null;

                        // The filename is appended after String.format runs, so only the template
                        // is the format pattern and the host name is passed as an argument. A
                        // '%' in the filename is kept as it is.
                        String manufacturerRequestUrl = String.format(context.getResources().getString(R.string.api_url_camc_sdk_xml_url),
                                context.getResources().getString(R.string.api_url_host_name)) + manufacturerFilename;

                        urlConnection = openConnection(manufacturerRequestUrl, response);
                        if (urlConnection == null) {
                            return response;
                        }

                        responseCode = urlConnection.getResponseCode();

                        switch (responseCode) {
                            case 200:
                                if (isCancelled()) {
                                    return null;
                                }

                                in = urlConnection.getInputStream();

                                // On false, the BAD_REQUEST set by the parser stays, and the flow
                                // still goes on to disconnect.
                                if (readSDKAppXMLStream(in, response)) {
                                    response.setResponseCode(ResponseCode.SUCCESS);
                                }

                                if (isCancelled()) {
                                    return null;
                                }

                                // Disconnect HTTPS connection.
                                urlConnection.disconnect();
                                break;
                            case 401:
                                response.setResponseCode(ResponseCode.AUTH_FAILURE);
                                break;
                            case 426:
                                response.setResponseCode(ResponseCode.UPGRADE_REQUIRED);
                                break;
                            // Here -1 or 0 keeps the SUCCESS set after the first step.
                            default:
                                if (responseCode != -1 && responseCode != 0) {
                                    response.setResponseCode(ResponseCode.BAD_REQUEST);
                                }
                                break;
                        }

                        break;
                    case 401:
                        response.setResponseCode(ResponseCode.AUTH_FAILURE);
                        break;
                    case 426:
                        response.setResponseCode(ResponseCode.UPGRADE_REQUIRED);
                        break;
                    default:
                        if (responseCode != -1 && responseCode != 0) {
                            response.setResponseCode(ResponseCode.BAD_REQUEST);
                        }
                        break;
                }

            } catch (Exception e) {
                CCAndroidLog.d(context, TAG, e.toString());
                response.setResponseCode(ResponseCode.FAILURE);
            } finally {
                // A failure while closing the stream overrides the code with FAILURE, even after a
                // successful parse.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        CCAndroidLog.d(context, TAG, e.toString());
                        response.setResponseCode(ResponseCode.FAILURE);
                    }
                }

                // This also closes connections left open when the method exits through a return or
                // an exception.
                if (urlConnection != null) {
                    // Disconnect HTTPS connection.
                    urlConnection.disconnect();
                }
            }
        } else {
            // Reached when there is no active network, or the active one is not connected.
            response.setResponseCode(ResponseCode.NETWORK_FAILURE);
        }
        return response;
    }

    /**
     * Runs on the main thread and passes the response to the manager only when the task was not
     * cancelled.
     */
    @Override
    public void onPostExecute(GetCameraSDKXMLDataResponse getCameraSDKXMLDataResponse) {
        if (!this.isCancelled()) {
            cameraManager.processGetCameraXMLDataResponse(getCameraSDKXMLDataResponse);
        }
    }
}
