/*
 * Turns API-layer exceptions into a VpnException whose cause is a typed error: a network failure,
 * a known server result code, or a generic error that carries the original message.
 */
package com.valtavo.service;

import android.text.TextUtils;

import com.anchorfree.hydrasdk.exceptions.ApiException;
import com.anchorfree.hydrasdk.exceptions.NetworkException;
import com.anchorfree.hydrasdk.exceptions.RequestException;

import com.valtavo.service.error.DevicesExceededError;
import com.valtavo.service.error.GenericVpnError;
import com.valtavo.service.error.NetworkError;
import com.valtavo.service.error.NotAuthorizedError;
import com.valtavo.service.error.ServerUnavailableError;
import com.valtavo.service.error.SessionsExceededError;
import com.valtavo.service.error.TrafficExceededError;
import com.valtavo.service.error.UserSuspendedError;

import org.json.JSONObject;

public class VpnException extends RuntimeException {

    public VpnException(Throwable throwable) {
        super(throwable);
    }

    public static VpnException wrap(Throwable error) {
        return new VpnException(error);
    }

    /**
     * Every path returns a wrapped error, so callers inspect getCause to tell the cases apart.
     */
    public static VpnException fromApiException(ApiException exception) {
        if (exception instanceof NetworkException) {
            return VpnException.wrap(new NetworkError());
        } else if (exception instanceof RequestException) {
            String result = ((RequestException) exception).getResult();
            // When the exception has no result value, the error body is parsed as JSON and its
            // "result" string is used instead; a parse failure is only printed and leaves result
            // as it was.
            if (TextUtils.isEmpty(result)) {
                try {
                    result = new JSONObject(((RequestException) exception).getError()).getString("result");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            // Example: an error body of {"result":"TRAFFIC_EXCEED"} yields TrafficExceededError,
            // while an unrecognized code falls through to the generic error.
            if ("SERVER_UNAVAILABLE".equals(result)) {
                return VpnException.wrap(new ServerUnavailableError());

            } else if ("SESSIONS_EXCEED".equals(result)) {
                return VpnException.wrap(new SessionsExceededError());

            } else if ("TRAFFIC_EXCEED".equals(result)) {
                return VpnException.wrap(new TrafficExceededError());

            } else if ("NOT_AUTHORIZED".equals(result)) {
                return VpnException.wrap(new NotAuthorizedError());

            } else if ("DEVICES_EXCEED".equals(result)) {
                return VpnException.wrap(new DevicesExceededError());

            } else if ("USER_SUSPENDED".equals(result)) {
                return VpnException.wrap(new UserSuspendedError());
            }
        }
        // Reached for any other ApiException type and for unmatched or missing result codes.
        return VpnException.wrap(new GenericVpnError(exception.getMessage()));
    }
}
