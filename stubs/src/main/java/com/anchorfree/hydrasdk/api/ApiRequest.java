// Stand-in for the VPN provider's API SDK and its backend (no network, no server): see README.
package com.anchorfree.hydrasdk.api;

public class ApiRequest {
    private final String name;

    ApiRequest(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "ApiRequest{" + name + "}";
    }
}
