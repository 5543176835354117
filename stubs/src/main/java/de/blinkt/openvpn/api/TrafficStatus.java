// Stand-in for the OpenVPN engine (no native openvpn, no tun device): see README.
package de.blinkt.openvpn.api;

import java.util.List;

public class TrafficStatus {
    private long trafficIn;
    private long trafficOut;
    private long startTime;
    private List<Long> allTrafficIn;
    private List<Long> allTrafficOut;

    public long getTrafficIn() {
        return trafficIn;
    }

    public void setTrafficIn(long trafficIn) {
        this.trafficIn = trafficIn;
    }

    public long getTrafficOut() {
        return trafficOut;
    }

    public void setTrafficOut(long trafficOut) {
        this.trafficOut = trafficOut;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public List<Long> getAllTrafficIn() {
        return allTrafficIn;
    }

    public void setAllTrafficIn(List<Long> allTrafficIn) {
        this.allTrafficIn = allTrafficIn;
    }

    public List<Long> getAllTrafficOut() {
        return allTrafficOut;
    }

    public void setAllTrafficOut(List<Long> allTrafficOut) {
        this.allTrafficOut = allTrafficOut;
    }
}
