package com.valtavo.service;

/**
 * Receives the result of a VpnClientService request
 */
public interface ResultCallback<T> {
    void onSuccess(T result);

    /**
     * The specific error is error.getCause(), one of the classes in the error package.
     */
    void onFailure(VpnException error);
}
