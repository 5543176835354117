package com.valtavo.service;

import android.content.Context;

/**
 * Builds the OpenVPN config that the engine starts
 */
public class ConfigBuilder {

    /**
     * The config body from the API, then the server, the protocol and the credentials inline.
     */
    public static String buildConfig(Context context, String vpnConfig, String username, String password, String serverAddress, int serverPort, String protocolName) {
        // Each part ends in a newline, so "remote" starts its own line even when vpnConfig lacks a
        // trailing one. For example, "client\ndev tun" becomes "client\ndev tun\nremote
        // de.vpn.localhost 443\nproto tcp\n…".
        return vpnConfig + "\n"
                + "remote " + serverAddress + " " + serverPort + "\n"
                + "proto " + protocolName + "\n"
                + "<auth-user-pass>\n" + username + "\n" + password + "\n</auth-user-pass>\n";
    }
}
