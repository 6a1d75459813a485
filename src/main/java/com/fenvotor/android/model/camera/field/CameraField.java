package com.fenvotor.android.model.camera.field;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One field of a step or section of the camera XML:
 * &lt;field name="..." type="..." identifier="..." default="..."&gt; with &lt;option&gt;,
 * &lt;capability&gt; and &lt;requirement&gt; children. Every other attribute (or text-only
 * child) is kept by name in the attribute map: value, datasource, filter, regex, wifi_regex,
 * min_length, max_length, min_value, max_value, required, popup, dialog_bg, section, hint,
 * value_text_size, input_enabled, on_value, off_value. setAttributes replaces entries of that
 * map; the key "options" holds the option list.
 */
public class CameraField implements Cloneable {

    public HashMap<String, Object> attributes = new HashMap<>();
    public List<CameraCapability> capabilities = new ArrayList<>();
    public List<CameraRequirement> requirements = new ArrayList<>();

    public CameraField() {
    }

    public CameraField(String name, String type) {
        attributes.put("name", name);
        attributes.put("type", type);
    }

    public CameraField(Element element) {
        attributes = CameraXML.values(element, "option", "capability", "requirement");
        attributes.put("options", CameraFieldOption.listFrom(element));
        capabilities = CameraCapability.listFrom(element);
        requirements = CameraRequirement.listFrom(element);
    }

    /** The &lt;field&gt; children of element. */
    public static List<CameraField> listFrom(Element element) {
        List<CameraField> retValue = new ArrayList<>();
        for (Element e : CameraXML.children(element, "field")) {
            retValue.add(new CameraField(e));
        }
        return retValue;
    }

    private String string(String key) {
        Object value = attributes.get(key);
        return value == null ? null : value.toString();
    }

    private Integer integer(String key) {
        String value = string(key);
        try {
            return value == null ? null : Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private boolean bool(String key) {
        String value = string(key);
        return "1".equals(value) || "true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value);
    }

    public String getName() {
        return string("name");
    }

    public String getType() {
        return string("type");
    }

    public String getIdentifier() {
        return string("identifier");
    }

    public String getDefaultValue() {
        return string("default");
    }

    /** The value set on the field, else its default. */
    public String getValue() {
        String value = string("value");
        return value != null ? value : getDefaultValue();
    }

    /** The value a switch stands for when on (on_value, else "on") or off (off_value, else "off"). */
    public String getValue(boolean on) {
        String value = string(on ? "on_value" : "off_value");
        return value != null ? value : (on ? "on" : "off");
    }

    @SuppressWarnings("unchecked")
    public List<CameraFieldOption> getOptions() {
        return (List<CameraFieldOption>) attributes.get("options");
    }

    public List<CameraCapability> getCapabilities() {
        return capabilities;
    }

    public List<CameraRequirement> getRequirements() {
        return requirements;
    }

    public String getDatasource() {
        return string("datasource");
    }

    public String getFilter() {
        return string("filter");
    }

    public String getRegex() {
        return string("regex");
    }

    public String getWifiRegexStr() {
        return string("wifi_regex");
    }

    /** 0 (no bound) when absent: the text field unboxes both length bounds. */
    public Integer getMinLength() {
        Integer value = integer("min_length");
        return value == null ? 0 : value;
    }

    public Integer getMaxLength() {
        Integer value = integer("max_length");
        return value == null ? 0 : value;
    }

    public Integer getMinValue() {
        return integer("min_value");
    }

    public Integer getMaxValue() {
        return integer("max_value");
    }

    public boolean isRequired() {
        return bool("required");
    }

    /** Whether the list's choices open in a dialog on the same screen. */
    public boolean isPopup() {
        return bool("popup");
    }

    public boolean isMdScheduleList() {
        return "md_schedules".equals(getType());
    }

    public boolean isMultiSelectList() {
        return "multilist".equals(getType());
    }

    public String getDialogBG() {
        return string("dialog_bg");
    }

    public String getSection() {
        return string("section");
    }

    public String getHint() {
        return string("hint");
    }

    public String getValueTextSize() {
        return string("value_text_size");
    }

    public String getInputEnabled() {
        return string("input_enabled");
    }

    public void setAttributes(HashMap<String, Object> attributes) {
        this.attributes.putAll(attributes);
    }

    public void setValue(String value) {
        attributes.put("value", value);
    }

    public void setDefaultValue(String defaultValue) {
        attributes.put("default", defaultValue);
    }

    public void setOptions(List<CameraFieldOption> options) {
        attributes.put("options", options);
    }

    public void setSection(String section) {
        attributes.put("section", section);
    }

    @Override
    public CameraField clone() {
        try {
            CameraField retValue = (CameraField) super.clone();
            retValue.attributes = new HashMap<>(attributes);
            return retValue;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
