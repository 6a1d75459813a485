/*
 * An option is built either from a value and an identifier, as the camera type picker does, or
 * from an option element. listFrom turns each direct option child into one, in document order. The
 * element form fills in a missing value, reads disabled as raw text and alt as a flag, collects
 * data pairs into a map, and adds its own capability and requirement lists. enabled is never read
 * from XML: it starts true, and only setEnabled changes it.
 */
package com.fenvotor.android.model.camera.field;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One choice of a list, switch or discrete slider field:
 * &lt;option value="..." identifier="..." disabled="..." alt="true"&gt; with &lt;data name="..."
 * value="..."/&gt; children (values put into the output when the option is chosen) and
 * &lt;capability&gt;/&lt;requirement&gt; children.
 */
public class CameraFieldOption {

    public String value;
    public String identifier;
    public String disabled;
    public boolean alt = false;
    public boolean enabled = true;
    public HashMap<String, Object> dataMap = null;
    public List<CameraCapability> capabilities = new ArrayList<>();
    public List<CameraRequirement> requirements = new ArrayList<>();

    public CameraFieldOption(String value, String identifier) {
        this.value = value;
        this.identifier = identifier;
    }

    public CameraFieldOption(Element element) {
        this(CameraXML.value(element, "value"), CameraXML.value(element, "identifier"));
        // A missing value becomes "", so options parsed from XML never return a null value. For
        // example, an option with only an identifier has the value "".
        if (this.value == null) {
            this.value = "";
        }
        // disabled is kept as the raw string, or null, and is not parsed into a boolean.
        this.disabled = CameraXML.value(element, "disabled");
        // alt is true only for "1", "true" or "yes" in any case, and false when absent.
        this.alt = CameraXML.bool(element, "alt", false);
        for (Element data : CameraXML.children(element, "data")) {
            // The map is created only on the first data child, so getDataMap returns null for an
            // option with no data. If two data children share a name, the later value wins.
            if (dataMap == null) {
                dataMap = new HashMap<>();
            }
            dataMap.put(CameraXML.value(data, "name"), CameraXML.value(data, "value"));
        }
        this.capabilities = CameraCapability.listFrom(element);
        this.requirements = CameraRequirement.listFrom(element);
    }

    /** The &lt;option&gt; children of element. */
    public static List<CameraFieldOption> listFrom(Element element) {
        List<CameraFieldOption> retValue = new ArrayList<>();
        for (Element e : CameraXML.children(element, "option")) {
            retValue.add(new CameraFieldOption(e));
        }
        return retValue;
    }

    public String getValue() {
        return value;
    }

    public String getIdentifier() {
        return identifier;
    }

    public HashMap<String, Object> getDataMap() {
        return dataMap;
    }

    public List<CameraCapability> getCapabilities() {
        return capabilities;
    }

    public List<CameraRequirement> getRequirements() {
        return requirements;
    }

    public String getDisabled() {
        return disabled;
    }

    public boolean isAlt() {
        return alt;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
