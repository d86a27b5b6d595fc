/*
 * Listener contract that PhonePosApiLogging.log calls for each tag and message.
 */
package com.calderex.phoneposapi.logging;

public interface PhonePosApiLogger {

    void onNewOutput(final String tag, final String message);

}
