package com.fenvotor.android.model.camera.field;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * One camera type of the camera XML: &lt;camera_type name="HANWHATECHWIN" value="..."
 * identifier="..."&gt; with the &lt;step&gt; children of the add-camera XML and the
 * &lt;section&gt; children of the edit-camera XML. name and value are the type's key (the camera's
 * camera_type); either stands for the other when missing. identifier is its label.
 */
public class CameraType {

    public String name;
    public String value;
    public String identifier;
    public List<Step> steps = new ArrayList<>();
    public List<Section> sections = new ArrayList<>();

    public CameraType(Element element) {
        this.name = CameraXML.value(element, "name");
        this.value = CameraXML.value(element, "value");
        if (this.name == null) {
            this.name = this.value;
        }
        if (this.value == null) {
            this.value = this.name;
        }
        this.identifier = CameraXML.value(element, "identifier");
        for (Element e : CameraXML.children(element, "step")) {
            steps.add(new Step(e));
        }
        for (Element e : CameraXML.children(element, "section")) {
            sections.add(new Section(e));
        }
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getIdentifier() {
        return identifier;
    }

    /** The shown step numbered stepIndex, or null. */
    public Step getStep(int stepIndex, boolean overrideVisibility) {
        for (Step s : steps) {
            if (s.getValue() != null && s.getValue() == stepIndex && s.isVisible(overrideVisibility)) {
                return s;
            }
        }
        return null;
    }

    /** The shown step with the lowest number above stepIndex, or null. */
    public Step getNextStep(int stepIndex, boolean overrideVisibility) {
        Step retValue = null;
        for (Step s : steps) {
            if (s.getValue() != null && s.getValue() > stepIndex && s.isVisible(overrideVisibility)
                    && (retValue == null || s.getValue() < retValue.getValue())) {
                retValue = s;
            }
        }
        return retValue;
    }

    public List<Section> getSections() {
        return sections;
    }

    public ArrayList<Section> getSectionsForType(String sectionType) {
        ArrayList<Section> retValue = new ArrayList<>();
        for (Section s : sections) {
            if (sectionType.equals(s.getType())) {
                retValue.add(s);
            }
        }
        return retValue;
    }

    /** The value (else default) of the first field so named in the steps or sections, or null. */
    public String getValueForFieldName(String fieldName) {
        List<CameraField> fields = new ArrayList<>();
        for (Step s : steps) {
            fields.addAll(s.getFields());
            fields.addAll(s.getPostButtonFields());
        }
        for (Section s : sections) {
            fields.addAll(s.getFields());
        }
        for (CameraField f : fields) {
            if (fieldName.equals(f.getName())) {
                return f.getValue();
            }
        }
        return null;
    }
}
