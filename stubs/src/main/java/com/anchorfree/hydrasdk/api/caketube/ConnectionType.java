// Stand-in for the VPN provider's API SDK and its backend (no network, no server): see README.
package com.anchorfree.hydrasdk.api.caketube;

public enum ConnectionType {
    OPENVPN_UDP,
    OPENVPN_TCP
}
