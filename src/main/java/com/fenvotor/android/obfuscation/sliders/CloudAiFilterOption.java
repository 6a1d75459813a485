package com.fenvotor.android.obfuscation.sliders;

/**
 * Plain holder for one cloud AI (or hardware) event type: its label, the colour it is drawn in
 * (a colour string such as "#FF0000") and how many events of it were found.
 */
public class CloudAiFilterOption
{
	public String label;

	public String color;

	public int eventCount;

	public CloudAiFilterOption(String label, String color) {
		this.label = label;
		this.color = color;
	}

	public String getLabel() {
		return label;
	}

	public String getColor() {
		return color;
	}

	public int getEventCount() {
		return eventCount;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setEventCount(int eventCount) {
		this.eventCount = eventCount;
	}

}
