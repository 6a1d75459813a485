package com.fenvotor.android.data.camera.udp.hanwhatechwin;

import com.fenvotor.android.data.camera.udp.UDPBroadcastDiscoverDataTask;
import com.fenvotor.android.data.camera.udp.UDPBroadcastScanner;

public class HTUDPBroadcastScanner$1 extends UDPBroadcastDiscoverDataTask {

    /**
     * Discover task for this scanner; all behaviour comes from the base task given ds.
     */
    public HTUDPBroadcastScanner$1(HTUDPBroadcastScanner outerScanner, UDPBroadcastScanner ds) {
        super(ds);
    }
}
