package com.fenvotor.android.model.camera.field;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * One step of the add-camera wizard: &lt;step value="1" type="..." identifier="..."
 * platform="mobile" allow_previous="true" optional="false"&gt; with &lt;field&gt;,
 * &lt;button&gt;, &lt;capability&gt; and &lt;requirement&gt; children. Fields written after the
 * first button are the step's post-button fields. A step whose platform does not name "mobile"
 * is not shown here; an optional step is left out when the caller overrides visibility.
 */
public class Step {

    public Integer value;
    public String type;
    public String identifier;
    public String platform;
    public boolean allowPrevious = true;
    public boolean optional = false;
    public List<CameraField> fields = new ArrayList<>();
    public List<CameraField> postButtonFields = new ArrayList<>();
    public List<CameraButton> buttons = new ArrayList<>();
    public List<CameraCapability> capabilities = new ArrayList<>();
    public List<CameraRequirement> requirements = new ArrayList<>();

    public Step(Element element) {
        this.value = CameraXML.integer(element, "value");
        this.type = CameraXML.value(element, "type");
        this.identifier = CameraXML.value(element, "identifier");
        this.platform = CameraXML.value(element, "platform");
        this.allowPrevious = CameraXML.bool(element, "allow_previous", true);
        this.optional = CameraXML.bool(element, "optional", false);
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            if ("button".equals(n.getNodeName())) {
                buttons.add(new CameraButton((Element) n));
            } else if ("field".equals(n.getNodeName())) {
                (buttons.isEmpty() ? fields : postButtonFields).add(new CameraField((Element) n));
            }
        }
        this.capabilities = CameraCapability.listFrom(element);
        this.requirements = CameraRequirement.listFrom(element);
    }

    public Integer getValue() {
        return value;
    }

    public String getType() {
        return type;
    }

    public String getIdentifier() {
        return identifier;
    }

    public boolean isMobilePlatform() {
        return platform == null || platform.contains("mobile");
    }

    public boolean doesAllowPrevious() {
        return allowPrevious;
    }

    /** Whether the step is shown; an optional step is hidden when visibility is overridden. */
    public boolean isVisible(boolean overrideVisibility) {
        return !(overrideVisibility && optional);
    }

    public List<CameraField> getFields() {
        return fields;
    }

    public List<CameraField> getPostButtonFields() {
        return postButtonFields;
    }

    public List<CameraButton> getButtons() {
        return buttons;
    }

    public List<CameraCapability> getCapabilities() {
        return capabilities;
    }

    public List<CameraRequirement> getRequirements() {
        return requirements;
    }
}
