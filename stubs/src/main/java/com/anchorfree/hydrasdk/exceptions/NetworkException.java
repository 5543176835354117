// Stand-in for the VPN provider's API SDK and its backend (no network, no server): see README.
package com.anchorfree.hydrasdk.exceptions;

public class NetworkException extends ApiException {
    public NetworkException(String message) {
        super(message);
    }
}
