/*
 * Background task that downloads two XML documents to build the list of upgrade families for one
 * manufacturer and camera type. fetchXMLInformation checks connectivity, downloads supported.xml
 * and picks the file name listed for the matching manufacturer, then downloads that file and
 * parses its family elements into SDK families, each with firmware subfamilies. One response
 * object is passed through every step, and each step may overwrite its response code, so the last
 * code set decides the outcome. When not cancelled, onPostExecute hands the result to a weakly
 * held listener as either success or failure.
 */
package com.fenvotor.android.Managers.Camera.upgrade_center_manager.operator;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.data.DataResponse;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.utilities.CCUtils;
import com.fenvotor.android.utilities.HttpURLConnectionHolder;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.FilenameUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Each instance is an AsyncTask and so can be executed once; its result is the inner response, or
 * null when cancellation is noticed between the two downloads.
 */
public class UpgradeCenterOperation_XMLInformation extends AsyncTask<Void, Void, UpgradeCenterOperation_XMLInformation.GetUpgradeCenterXMLInformationResponse> {
    public String manufacturer;
    public String cameraType;
    /**
     * Held weakly so the task does not keep the listener alive; if it has been collected,
     * callbacks are silently skipped.
     */
    public WeakReference<UpgradeCenterOperation_XMLInformation_Listener> listener;
    /**
     * The start callback is made at the top of fetchXMLInformation, which runs on the worker
     * thread when the task is executed, while success and failure come from onPostExecute on the
     * main thread.
     */
    public interface UpgradeCenterOperation_XMLInformation_Listener {
        void onXMLInformationStart(UpgradeCenterOperation_XMLInformation task);
        void onXMLInformationSuccess(UpgradeCenterOperation_XMLInformation task,
                                     ArrayList<UpgradeCenterFile.UpgradeCenterSDKFamily> families);
        void onXMLInformationFailure(UpgradeCenterOperation_XMLInformation task);
    }
    /**
     * families starts empty and is filled only by readXMLStream, so it stays empty on any failure
     * before the second document is parsed.
     */
    public class GetUpgradeCenterXMLInformationResponse extends DataResponse {
        public ArrayList<UpgradeCenterFile.UpgradeCenterSDKFamily> families;
        public GetUpgradeCenterXMLInformationResponse() {
            this.families = new ArrayList<>();
        }
    }

    public UpgradeCenterOperation_XMLInformation(String manufacturer, String cameraType, UpgradeCenterOperation_XMLInformation_Listener listener){
        this.manufacturer = manufacturer;
        this.cameraType = cameraType;
        this.listener = new WeakReference<>(listener);
    }

    // Private Messages
    @Override
    public void onPostExecute(UpgradeCenterOperation_XMLInformation.GetUpgradeCenterXMLInformationResponse response) {
        // A cancelled task delivers neither success nor failure to the listener.
        if ( !this.isCancelled() ) {
            processGetCameraXMLDataResponse(response);
        }
    }

    /**
     * Only SUCCESS reaches onXMLInformationSuccess; NETWORK_FAILURE, BAD_REQUEST, FAILURE or any
     * other code all become onXMLInformationFailure.
     */
    private void processGetCameraXMLDataResponse(GetUpgradeCenterXMLInformationResponse response) {
        UpgradeCenterOperation_XMLInformation_Listener callbackListener = this.listener.get();
        if ( callbackListener == null ) {
            return;
        }
        ResponseCode responseCode = response.getResponseCode();
        if ( responseCode == ResponseCode.SUCCESS ) {
            ArrayList<UpgradeCenterFile.UpgradeCenterSDKFamily> families = response.families;
            callbackListener.onXMLInformationSuccess(this, families);
        } else {
            callbackListener.onXMLInformationFailure(this);
        }
    }

    public static final String TAG = "GetCameraSDKXMLDataTask";

