/*
 * Two static guards that throw instead of returning a status: a null config source gives a
 * RuntimeException, and a true initialized flag gives an IllegalStateException.
 */
package com.valtavo.service;

/**
 * Checks VpnClientService's settings before it is initialized
 */
class ConfigValidator {

    static void checkConfigSource(ConfigSource configSource) {
        if (configSource == null) {
            throw new RuntimeException("AFClientService is not configured properly. Call setConfigSource before build.");
        }
    }

    static void checkInitialized(boolean initialized) {
        if (initialized) {
            throw new IllegalStateException("AFClientService is already initialized.");
        }
    }
}
