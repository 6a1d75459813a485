/*
 * Discovery task for this camera family; the constructor hands the scanner ds to the shared UDP
 * broadcast discover task.
 */
package com.fenvotor.android.data.camera.udp.hanwhatechwin;

import com.fenvotor.android.data.camera.udp.UDPBroadcastDiscoverDataTask;
import com.fenvotor.android.data.camera.udp.UDPBroadcastScanner;

public class HTUDPBroadcastScannerDiscoverDataTask extends UDPBroadcastDiscoverDataTask {

    public HTUDPBroadcastScannerDiscoverDataTask(HTUDPBroadcastScanner outerScanner, UDPBroadcastScanner ds) {
        super(ds);
    }
}
