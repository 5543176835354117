/*
 * Cause for USER_SUSPENDED, whether read from the code or the JSON result.
 */
package com.valtavo.service.error;

public class UserSuspendedError extends RuntimeException {
}
