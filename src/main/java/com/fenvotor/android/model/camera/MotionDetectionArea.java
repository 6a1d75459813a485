/*
 * Map of motion-detection area properties with a copy constructor. toString writes a JSON-like
 * object that quotes every value, such as {"x":"10"}, in HashMap iteration order.
 */
package com.fenvotor.android.model.camera;

import java.util.HashMap;
import java.util.Set;

public class MotionDetectionArea extends HashMap<String, Object>{

	public static final long serialVersionUID = -6370717646284690849L;

	public MotionDetectionArea(){
		super();
	}

	public MotionDetectionArea(MotionDetectionArea area){
		super(area);
	}

	@Override
	public String toString() {
		String string = "{";
		Set<String> keys = this.keySet();
		for( String key : keys){
			if(string.length() > 1) string += ",";
			string += "\"" + key + "\":\"" + this.get(key) + "\"";
		}
		return string + "}";
	}
}