    /**
     * Appends each qualifying family to response.families and returns true once the whole document
     * is walked, even if none qualify; a parse or read error sets BAD_REQUEST and returns false.
     */
    private boolean readXMLStream(InputStream xmlStream, GetUpgradeCenterXMLInformationResponse response) {
        boolean rc = false;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            // Do not resolve external entities from downloaded XML
            try {
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // Parser does not support these features
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(xmlStream);
            doc.normalize();
            // Matches family elements at any depth, in document order.
            NodeList familyElements = doc.getElementsByTagName("family");
            for (int i = 0; i < familyElements.getLength(); i++) {
                Node familyNode = familyElements.item(i);
                if (familyNode.getNodeType() == Node.ELEMENT_NODE) {
                    NodeList children = familyNode.getChildNodes();
                    // Reset for each family; a repeated child element overwrites the earlier
                    // value, and enabled stays true when md_enabled is absent.
                    String key = null, version = null, url = null;
                    NodeList subfamilies = null;
                    boolean enabled = true;
                    for (int j = 0; j < children.getLength(); j++) {
                        Node childNode = children.item(j);
                        if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                            String valueKey = childNode.getNodeName();
                            switch (valueKey) {
                                case "key":
                                    // Node <key>
                                    key = childNode.getTextContent();
                                    break;
                                case "version":
                                    // Node <version>
                                    version = childNode.getTextContent();
                                    break;
                                case "url":
                                    // Node <url>
                                    url = childNode.getTextContent();
                                    break;
                                case "subfamilies":
                                    // Keeps the whole child list, including whitespace text nodes;
                                    // createSubFamilyFromNode returns null for those, so they are
                                    // dropped.
                                    subfamilies = childNode.getChildNodes();
                                    break;
                                case "md_enabled":
                                    enabled = CCUtils.INSTANCE.apiStringToBoolean(childNode.getTextContent());
                                    break;
                            }
                        }
                    }

                    // Takes the last path segment, e.g. a url ending in dir/fw.bin gives fw.bin; a
                    // missing url gives null.
                    String filename = FilenameUtils.getName(url);

                    // A family is built when at least one of the four children is present, but it
                    // is kept only if it ends up with a valid subfamily.
                    if (key != null || version != null || url != null || subfamilies != null) {
                        ArrayList<UpgradeCenterFile.UpgradeCenterFirmwareFamily> subfamilyArray = new ArrayList<>();
                        // The family object is created before its subfamilies so each subfamily
                        // can be given it as its parent.
                        UpgradeCenterFile.UpgradeCenterSDKFamily family = new UpgradeCenterFile.UpgradeCenterSDKFamily(key, version, url, subfamilyArray, this.cameraType, filename, enabled);
                        if (subfamilies != null) {
                            for (int k = 0; k < subfamilies.getLength(); k++) {
                                UpgradeCenterFile.UpgradeCenterFirmwareFamily subfamily = createSubFamilyFromNode(family, subfamilies.item(k));
                                if (subfamily != null) {
                                    subfamilyArray.add(subfamily);
                                }
                            }
                        }
                        // For example, a family whose two subfamilies both lack a version yields
                        // an empty list and is not added.
                        if (subfamilyArray.size() > 0) {
                            response.families.add(family);
                        }
                    }
                }
            }
            // Reached even when no family was added, so an empty list can still end in SUCCESS.
            rc = true;
        } catch (ParserConfigurationException | SAXException | IOException e) {
            if (e.getMessage() != null) {
                CCAndroidLog.d(Model.getInstance().getContext(), "GetCameraSDKXMLDataTask", e.getMessage());
            }
            // Because false is returned here, the caller does not replace this code with SUCCESS.
            response.setResponseCode(ResponseCode.BAD_REQUEST);
        }
        return rc;
    }

    /**
     * Returns null for a non-element node, when key, version or url is missing, when no name is
     * found, or when the XPath lookup fails.
     */
    private UpgradeCenterFile.UpgradeCenterFirmwareFamily createSubFamilyFromNode(UpgradeCenterFile.UpgradeCenterSDKFamily parentFamily, Node subfamilyNode) {
        UpgradeCenterFile.UpgradeCenterFirmwareFamily family = null;

        try {
            if (subfamilyNode.getNodeType() == Node.ELEMENT_NODE) {
                String key = null, version = null, url = null;
                boolean enabled = true;
                Element subfamilyElement = (Element) subfamilyNode;
                ArrayList<String> names = new ArrayList<>();
                // A fresh XPath is made for each subfamily node.
                XPath xPath = XPathFactory.newInstance().newXPath();
                NodeList children = subfamilyElement.getChildNodes();

                if ( children.getLength() >= 1 ) {
                    for (int j = 0; j < children.getLength(); j++) {
                        Node childNode = children.item(j);
                        if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                            String valueKey = childNode.getNodeName();
                            switch (valueKey) {
                                case "key":
                                    // Node <key>
                                    key = childNode.getTextContent();
                                    break;
                                case "version":
                                    // Node <version>
                                    version = childNode.getTextContent();
                                    break;
                                case "url":
                                    // Node <url>
                                    url = childNode.getTextContent();
                                    break;
                                case "md_enabled":
                                    enabled = CCUtils.INSTANCE.apiStringToBoolean(childNode.getTextContent());
                                    break;
                            }
                        }
                    }
                }

                String filename = FilenameUtils.getName(url);

                // Get names of the family
                NodeList nameNodes = (NodeList) xPath.evaluate("names/name", subfamilyElement, XPathConstants.NODESET);
                // The path is evaluated relative to the subfamily element, so only name elements
                // inside its direct names children are collected, in document order.
                for (int j = 0; j < nameNodes.getLength(); j++) {
                    String name = nameNodes.item(j).getTextContent();
                    names.add(name);
                }

                // All three values and at least one name are required; e.g. a subfamily with key,
                // url and two names but no version returns null and is skipped.
                if (key != null && version != null && url != null && names.size() > 0) {
                    family = new UpgradeCenterFile.UpgradeCenterFirmwareFamily(parentFamily, key, version, url, names, this.cameraType, filename, enabled);
                }
            }
        } catch (XPathExpressionException e) {
            if ( e.getMessage() != null ) {
                CCAndroidLog.d(Model.getInstance().getContext(), TAG, e.getMessage());
            }
        }

        return family;
    }

    /**
     * Returns the file text of the first manufacturer element whose first name descendant equals
     * this.manufacturer, or null if none matches or parsing fails.
     */
    private String getXMLFileName(InputStream xmlStream, GetUpgradeCenterXMLInformationResponse response) {
        String fileName = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            // Do not resolve external entities from downloaded XML
            try {
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // Parser does not support these features
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(xmlStream);
            doc.normalize();
            NodeList familyElements = doc.getElementsByTagName("manufacturer");
            for (int i = 0; i < familyElements.getLength(); i++) {
                Node manufacturerNode = familyElements.item(i);
                if (manufacturerNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element manufacturerElement = (Element) manufacturerNode;
                    NodeList nameElements = manufacturerElement.getElementsByTagName("name");
                    NodeList fileElements = manufacturerElement.getElementsByTagName("file");
                    // Both lookups search all descendants, and an entry missing either name or
                    // file is passed over.
                    if (nameElements.getLength() >= 1 && fileElements.getLength() >= 1) {
                        String name = nameElements.item(0).getTextContent();
                        // Plain String.equals, so the match is exact and case-sensitive.
                        if (this.manufacturer.equals(name)) {
                            fileName = fileElements.item(0).getTextContent();
                            break;
                        }
                    }
                }
            }
        } catch (ParserConfigurationException | SAXException | IOException e) {
            if (e.getMessage() != null) {
                CCAndroidLog.d(Model.getInstance().getContext(), "GetCameraSDKXMLDataTask", e.getMessage());
            }
        }

        // Overwrites whatever code the download step left, so a found name always means SUCCESS at
        // this point.
        response.setResponseCode(fileName == null ? ResponseCode.BAD_REQUEST : ResponseCode.SUCCESS);

        return fileName;
    }

    /**
     * Public so it can also be called directly; on a worker thread via doInBackground it must
     * finish before onPostExecute sees the response.
     */
    public GetUpgradeCenterXMLInformationResponse fetchXMLInformation() {

        UpgradeCenterOperation_XMLInformation_Listener callbackListener = this.listener.get();
        if ( callbackListener != null ) {
            callbackListener.onXMLInformationStart(this);
        }

        GetUpgradeCenterXMLInformationResponse response = new GetUpgradeCenterXMLInformationResponse();
        String urlString;
        String fileName = null;
        InputStream is = null;

        // check if NetworkInfo is reachable
        ConnectivityManager cm = (ConnectivityManager) Model.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // With no connected network the method returns NETWORK_FAILURE before any request,
        // connection holder or stream exists.
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            response.setResponseCode(ResponseCode.NETWORK_FAILURE);
            return response;
        }
        // xmlDataWithURL is given this holder; any connection left in it is disconnected after the
        // first download and again in finally.
        HttpURLConnectionHolder urlConnectionHolder = new HttpURLConnectionHolder();

        try {

            // First, get XML file name for manufacturer
            urlString = String.format(Model.getInstance().getContext().getResources().getString(R.string.api_url_camc_sdk_xml_url) + "supported.xml", Model.getInstance().getContext().getResources().getString(R.string.api_url_host_name));
            is = CCUtils.INSTANCE.xmlDataWithURL(Model.getInstance().getContext(), urlString, response, urlConnectionHolder);
            // The first URL is the base URL string resource plus supported.xml, passed to
            // String.format with the host-name resource as its argument; a null file name skips
            // the second step and keeps BAD_REQUEST.
            fileName = getXMLFileName(is, response);

            // Second, get XML File for manufacturer
            if (fileName != null) {
                // A null return here still runs finally, so the stream and connection are
                // released.
                if (isCancelled()) {
                    return null;
                }

                // Disconnect from first URL
                if (urlConnectionHolder.getConn() != null) {
                    // Clearing the holder before the second download lets finally disconnect only
                    // the connection still open at that point.
                    urlConnectionHolder.getConn().disconnect();
                    urlConnectionHolder.setConn(null);
                }

                // Get file from URL
                urlString = String.format(Model.getInstance().getContext().getResources().getString(R.string.api_url_camc_sdk_xml_url) + fileName, Model.getInstance().getContext().getResources().getString(R.string.api_url_host_name));
                is = CCUtils.INSTANCE.xmlDataWithURL(Model.getInstance().getContext(), urlString, response, urlConnectionHolder);
                // The second URL is built the same way with the manufacturer's file name in place
                // of supported.xml; SUCCESS is set only when readXMLStream completes.
                if (readXMLStream(is, response)) {
                    response.setResponseCode(ResponseCode.SUCCESS);
                }

                // Checked after parsing too, so a cancellation during the second download discards
                // the parsed families.
                if (isCancelled()) {
                    return null;
                }
            }

        } catch (Exception e) {
            // Any other exception in either download or parse ends as FAILURE.
            CCAndroidLog.d(Model.getInstance().getContext(), "GetCameraSDKXMLDataTask", e.toString());
            response.setResponseCode(ResponseCode.FAILURE);
        } finally {
            if (is != null) {
                try {
                    is.close();// Makes sure that the InputStream is closed after the app is finished using it.
                } catch (IOException e) {
                    CCAndroidLog.d(Model.getInstance().getContext(), "GetCameraSDKXMLDataTask", e.toString());
                    // A failure to close the stream turns an otherwise successful response into
                    // FAILURE.
                    response.setResponseCode(ResponseCode.FAILURE);
                }
            }

            // Runs on every exit after the holder was created, including both early null returns.
            if (urlConnectionHolder.getConn() != null) {
                urlConnectionHolder.getConn().disconnect();
                urlConnectionHolder.setConn(null);
            }
        }

        // The response code is whatever the last step set: SUCCESS, BAD_REQUEST or FAILURE.
        return response;
    }

    // Overrides
    @Override
    public UpgradeCenterOperation_XMLInformation.GetUpgradeCenterXMLInformationResponse doInBackground(Void... params) {
        // Runs on the AsyncTask worker thread; its result goes to onPostExecute unless the task
        // was cancelled.
        return this.fetchXMLInformation();
    }
}
