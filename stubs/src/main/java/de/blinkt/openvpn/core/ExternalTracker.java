// Stand-in for the OpenVPN engine (no native openvpn, no tun device): see README.
package de.blinkt.openvpn.core;

import android.content.Intent;

/**
 * Stands in for the engine's usage tracker: the event goes out as a broadcast.
 */
public class ExternalTracker {
    public static final String ACTION_TRACK = "de.blinkt.openvpn.TRACK";

    public static Intent trackingIntent(String category, String action, String label) {
        return new Intent(ACTION_TRACK).putExtra("category", category).putExtra("action", action).putExtra("label", label);
    }
}
