// Stand-in for the VPN provider's API SDK and its backend (no network, no server): see README.
package com.anchorfree.hydrasdk.api.caketube;

public interface TokenRepository {
    void store(String token);

    String getAccessToken();

    boolean isValid();

    void reset();
}
