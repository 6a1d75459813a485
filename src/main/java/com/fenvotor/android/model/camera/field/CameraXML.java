package com.fenvotor.android.model.camera.field;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads the elements of the camera definition XML. A value of an element is its attribute of that
 * name or, when there is none, the text of its child element of that name.
 */
final class CameraXML {

    private CameraXML() {
    }

    /** The direct child elements named tag, in document order. */
    static List<Element> children(Element element, String tag) {
        List<Element> retValue = new ArrayList<>();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && tag.equals(n.getNodeName())) {
                retValue.add((Element) n);
            }
        }
        return retValue;
    }

    static String value(Element element, String name) {
        if (element.hasAttribute(name)) {
            return element.getAttribute(name);
        }
        List<Element> nodes = children(element, name);
        return nodes.isEmpty() ? null : nodes.get(0).getTextContent().trim();
    }

    static Integer integer(Element element, String name) {
        String value = value(element, name);
        try {
            return value == null ? null : Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** "1", "true" and "yes" (any case) are true; a missing value gives defaultValue. */
    static boolean bool(Element element, String name, boolean defaultValue) {
        String value = value(element, name);
        if (value == null) {
            return defaultValue;
        }
        return "1".equals(value) || "true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value);
    }

    /**
     * The attributes of the element and the texts of its child elements that hold only text,
     * leaving out the children named in skip.
     */
    static HashMap<String, Object> values(Element element, String... skip) {
        HashMap<String, Object> retValue = new HashMap<>();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && !isSkipped(n.getNodeName(), skip) && !hasChildElements(n)) {
                retValue.put(n.getNodeName(), n.getTextContent().trim());
            }
        }
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            retValue.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
        return retValue;
    }

    private static boolean isSkipped(String name, String[] skip) {
        for (String s : skip) {
            if (s.equals(name)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasChildElements(Node node) {
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                return true;
            }
        }
        return false;
    }
}
