package com.fenvotor.android.data.camera.wireless;

import com.fenvotor.android.data.DataResponse;
import com.fenvotor.android.model.camera.wireless.WirelessNetwork;

/**
 * The network a camera is set to use, as read by RetrieveCameraWirelessDataTask; null until read.
 */
public class RetrieveCameraWirelessDataResponse extends DataResponse {

    public WirelessNetwork network = null;

    public WirelessNetwork getNetwork() {
        return network;
    }

    public void setNetwork(WirelessNetwork network) {
        this.network = network;
    }
}
