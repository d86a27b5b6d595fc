/*
 * Abstracts a message-based link to a bound Android service: bind with a Callback, send Messages,
 * check connection, unbind; events and failures arrive through Callback.
 */
package com.calderex.phoneposapi.serviceconnection;

import android.content.Context;
import android.os.Message;

public interface ServiceConnector {

    void sendMessage(Message msg);

    void bind(Callback callback, Context context);

    void unBind(Context context);

    boolean isConnected();

    interface Callback {

        void onReceivedNewMessage(Message msg);

        void onConnected();

        void onConnectionLost();

        void onOperationFailed(Exception e);
    }

}
