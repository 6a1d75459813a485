/*
 * Plain mutable holder pairing a display label with a flag saying whether that option is
 * supported.
 */
package com.fenvotor.android.obfuscation.sliders;

public class EventFilterOption
{
	public String label;

    public boolean isSupported;

	public EventFilterOption(String label, boolean isSupported) {
		this.label = label;
		this.isSupported = isSupported;
	
	}

	public String getLabel() {
		return label;
	}

	public boolean isSupported() {
		return isSupported;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setSupported(boolean isSupported) {
		this.isSupported = isSupported;
	}

}
