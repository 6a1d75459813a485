/*
 * Parses a button element of the camera XML. The name and identifier come from an attribute or
 * from the text of a child element of the same name, and each action child becomes a
 * CameraButtonAction in document order. Only direct capability and requirement children are read,
 * so those nested inside an action stay with that action.
 */
package com.fenvotor.android.model.camera.field;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * A button of an add-camera step: &lt;button name="..." identifier="..."&gt; with &lt;action&gt;,
 * &lt;capability&gt; and &lt;requirement&gt; children.
 */
public class CameraButton {

    public String name;
    public String identifier;
    public List<CameraButtonAction> actions = new ArrayList<>();
    public List<CameraCapability> capabilities = new ArrayList<>();
    public List<CameraRequirement> requirements = new ArrayList<>();

    public CameraButton(Element element) {
        // Either value is null when the element has neither the attribute nor such a child.
        this.name = CameraXML.value(element, "name");
        this.identifier = CameraXML.value(element, "identifier");
        for (Element e : CameraXML.children(element, "action")) {
            actions.add(new CameraButtonAction(e));
        }
        // These replace the initial empty lists, and they stay empty when no such children exist.
        this.capabilities = CameraCapability.listFrom(element);
        this.requirements = CameraRequirement.listFrom(element);
    }

    public String getName() {
        return name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public List<CameraButtonAction> getActions() {
        return actions;
    }

    public List<CameraCapability> getCapabilities() {
        return capabilities;
    }

    public List<CameraRequirement> getRequirements() {
        return requirements;
    }
}
