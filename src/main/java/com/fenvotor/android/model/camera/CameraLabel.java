/*
 * String-keyed map describing a camera label. Its id and name are stored as map entries under "id"
 * and "name", while the selected flag is a plain field kept outside the map.
 */
package com.fenvotor.android.model.camera;

import java.util.HashMap;

public class CameraLabel extends HashMap<String, Object> {

	public CameraLabel() {
		super();
	}

	public CameraLabel(String id, String name) {
		super();
		this.setLabelName(id);
		this.setLabelId(name);
	}

	public static final long serialVersionUID = 1L;
	public boolean selected;

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getLabelId() {
		return (String) this.get("id");
	}

	public String getLabelName() {
		return (String) this.get("name");
	}

	public void setLabelId(String id) {
		this.put("id", id);
	}

	public void setLabelName(String name) {
		this.put("name", name);
	}

}
