/*
 * Cause for SERVER_UNAVAILABLE, such as no server for the country and protocol.
 */
package com.valtavo.service.error;

public class ServerUnavailableError extends RuntimeException {
}
