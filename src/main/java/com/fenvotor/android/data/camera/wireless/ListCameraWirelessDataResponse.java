/*
 * Holds the result of a camera wireless-network listing: a network list that parsing fills in
 * place, and a response object chosen by the caller that travels with the result. That object is
 * either set directly or built as a small pair of camera type and token.
 */
package com.fenvotor.android.data.camera.wireless;

import com.fenvotor.android.data.DataResponse;
import com.fenvotor.android.model.camera.wireless.WirelessNetworkList;

public class ListCameraWirelessDataResponse extends DataResponse {

    public WirelessNetworkList networkList = new WirelessNetworkList();
    public Object responseObject = null; // object that user can pass to return in response.


    public WirelessNetworkList getNetworkList() {
        return networkList;
    }



    public Object getResponseObject() {
        return responseObject;
    }

    public void setResponseObject(Object responseObject) {
        this.responseObject = responseObject;
    }

    /**
     * Builds the pair even when either value is null.
     */
    public void setResponseObject(String cameraType, String cameraToken) {
        this.responseObject = new GetWirelessListTokenObject(cameraType, cameraToken);
    }

    public class GetWirelessListTokenObject {

        public String cameraToken = null;
        public String cameraType = null;

        public GetWirelessListTokenObject(String cameraType, String cameraToken) {
            this.cameraToken = cameraToken;
            this.cameraType = cameraType;
        }
    }

}
