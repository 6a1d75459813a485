/*
 * Camera list that can sort itself by camera name ignoring case, which differs from Camera's own
 * ordering by settings hash.
 */
package com.fenvotor.android.model.camera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CameraList extends ArrayList<Camera> {

	public static final long serialVersionUID = 7922488763535448517L;

	public void sortCameras() {
		Collections.sort(this, new Comparator<Camera>() {
			@Override
			public int compare(Camera lhs, Camera rhs) {
				return lhs.name().compareToIgnoreCase(rhs.name());
			}
		});
	}

}
