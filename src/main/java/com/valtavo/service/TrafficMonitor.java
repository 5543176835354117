/*
 * Samples VPN byte counts into two rolling buffers for one process-wide monitor. start stamps the
 * connection time and, only when a boolean resource allows it, subscribes to VpnStatus byte-count
 * updates; each update records the latest in and out counts. stop unsubscribes. getTrafficStatus
 * takes one more sample and returns the current counts, copies of both buffers and the start time.
 */
package com.valtavo.service;

import android.content.Context;

import de.blinkt.openvpn.R;
import de.blinkt.openvpn.api.TrafficStatus;
import de.blinkt.openvpn.core.VpnStatus;

import java.util.ArrayList;

public class TrafficMonitor {

    private static volatile TrafficMonitor instance;
    private final Context context;

    /**
     * Parallel buffers: index i of each list holds the in and out counts from the same sample,
     * oldest first, capped at 180 entries.
     */
    private ArrayList<Long> trafficInSamples = new ArrayList<Long>();
    private ArrayList<Long> trafficOutSamples = new ArrayList<Long>();

    private boolean monitoring;
    /**
     * Wall-clock milliseconds of the last effective start call; stop leaves it unchanged.
     */
    private long connectedSince;

    private VpnStatus.ByteCountListener byteCountListener = new VpnStatus.ByteCountListener() {
        @Override
        public void updateByteCount(long in, long out, long diffIn, long diffOut) {
            sampleTraffic();
        }
    };

    private TrafficMonitor(Context context) {
        // Keeps the application context so the singleton does not hold on to an activity passed
        // in.
        this.context = context.getApplicationContext();
    }

    /**
     * Double-checked lock on a volatile field; init runs inside the lock.
     */
    public static TrafficMonitor getInstance(Context context) {
        if (instance == null) {
            synchronized (TrafficMonitor.class) {
                if (instance == null) {
                    instance = new TrafficMonitor(context);
                    instance.init();
                }
            }
        }
        return instance;
    }

    public long getConnectedSince() {
        return connectedSince;
    }

    private void init() {

    }

    public void start() {
        if (monitoring) {
            return;
        }
        connectedSince = System.currentTimeMillis();
        monitoring = true;
        // When the resource is false no listener is added, so samples come only from
        // getTrafficStatus calls.
        if (context.getResources().getBoolean(R.bool.service_internal_traffic_count_listener)) {
            VpnStatus.addByteCountListener(byteCountListener);
        }
    }

    public void stop() {
        if (!monitoring) {
            return;
        }
        VpnStatus.removeByteCountListener(byteCountListener);
        monitoring = false;
    }


    private void sampleTraffic() {
        long[] lastByteCount = VpnStatus.getMlastByteCount();
        if (lastByteCount.length < 2) {
            return;
        }
        trafficInSamples.add(lastByteCount[0]);
        trafficOutSamples.add(lastByteCount[1]);
        // keep at most 180 samples
        if (trafficInSamples.size() > 180) {
            // Example: at 180 entries a new sample makes 181, and removing index 0 drops the
            // oldest, back to 180.
            trafficInSamples.remove(0);
        }
        if (trafficOutSamples.size() > 180) {
            trafficOutSamples.remove(0);
        }
    }


    public TrafficStatus getTrafficStatus() {
        // Sampling here means every status request adds an entry, even while not monitoring.
        sampleTraffic();
        TrafficStatus ts = new TrafficStatus();
        long[] lastByteCount = VpnStatus.getMlastByteCount();
        ts.setTrafficIn(lastByteCount[0]);
        ts.setTrafficOut(lastByteCount[1]);

        // Copies are handed over, so later samples leave a status already returned unchanged.
        ts.setAllTrafficIn(new ArrayList<Long>(trafficInSamples));
        ts.setAllTrafficOut(new ArrayList<Long>(trafficOutSamples));
        ts.setStartTime(getConnectedSince());
        return ts;
    }

}
