// Stand-in for the beacon SDK (com.pci.beacon.PCI); not the real SDK.
// Nothing is broadcast: beaconPlay() records what it was asked to advertise so a test can read it.
package com.pci.beacon;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.content.Context;

public class PCI {
    /** Ids passed to beaconPlay, in call order (all instances). */
    public static final List<String> playedIds = new CopyOnWriteArrayList<String>();
    /** Second argument of each beaconPlay call, parallel to playedIds. */
    public static final List<String> playedCodes = new CopyOnWriteArrayList<String>();
    private PCI() {
    }

    /** Returns null for a null context (nothing to advertise from). */
    public static PCI with(Context context) {
        if (context == null) {
            return null;
        }
        return new PCI();
    }

    public void beaconPlay(String id, String code) {
        playedIds.add(id);
        playedCodes.add(code);
    }

    /** Stand-in only, for tests: clear the records. */
    public static void reset() {
        playedIds.clear();
        playedCodes.clear();
    }
}
