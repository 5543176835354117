/*
 * Drives one VPN connection through a bound OpenVPN service and reports its state to weakly held
 * listeners. bindService attaches serviceConnection, which registers statusCallback and configures
 * the notification; the callback maps the service's state strings to VpnState and applies them on
 * the main thread. connect asks Android for VPN permission, and the permission result, either
 * simulated or passed back by the caller through handleActivityResult, leads to startVpn, which
 * needs both stored credentials and a bound service. Event listeners hear about binding and
 * errors; status listeners hear about state, preparation and permission.
 */
package com.valtavo.service;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.valtavo.service.model.VpnCredentials;

import de.blinkt.openvpn.R;
import de.blinkt.openvpn.api.IOpenVPNStatusCallback;
import de.blinkt.openvpn.api.TrafficStatus;
import de.blinkt.openvpn.core.ExternalTracker;
import de.blinkt.openvpn.core.IOpenVPNService;
import de.blinkt.openvpn.core.OpenVpnService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Binds to the OpenVPN service and tracks the VPN connection state
 */
public class VpnManager {

    /**
     * Set by VpnClientService's builder; the status callback uses it to rebuild the API client, so
     * that builder must run before the VPN reports CONNECTED, NOPROCESS or EXITING.
     */
    static VpnClientService clientService;
    /**
     * Held weakly so the manager does not keep the context alive; the methods that need it return
     * quietly once it has been collected.
     */
    private WeakReference<Context> contextRef;
    private int iconRes = R.drawable.notification_icon;
    private String profileName = "Unnamed VPN";
    private VpnCredentials credentials;
    private Protocol protocol = Protocol.UDP;
    /**
     * Listeners are held weakly and pruned once collected; the copy-on-write lists allow removal
     * during a loop because each loop walks a snapshot.
     */
    private List<WeakReference<VpnEventListener>> eventListeners = new CopyOnWriteArrayList<>();
    private List<WeakReference<VpnStatusListener>> statusListeners = new CopyOnWriteArrayList<>();
    /**
     * Null until the service binds and again after it disconnects; startVpn will not start while
     * it is null.
     */
    private IOpenVPNService openVpnService;
    private VpnState state = VpnState.NOT_CONNECTED;

