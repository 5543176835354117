// Stand-in for the VPN provider's API SDK and its backend (no network, no server): see README.
package com.anchorfree.hydrasdk.api.response;

public class Credentials {
    private final String config;
    private final String username;
    private final String password;
    private final String server;
    private final int port;
    private final String protocol;

    public Credentials(String config, String username, String password, String server, int port, String protocol) {
        this.config = config;
        this.username = username;
        this.password = password;
        this.server = server;
        this.port = port;
        this.protocol = protocol;
    }

    public String getConfig() {
        return config;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getServer() {
        return server;
    }

    public int getPort() {
        return port;
    }

    public String getProtocol() {
        return protocol;
    }
}
