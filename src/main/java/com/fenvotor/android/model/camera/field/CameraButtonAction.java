/*
 * Parses one action element. Its type comes from the type attribute, or else from the text of a
 * type child, and its own capability and requirement children are collected in document order.
 */
package com.fenvotor.android.model.camera.field;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * An action a button requests ("skip", "test", "connected", "add", "setPassword", ...), written as
 * &lt;action type="..."&gt; with &lt;capability&gt;/&lt;requirement&gt; children.
 */
public class CameraButtonAction {

    public String type;
    public List<CameraCapability> capabilities = new ArrayList<>();
    public List<CameraRequirement> requirements = new ArrayList<>();

    public CameraButtonAction(Element element) {
        // The type is null when neither form is present, so compare it with "x".equals(type).
        this.type = CameraXML.value(element, "type");
        this.capabilities = CameraCapability.listFrom(element);
        this.requirements = CameraRequirement.listFrom(element);
    }

    public String getType() {
        return type;
    }

    public List<CameraCapability> getCapabilities() {
        return capabilities;
    }

    public List<CameraRequirement> getRequirements() {
        return requirements;
    }
}
