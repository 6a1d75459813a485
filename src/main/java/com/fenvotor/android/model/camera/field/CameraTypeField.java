package com.fenvotor.android.model.camera.field;

import java.util.HashMap;
import java.util.List;

/**
 * The camera type picker of the first add-camera step: the list field "camera_type" whose
 * options are the loaded camera types.
 */
public class CameraTypeField extends CameraField {

    public CameraTypeField(String defaultValue, List<CameraFieldOption> options) {
        super("camera_type", "list");
        HashMap<String, Object> attributes = new HashMap<>();
        attributes.put("default", defaultValue);
        attributes.put("options", options);
        setAttributes(attributes);
    }
}
