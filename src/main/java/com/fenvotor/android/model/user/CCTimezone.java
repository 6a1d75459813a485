package com.fenvotor.android.model.user;

import java.util.HashMap;

/**
 * A timezone of the timezone list: its label (name), the value the account stores, and how each
 * camera maker names it (the entries of its map element, keyed by maker).
 */
public class CCTimezone {

    public String name;
    public String value;
    public HashMap<String, String> manufacturerValues = new HashMap<>();

    public void setManufacturerValue(String manufacturer, String value) {
        manufacturerValues.put(manufacturer, value);
    }

    public String getValueForManufacturer(String manufacturer) {
        return manufacturerValues.get(manufacturer);
    }
}
