package com.fenvotor.android.model.camera.field;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of camera settings of the edit-camera XML: &lt;section type="..." section="..."
 * identifier="..."&gt; with &lt;field&gt;, &lt;capability&gt; and &lt;requirement&gt; children.
 * type names the screen (e.g. "camera_settings", "network", "edge_storage", "md_area"), section
 * the heading group it is listed under.
 */
public class Section {

    public String type;
    public String section;
    public String identifier;
    public List<CameraField> fields = new ArrayList<>();
    public List<CameraCapability> capabilities = new ArrayList<>();
    public List<CameraRequirement> requirements = new ArrayList<>();

    public Section(String type, String section) {
        this.type = type;
        this.section = section;
    }

    public Section(Element element) {
        this(CameraXML.value(element, "type"), CameraXML.value(element, "section"));
        this.identifier = CameraXML.value(element, "identifier");
        this.fields = CameraField.listFrom(element);
        this.capabilities = CameraCapability.listFrom(element);
        this.requirements = CameraRequirement.listFrom(element);
    }

    public String getType() {
        return type;
    }

    public String getSection() {
        return section;
    }

    public String getIdentifier() {
        return identifier;
    }

    public List<CameraField> getFields() {
        return fields;
    }

    public List<CameraCapability> getCapabilities() {
        return capabilities;
    }

    public List<CameraRequirement> getRequirements() {
        return requirements;
    }
}
