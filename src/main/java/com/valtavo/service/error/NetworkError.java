/*
 * Cause VpnException gives when the API call fails with a NetworkException.
 */
package com.valtavo.service.error;

public class NetworkError extends RuntimeException {
}
