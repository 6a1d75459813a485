/*
 * Carries the result of a logo download: the requested URL and the decoded bitmap, next to the
 * response code inherited from DataResponse.
 */
package com.fenvotor.android.model.reseller;

import android.graphics.Bitmap;

import com.fenvotor.android.data.DataResponse;

public class GetLogoFromUrlDataResponse extends DataResponse {


	public String logoUrl = null;

	public Bitmap logoBitmap = null;

	public GetLogoFromUrlDataResponse(String url, Bitmap bitmap){
		logoUrl = url;
		logoBitmap = bitmap;
	}
	
	public String getLogoUrl(){
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public Bitmap getLogoBitmap(){
		return logoBitmap;
	}

	public void setLogoBitmap(Bitmap logoBitmap) {
		this.logoBitmap = logoBitmap;
	}
	
}
