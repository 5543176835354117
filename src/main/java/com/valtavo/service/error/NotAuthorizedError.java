/*
 * Cause for the NOT_AUTHORIZED code, which refused logins also produce.
 */
package com.valtavo.service.error;

public class NotAuthorizedError extends RuntimeException {
}
