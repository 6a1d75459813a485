package com.fenvotor.android.model.camera.field;

/**
 * One camera type offered by the camera type picker: the type's value and its label identifier.
 */
public class CameraTypeFieldOption extends CameraFieldOption {

    public CameraTypeFieldOption(String value, String identifier) {
        super(value, identifier);
    }
}
