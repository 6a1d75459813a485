package com.fenvotor.android.data.camera.xml;

import android.content.Context;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.data.CCDataTask;
import com.fenvotor.android.data.DataResponse;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.field.CameraType;
import com.fenvotor.android.model.user.User;
import com.fenvotor.android.model.user.UserModel;
import com.fenvotor.android.utilities.CCUserDefaults;
import com.fenvotor.android.utilities.CCUtils;
import com.fenvotor.android.utilities.HttpURLConnectionHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Retrieves the camera XML folder's supported.xml, then for each camera type that is meant for
 * mobile and supported by the user the type's add or edit XML file (the folder's add/ or edit/
 * followed by the entry's value). A file is fetched again only when the entry's version is newer
 * than the cached one; the cached file is then read into CameraType objects.
 * <br><br>
 * supported.xml: &lt;supported&gt;&lt;isSupported name="..._supported" alt="..." platform="mobile"
 * value="file.xml" version="1"/&gt;...&lt;/supported&gt; (attributes or child elements). A type
 * file holds one or more &lt;camera_type&gt; elements.
 */
public abstract class GetCameraXMLDataTask extends CCDataTask<GetCameraXMLDataResponse> {

    public UserModel userModel = null;

    public GetCameraXMLDataTask(UserModel userModel) {
        super(Integer.valueOf(0));
        this.userModel = userModel;
    }

    /**
     * The sub folder of the type files, "add" or "edit".
     */
    public abstract String getXMLFolder();

    @Override
    public GetCameraXMLDataResponse createDataResponse() {
        return new GetCameraXMLDataResponse();
    }

    @Override
    public String getRequestMethod() {
        return "GET";
    }

    @Override
    public String getRequestUrl() {
        return getFolderUrl() + "supported.xml";
    }

    public String getFolderUrl() {
        return String.format(getStringResource(R.string.api_url_camera_xml_url), getStringResource(R.string.api_url_host_name));
    }

    /**
     * A supported.xml that cannot be read, or a type file that cannot be fetched or read, turns
     * SUCCESS into REFRESH_FAILURE.
     */
    @Override
    public ResponseCode parseResponseCode(HttpURLConnection urlConnection) throws IOException, JSONException {
        ResponseCode result = super.parseResponseCode(urlConnection);
        if (result != ResponseCode.SUCCESS) {
            return result;
        }
        try {
            Document supported = parse(urlConnection.getInputStream());
            NodeList entries = supported.getElementsByTagName("isSupported");
            User user = userModel.getUser();
            for (int i = 0; i < entries.getLength(); i++) {
                if (isCancelled()) {
                    return null;
                }
                Element entry = (Element) entries.item(i);
                String platform = value(entry, "platform");
                String name = value(entry, "name");
                String alt = value(entry, "alt");
                if ((platform == null || "mobile".equals(platform)) && (user.isSupported(name) || user.isSupported(alt))) {
                    readCameraTypes(name, value(entry, "value"), Integer.parseInt(value(entry, "version")));
                }
            }
        } catch (Exception e) {
            CCAndroidLog.d(Model.getInstance().getContext(), getLogTag(), e.toString());
            result = ResponseCode.REFRESH_FAILURE;
        }
        return result;
    }

    /**
     * Reads the camera types of one type file into the response, after fetching the file when its
     * version is newer than the cached one.
     */
    private void readCameraTypes(String name, String fileName, int version) throws Exception {
        Context context = Model.getInstance().getContext();
        String preferences = context.getString(R.string.shared_preference_key);
        String versionKey = name + "_camera_" + getXMLFolder() + "_version";
        File file = new File(context.getFilesDir(), "camera_" + getXMLFolder() + "_" + fileName);

        Integer cachedVersion = (Integer) CCUserDefaults.INSTANCE.getObjectForKey(preferences, versionKey, Integer.valueOf(0));
        if (CCUtils.INSTANCE.IS_DEBUG() || version > cachedVersion) {
            HttpURLConnectionHolder holder = new HttpURLConnectionHolder();
            DataResponse fileResponse = new DataResponse();
            InputStream in = null;
            FileOutputStream out = null;
            try {
                in = CCUtils.INSTANCE.xmlDataWithURL(context, getFolderUrl() + getXMLFolder() + "/" + fileName, fileResponse, holder);
                if (in == null) {
                    throw new IOException("Cannot read " + fileName + ": " + fileResponse.getResponseCode());
                }
                out = new FileOutputStream(file);
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
                if (holder.getConn() != null) {
                    holder.getConn().disconnect();
                }
            }
            CCUserDefaults.INSTANCE.setObjectForKey(preferences, versionKey, Integer.valueOf(version));
        }

        FileInputStream fileIn = new FileInputStream(file);
        try {
            NodeList types = parse(fileIn).getElementsByTagName("camera_type");
            for (int i = 0; i < types.getLength(); i++) {
                response.getCameraTypes().add(new CameraType((Element) types.item(i)));
            }
        } finally {
            fileIn.close();
        }
    }

    private static Document parse(InputStream in) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
    }

    /**
     * The attribute so named or, when there is none, the text of the child element so named.
     */
    private static String value(Element element, String name) {
        if (element.hasAttribute(name)) {
            return element.getAttribute(name);
        }
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName())) {
                return n.getTextContent().trim();
            }
        }
        return null;
    }
}
