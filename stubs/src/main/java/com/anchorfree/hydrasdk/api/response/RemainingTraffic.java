// Stand-in for the VPN provider's API SDK and its backend (no network, no server): see README.
package com.anchorfree.hydrasdk.api.response;

public class RemainingTraffic {
    private final long trafficLimit;
    private final long trafficUsed;

    public RemainingTraffic(long trafficLimit, long trafficUsed) {
        this.trafficLimit = trafficLimit;
        this.trafficUsed = trafficUsed;
    }

    public long getTrafficLimit() {
        return trafficLimit;
    }

    public long getTrafficUsed() {
        return trafficUsed;
    }

    public long getTrafficRemaining() {
        return trafficLimit - trafficUsed;
    }
}
