package com.fenvotor.android.model.camera.field;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A condition on a value entered earlier (a key of the output mapper), written as
 * &lt;requirement name="..." value="..."/&gt; or &lt;requirement name="..." regex="..."/&gt;.
 * value is a comma separated list of accepted values; a leading "!" turns it into a list of
 * refused values. A missing current value counts as "".
 */
public class CameraRequirement {

    public String name;
    public String value;
    public String regex;

    public CameraRequirement(Element element) {
        this.name = CameraXML.value(element, "name");
        this.value = CameraXML.value(element, "value");
        this.regex = CameraXML.value(element, "regex");
    }

    /** The &lt;requirement&gt; children of element. */
    public static List<CameraRequirement> listFrom(Element element) {
        List<CameraRequirement> retValue = new ArrayList<>();
        for (Element e : CameraXML.children(element, "requirement")) {
            retValue.add(new CameraRequirement(e));
        }
        return retValue;
    }

    public String getName() {
        return name;
    }

    public boolean isRequirementMet(String currentValue) {
        String current = currentValue == null ? "" : currentValue;

        if (regex != null && regex.length() > 0 && !Pattern.compile(regex).matcher(current).find()) {
            return false;
        }
        if (value == null) {
            return true;
        }

        boolean negate = value.startsWith("!");
        List<String> values = Arrays.asList((negate ? value.substring(1) : value).split(",", -1));
        return values.contains(current) != negate;
    }
}
