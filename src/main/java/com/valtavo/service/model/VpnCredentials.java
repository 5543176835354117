/*
 * Copies the six connection fields out of the API's Credentials once, at construction, into final
 * fields. They line up one for one with ConfigBuilder.buildConfig's parameters after the context.
 * The example and tests obtain these objects only from VpnClientService.requestCredentials.
 */
package com.valtavo.service.model;

import com.anchorfree.hydrasdk.api.response.Credentials;

/**
 * What VpnManager needs to start the VPN
 */
public class VpnCredentials {

    private final String vpnConfig;
    private final String username;
    private final String password;
    private final String serverAddress;
    private final int serverPort;
    private final String protocolName;

    private VpnCredentials(Credentials credentials) {
        vpnConfig = credentials.getConfig();
        username = credentials.getUsername();
        password = credentials.getPassword();
        serverAddress = credentials.getServer();
        // In the tests the port is 1194 for UDP and 443 for TCP.
        serverPort = credentials.getPort();
        protocolName = credentials.getProtocol();
    }

    public static VpnCredentials fromCredentials(Credentials credentials) {
        return new VpnCredentials(credentials);
    }

    public String getVpnConfig() {
        return vpnConfig;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public int getServerPort() {
        return serverPort;
    }

    public String getProtocolName() {
        return protocolName;
    }
}
