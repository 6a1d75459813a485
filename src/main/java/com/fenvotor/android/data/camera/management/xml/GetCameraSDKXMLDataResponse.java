/*
 * Collects CamcSdkApp entries in the order they are added and hands back that same list.
 */
package com.fenvotor.android.data.camera.management.xml;

import com.fenvotor.android.data.DataResponse;
import com.fenvotor.android.model.camera.sdk.CamcSdkApp;

import java.util.ArrayList;

public class GetCameraSDKXMLDataResponse extends DataResponse {

    public ArrayList<CamcSdkApp> apps = new ArrayList<CamcSdkApp>();

    public void addApp( CamcSdkApp app ) {
        apps.add( app );
    }

    /**
     * Returns the live list, not a copy, so callers' changes show up here.
     */
    public ArrayList<CamcSdkApp> getAllApps() {
        return apps;
    }

}