    /**
     * Registers the status callback once the OpenVPN service is bound
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Logger.debug("onServiceConnected");
            openVpnService = IOpenVPNService.Stub.asInterface(service);
            try {
                openVpnService.registerStatusCallback(statusCallback);
                openVpnService.configure(iconRes, profileName);
                // Event listeners hear onConnected only after the callback is registered and the
                // profile configured; a failure in either step reports error code 1 instead.
                notifyConnected();
            } catch (Exception e) {
                Logger.error(e, "Register callback error");
                notifyError(1);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Logger.debug("onServiceDisconnected");
            try {
                openVpnService.unregisterStatusCallback(statusCallback);
            } catch (RemoteException e) {
                Logger.error(e, "Unregister callback error");
                notifyError(1);
            }
            // The binding is gone either way, so state falls back to NOT_CONNECTED and event
            // listeners get code 0.
            openVpnService = null;
            setState(VpnState.NOT_CONNECTED);
            notifyError(0);
        }
    };
    private IOpenVPNStatusCallback statusCallback = new IOpenVPNStatusCallback.Stub() {
        @Override
        public void newStatus(String uuid, String state, String message, String level) throws RemoteException {
            Logger.info("State: " + state + ", message: " + message + ", level: " + level);
            final VpnState vpnState;
            // Example: "CONNECTED" gives CONNECTED, "NOPROCESS" or "EXITING" gives NOT_CONNECTED,
            // and any other string gives CONNECTING.
            switch (state) {
                case "CONNECTED":
                    // The API client is rebuilt on each connected and disconnected report.
                    clientService.buildApiClient();
                    vpnState = VpnState.CONNECTED;
                    break;
                case "NOPROCESS":
                case "EXITING":
                    clientService.buildApiClient();
                    vpnState = VpnState.NOT_CONNECTED;
                    break;
                default:
                    vpnState = VpnState.CONNECTING;
                    break;
            }
            // If the context has been collected, the new state is dropped and not stored.
            final Context context = contextRef.get();
            if (context == null) {
                return;
            }
            // Binder callbacks can arrive off the main thread, so the state change is posted to
            // the main looper before listeners see it.
            Handler mainThreadHandler = new Handler(context.getMainLooper());
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    setState(vpnState);
                }
            });
        }
    };

    public void bindService() {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        // BIND_AUTO_CREATE creates the service if needed; the interface arrives later in
        // serviceConnection.
        context.bindService(new Intent(context, OpenVpnService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbindService() {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        try {
            Logger.debug("Unbinding service connection.");
            // Unregistering happens while the interface is still usable, before unbinding; errors
            // in either step are only logged.
            if (openVpnService != null) {
                openVpnService.unregisterStatusCallback(statusCallback);
            }
            context.unbindService(serviceConnection);
        } catch (Throwable e) {
            Logger.debug("Unbinding error: " + e);
        }
    }

    public void connect(VpnCredentials credentials, Activity caller) {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        this.credentials = credentials;
        // State moves to CONNECTING before permission is known; a denial or failed start resets it
        // to NOT_CONNECTED.
        setState(VpnState.CONNECTING);
        Intent intent = null;
        try {
            // VpnService.prepare returns null when permission is already granted, and that case is
            // fed straight into handleActivityResult as an approval.
            intent = VpnService.prepare(context);
        } catch (Exception error) {
            Logger.warn("VpnService is not found, you are probably running custom Android ROM?");
            setState(VpnState.NOT_CONNECTED);
            return;
        }
        if (intent == null) {
            context.sendBroadcast(ExternalTracker.trackingIntent("prepare", "result", "null"));
            handleActivityResult(4658, Activity.RESULT_OK, null);
        } else {
            context.sendBroadcast(ExternalTracker.trackingIntent("prepare", "result", "notnull"));
            try {
                if (caller != null) {
                    // With a null caller no request is shown, yet listeners still get
                    // onVpnPrepared; the caller's onActivityResult must forward to
                    // handleActivityResult for the connection to go on.
                    caller.startActivityForResult(intent, 4658);
                }
                notifyVpnPrepared();
            } catch (ActivityNotFoundException notprepared) {
                Logger.warn("Warning, custom SDK image, VPN request activity is not found");
                // Without the system permission activity, permission is treated as granted.
                handleActivityResult(4658, Activity.RESULT_OK, null);
            }
        }
    }

    public void disconnect() {
        // disconnect never changes state itself; state changes only when the status callback or
        // another setState call sets it.
        if (state == VpnState.NOT_CONNECTED) {
            Logger.info("Already disconnected from VPN");
            return;
        }
        try {
            openVpnService.disconnect();
        } catch (RemoteException e) {
            Logger.error(e, "Remoting exception");
        } catch (Throwable ignore) {
            // ignored
        }
    }

    /**
     * Starts VPN with the stored credentials
     */
    private void startVpn() {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        // Without credentials or a bound service the attempt ends as NOT_CONNECTED.
        if (credentials == null) {
            setState(VpnState.NOT_CONNECTED);
            return;
        }

        if (this.openVpnService == null) {
            setState(VpnState.NOT_CONNECTED);
            return;
        }
        try {
            // The service receives the complete config text; only a remote failure is caught and
            // resets the state.
            String configString = ConfigBuilder.buildConfig(context, credentials.getVpnConfig(), credentials.getUsername(), credentials.getPassword(), credentials.getServerAddress(), credentials.getServerPort(), credentials.getProtocolName());
            openVpnService.startVPN(configString);
        } catch (RemoteException e) {
            Logger.error(e, "Remoting exception");
            setState(VpnState.NOT_CONNECTED);
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        // 4658 is the request code of the VPN permission request
        if (requestCode == 4658) {
            // Other request codes are ignored, so this can be called from any onActivityResult.
            if (resultCode == Activity.RESULT_OK) {
                notifyPermissionResult(true);
                Logger.debug("onActivityResult with code " + resultCode);
                setState(VpnState.CONNECTING);
                Logger.info("Connection permission granted");
                startVpn();
            } else {
                notifyPermissionResult(false);
                setState(VpnState.NOT_CONNECTED);
            }
        }
    }

    /**
     * Notifies about remote service is connected
     */
    public void notifyConnected() {
        for (WeakReference<VpnEventListener> ref : eventListeners) {
            VpnEventListener listener = ref.get();
            if (listener != null) {
                listener.onConnected();
            } else {
                eventListeners.remove(ref);
            }
        }
    }

    /**
     * Notifies about errors on bind or register operations
     */
    public void notifyError(int code) {
        // Codes used here: 1 after a failed register or unregister call, 0 after the service
        // disconnects.
        for (WeakReference<VpnEventListener> ref : eventListeners) {
            VpnEventListener listener = ref.get();
            if (listener != null) {
                listener.onError(code);
            } else {
                eventListeners.remove(ref);
            }
        }
    }

    /**
     * Set internal state to "state" and notify
     */
    public void setState(VpnState state) {
        // State is stored before notifying, so getState is already current inside listener
        // callbacks.
        this.state = state;
        for (WeakReference<VpnStatusListener> ref : statusListeners) {
            VpnStatusListener listener = ref.get();
            // Finishing activities are dropped without a callback, as are collected listeners.
            if (listener instanceof Activity && ((Activity) listener).isFinishing()) {
                Logger.debug("Activity is finishing, omitting notification");
                statusListeners.remove(ref);
            } else if (listener != null) {
                listener.onStateChanged(state);
            } else {
                statusListeners.remove(ref);
            }
        }
    }

    public void notifyVpnPrepared() {
        for (WeakReference<VpnStatusListener> ref : statusListeners) {
            VpnStatusListener listener = ref.get();
            if (listener != null) {
                listener.onVpnPrepared();
            } else {
                statusListeners.remove(ref);
            }
        }
    }

    public void notifyPermissionResult(boolean permitted) {
        for (WeakReference<VpnStatusListener> ref : statusListeners) {
            VpnStatusListener listener = ref.get();
            if (listener != null) {
                listener.onPermissionResult(permitted);
            } else {
                statusListeners.remove(ref);
            }
        }
    }

    public VpnState getState() {
        return state;
    }

    /**
     * Get VPN traffic info
     * E.g. in, out etc.
     *
     * @return VpnStats object
     */
    public VpnStats getTrafficStats() {
        // Unbound or empty stats give zero counts, empty lists and the current time as start time;
        // a service response replaces that start time with its own.
        long currentStartTime = System.currentTimeMillis();
        VpnStats ts = new VpnStats();
        ts.setStartTime(currentStartTime);
        if (openVpnService == null) {
            return ts;
        }
        try {
            TrafficStatus remoteStats = openVpnService.getTrafficStats();
            if (remoteStats == null) {
                return ts;
            }
            ts.setTrafficIn(remoteStats.getTrafficIn());
            ts.setTrafficOut(remoteStats.getTrafficOut());
            ts.setStartTime(remoteStats.getStartTime());
            ts.setAllTrafficIn(remoteStats.getAllTrafficIn());
            ts.setAllTrafficOut(remoteStats.getAllTrafficOut());
        } catch (RemoteException e) {
            Logger.error(e, "Remoting exception");
        }
        return ts;
    }

    public static VpnManagerBuilder newBuilder(Context context) {
        // Same inner-builder pattern as VpnClientService: the context and listeners are written
        // straight into the new manager, which build returns.
        return new VpnManager().new VpnManagerBuilder(context);
    }

    public class VpnManagerBuilder {

        private VpnManagerBuilder(Context context) {
            // Only a weak reference is kept, so the caller must keep the context alive for the
            // manager to work.
            contextRef = new WeakReference<>(context);
        }

        public VpnManagerBuilder addEventListener(VpnEventListener listener) {
            eventListeners.add(new WeakReference<>(listener));
            return this;
        }

        public VpnManagerBuilder addStatusListener(VpnStatusListener statusListener) {
            statusListeners.add(new WeakReference<>(statusListener));
            return this;
        }

        public VpnManager build() {
            return VpnManager.this;
        }
    }



    /**
     * Plain holder filled by getTrafficStats from the service's TrafficStatus.
     */
    public static class VpnStats {

        private long trafficIn = 0;
        private long trafficOut = 0;
        private long startTime = 0;

        private List<Long> allTrafficIn = new ArrayList<>();
        private List<Long> allTrafficOut = new ArrayList<>();

        public VpnStats() {
        }

        public long getTrafficIn() {
            return trafficIn;
        }

        public void setTrafficIn(long trafficIn) {
            this.trafficIn = trafficIn;
        }

        public long getTrafficOut() {
            return trafficOut;
        }

        public void setTrafficOut(long trafficOut) {
            this.trafficOut = trafficOut;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setAllTrafficIn(List<Long> allTrafficIn) {
            this.allTrafficIn = allTrafficIn;
        }

        public void setAllTrafficOut(List<Long> allTrafficOut) {
            this.allTrafficOut = allTrafficOut;
        }
    }

    public interface VpnEventListener {
        void onConnected();

        void onError(int code);
    }

    public interface VpnStatusListener {
        void onStateChanged(VpnState state);

        /**
         * Called with whether the VPN permission was granted
         */
        void onPermissionResult(boolean permitted);

        /**
         * Called after the VPN permission request has been started
         */
        void onVpnPrepared();
    }

    /**
     * NOT_CONNECTED is both the initial state and the fallback after a failed or refused start.
     */
    public enum VpnState {
        NOT_CONNECTED,
        CONNECTING,
        CONNECTED
    }
}
