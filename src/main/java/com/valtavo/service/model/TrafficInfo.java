/*
 * Immutable snapshot of three byte counts, copied once from the API's RemainingTraffic. The
 * private constructor leaves fromRemainingTraffic as the only way to build one, and no relation
 * among the three values is checked here.
 */
package com.valtavo.service.model;

import com.anchorfree.hydrasdk.api.response.RemainingTraffic;

/**
 * Traffic of the account, in bytes
 */
public class TrafficInfo {

    private final long limit;
    private final long used;
    private final long remaining;

    private TrafficInfo(long limit, long used, long remaining) {
        this.limit = limit;
        this.used = used;
        this.remaining = remaining;
    }

    public static TrafficInfo fromRemainingTraffic(RemainingTraffic traffic) {
        return new TrafficInfo(traffic.getTrafficLimit(), traffic.getTrafficUsed(), traffic.getTrafficRemaining());
    }

    public long getLimit() {
        return limit;
    }

    public long getUsed() {
        return used;
    }

    public long getRemaining() {
        return remaining;
    }
}
