package com.fenvotor.android.data.camera.management;

import com.fenvotor.android.data.DataResponse;

/**
 * The result of a download: the bytes read, or null when nothing was downloaded.
 */
public class CameraManagerDownloadResponse extends DataResponse {

	public byte[] data = null;

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
