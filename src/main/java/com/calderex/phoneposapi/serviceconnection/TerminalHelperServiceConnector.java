/*
 * Talks to a service component in a given package over Messenger IPC. bind starts that component
 * as a foreground service and binds to it; onServiceConnected stores the remote Messenger, sends
 * REGISTER_CLIENT, then notifies the callback. Every outgoing message carries this side's
 * Messenger as replyTo, so replies reach IncomingHandler, which forwards each one to the callback.
 * unBind sends UNREGISTER_CLIENT while still bound, then unbinds. Until bind supplies a callback,
 * an empty one absorbs all events.
 */
package com.calderex.phoneposapi.serviceconnection;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.calderex.phoneposapi.personalisationapi.utils.Constants.TerminalServiceCommunication.Actions;

public class TerminalHelperServiceConnector implements ServiceConnector {

    /**
     * Wraps IncomingHandler and is attached as replyTo on each sent message.
     */
    private final Messenger serviceMessenger;
    private final String packageName;
    private final String PHONEPOS_API_VERSION_EXTRA = "phonepos_api_version";
    private final ServiceConnection serviceConnection;

    /**
     * True between onServiceConnected and onServiceDisconnected or unBind; isConnected reports
     * this flag.
     */
    private boolean isBoundToService = false;
    /**
     * Set once bindService has been called, so unBind calls unbindService only for a connection
     * that was actually bound.
     */
    private boolean isBindRequested = false;
    private Messenger service;
    private Callback callback = getEmptyCallback();

    public TerminalHelperServiceConnector(String packageName) {
        this.packageName = packageName;
        // Handler() attaches to the constructing thread's Looper, so the constructor must run on a
        // thread that has one, and replies are handled on that thread.
        this.serviceMessenger = new Messenger(new IncomingHandler());
        this.serviceConnection = getServiceConnection();
    }

    @Override
    public void sendMessage(Message msg) {
        // Failures never throw to the caller; a null service or a RemoteException is reported
        // through onOperationFailed.
        if (service != null) {
            try {
                msg.replyTo = serviceMessenger;
                service.send(msg);
            } catch (RemoteException e) {
                callback.onOperationFailed(e);
            }
        } else {
            callback.onOperationFailed(new ServiceNotConnectedException("service is null"));
        }
    }

    @Override
    public void bind(Callback callback, Context context) {
        // Does nothing when already connected or when the callback is null, keeping the previous
        // callback in place.
        if (!isConnected() && callback != null) {
            this.callback = callback;
            Intent serviceIntent = getTerminalServiceIntent(packageName);
            serviceIntent.putExtra(PHONEPOS_API_VERSION_EXTRA, "2.20.2");
            // The service is started as well as bound; startForegroundService obliges the started
            // service to call startForeground promptly.
            context.startForegroundService(serviceIntent);
            context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            isBindRequested = true;
        }
    }

    @Override
    public void unBind(Context context) {
        if (isBindRequested) {
            // UNREGISTER_CLIENT is sent only while bound; otherwise sendMessage could only report
            // a failure.
            if (isBoundToService) {
                // message 1: unregister this client at the service
                sendMessage(Message.obtain(null, Actions.UNREGISTER_CLIENT));
            }
            context.unbindService(serviceConnection);
            isBoundToService = false;
            isBindRequested = false;
        }
    }

    @Override
    public boolean isConnected() {
        return isBoundToService;
    }

    private Intent getTerminalServiceIntent(String packageName) {
        Intent i = new Intent();
        i.setComponent(new ComponentName(packageName, "com.calderex.sdkphonepos.TerminalHelperService"));
        return i;
    }

    private ServiceConnection getServiceConnection() {
        return new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // service and the bound flag are set before REGISTER_CLIENT is sent, because
                // sendMessage needs a non-null service; onConnected fires only after registration
                // is sent.
                service = new Messenger(iBinder);
                isBoundToService = true;
                // message 0: register this client at the service
                sendMessage(Message.obtain(null, Actions.REGISTER_CLIENT));
                callback.onConnected();
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // isBindRequested stays true here, so a later unBind still calls unbindService; if
                // the system reconnects, onServiceConnected runs again and re-registers.
                isBoundToService = false;
                callback.onConnectionLost();
            }
        };
    }

    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Every reply from the service is passed unchanged to the current callback.
            callback.onReceivedNewMessage(msg);
        }
    }

    private Callback getEmptyCallback() {
        return new Callback() {
            @Override
            public void onReceivedNewMessage(Message msg) {

            }

            @Override
            public void onConnected() {

            }

            @Override
            public void onConnectionLost() {

            }

            @Override
            public void onOperationFailed(Exception e) {

            }
        };
    }
}
