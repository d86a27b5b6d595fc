package com.calderex.phoneposapi.serviceconnection;

/**
 * Passed to Callback.onOperationFailed when a message is sent while no service messenger exists.
 */
public class ServiceNotConnectedException extends Exception {

    /**
     * Signals that no service is connected
     *
     * @param message of exception
     */
    public ServiceNotConnectedException(String message) {
        super(message);
    }
}
