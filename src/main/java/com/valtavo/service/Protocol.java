/*
 * The two transports a caller can ask countries and credentials for.
 */
package com.valtavo.service;

public enum Protocol {
    UDP,
    TCP
}
