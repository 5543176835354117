// Stand-in for the VPN provider's API SDK and its backend (no network, no server): see README.
package com.anchorfree.hydrasdk.exceptions;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
