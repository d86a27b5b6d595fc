package eu.elnerex.mapi.core.payment;

/**
 * SINGLE: device requests come back on the request's own connection (ElmeTunnelCallback="true");
 * DUAL: on a second connection.
 */
public enum SocketMode {
    SINGLE,
    DUAL
}
