package com.valtavo.service;

/**
 * Handed in by the app through VpnClientBuilder.setConfigSource
 */
public interface ConfigSource {
}
