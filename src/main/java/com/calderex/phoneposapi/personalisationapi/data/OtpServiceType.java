package com.calderex.phoneposapi.personalisationapi.data;

/**
 * Channels through which PhonePos may send the one-time password; the names go on the wire.
 */
public enum OtpServiceType {
    NONE,
    SMS,
    EMAIL
}
