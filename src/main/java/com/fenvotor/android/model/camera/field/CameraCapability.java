package com.fenvotor.android.model.camera.field;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * A capability the user's account must have for an element of the camera XML to apply, written as
 * &lt;capability name="..." value="..." regex="..."/&gt;. User.isCapabilityMet decides it.
 */
public class CameraCapability {

    public String name;
    public String value;
    public String regex;

    public CameraCapability(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public CameraCapability(Element element) {
        this(CameraXML.value(element, "name"), CameraXML.value(element, "value"));
        this.regex = CameraXML.value(element, "regex");
    }

    /** The &lt;capability&gt; children of element. */
    public static List<CameraCapability> listFrom(Element element) {
        List<CameraCapability> retValue = new ArrayList<>();
        for (Element e : CameraXML.children(element, "capability")) {
            retValue.add(new CameraCapability(e));
        }
        return retValue;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getRegex() {
        return regex;
    }
}
