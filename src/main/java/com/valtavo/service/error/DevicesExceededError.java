/*
 * The cause VpnException gives for the API code DEVICES_EXCEED.
 */
package com.valtavo.service.error;

public class DevicesExceededError extends RuntimeException {
}
