/*
 * A serializable ArrayList of WirelessNetwork that adds lookup by SSID and turns stored networks
 * into CCWirelessListEntry rows. Each row is built from a network's SSID, raw encryption text and
 * quality.
 */
package com.fenvotor.android.model.camera.wireless;

import com.fenvotor.android.adapter.wireless_settings.CCWirelessListEntry;

import java.util.ArrayList;
import java.util.List;

public class WirelessNetworkList extends ArrayList<WirelessNetwork> {

    /************************
    *                       *
    *    SERIAL VERSION     *
    *                       *
    ************************/
    public static final long serialVersionUID = 7922488763535448520L;


    /************************
    *                       *
    *       PUBLIC METHODS  *
    *                       *
    ************************/
    
    public WirelessNetwork getNetworkWithSSID(String ssid) {
    	// Linear scan that returns the first element whose SSID matches; later duplicates are
    	// never reached, and null is returned when nothing matches.
    	for (WirelessNetwork n : this) {
    		if (n.getSSID().equals(ssid)) {
    			return n;
    		}
    	}
    	return null;
    }

    public List<CCWirelessListEntry> getWirelessListEntries() {
        ArrayList<CCWirelessListEntry> entries = new ArrayList<CCWirelessListEntry>();
        for (WirelessNetwork n : this) {
            // Uses the raw encryption string rather than the enum, so networks built with the
            // three-argument constructor yield entries with null encryption text.
            entries.add(new CCWirelessListEntry(n.getSSID(), n.getEncryptTypeString(), n.getQuality() ));
        }

        return entries;
    }
        
    public CCWirelessListEntry getWirelessListEntryWithSSID(String ssid) {
        for (WirelessNetwork n : this) {
            if (n.getSSID().equals(ssid)) {
                // Builds a new entry on every call, so changes to it do not reach the stored
                // network.
                return new CCWirelessListEntry(n.getSSID(), n.getEncryptTypeString(), n.getQuality());
            }
        }
        return null;
    }
}
