// Stand-in for json.org's org.json.XML (the served org.json:json jar would clash with Android's own
// org.json classes): toJSONObject turns an XML document into JSONObjects, as its callers read them.
package org.json;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class XML {

    /**
     * The root element becomes the one key of the result. An element's attributes and child elements
     * become its keys (children of the same name an array); an element with neither becomes its text,
     * and text beside them is kept under "content".
     */
    public static JSONObject toJSONObject(String string) throws JSONException {
        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(string))).getDocumentElement();
        } catch (Exception e) {
            throw new JSONException(e.getMessage());
        }
        JSONObject result = new JSONObject();
        result.put(root.getTagName(), valueOf(root));
        return result;
    }

    private static Object valueOf(Element element) throws JSONException {
        JSONObject object = new JSONObject();
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            object.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
        StringBuilder text = new StringBuilder();
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                String name = ((Element) child).getTagName();
                Object value = valueOf((Element) child);
                Object present = object.opt(name);
                if (present == null) {
                    object.put(name, value);
                } else if (present instanceof JSONArray) {
                    ((JSONArray) present).put(value);
                } else {
                    object.put(name, new JSONArray().put(present).put(value));
                }
            } else if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(child.getNodeValue());
            }
        }
        String content = text.toString().trim();
        if (object.length() == 0) {
            return content;
        }
        if (!content.isEmpty()) {
            object.put("content", content);
        }
        return object;
    }
}
