// Stand-in for the VPN provider's API SDK and its backend (no network, no server): see README.
package com.anchorfree.hydrasdk.exceptions;

public class RequestException extends ApiException {
    private final String result;
    private final String error;

    /**
     * @param result the result code, or empty when only the body carries it
     * @param error  the error body as the backend sends it, JSON {"result":"CODE"}
     */
    public RequestException(String result, String error) {
        super("Request failed: " + error);
        this.result = result;
        this.error = error;
    }

    public String getResult() {
        return result;
    }

    public String getError() {
        return error;
    }
}
