/*
 * The cause VpnException gives for the API code TRAFFIC_EXCEED.
 */
package com.valtavo.service.error;

public class TrafficExceededError extends RuntimeException {
}
