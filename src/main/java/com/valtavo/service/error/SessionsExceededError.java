/*
 * The cause VpnException gives for the API code SESSIONS_EXCEED.
 */
package com.valtavo.service.error;

public class SessionsExceededError extends RuntimeException {
}
