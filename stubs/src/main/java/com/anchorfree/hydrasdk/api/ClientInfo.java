// Stand-in for the VPN provider's API SDK and its backend (no network, no server): see README.
package com.anchorfree.hydrasdk.api;

/**
 * The stand-in answers in-process, so the base url and carrier id are taken and not kept.
 */
public class ClientInfo {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder baseUrl(String baseUrl) {
            return this;
        }

        public Builder carrierId(String carrierId) {
            return this;
        }

        public ClientInfo build() {
            return new ClientInfo();
        }
    }
}
