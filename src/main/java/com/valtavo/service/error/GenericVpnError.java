/*
 * Cause for unknown or non-JSON API errors; carries the API exception's message.
 */
package com.valtavo.service.error;

public class GenericVpnError extends RuntimeException {

    public GenericVpnError(String message) {
        super(message);
    }
}
