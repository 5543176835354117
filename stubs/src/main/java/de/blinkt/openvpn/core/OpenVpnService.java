// Stand-in for the OpenVPN engine (no native openvpn, no tun device): see README.
package de.blinkt.openvpn.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.valtavo.service.TrafficMonitor;

import de.blinkt.openvpn.api.IOpenVPNStatusCallback;
import de.blinkt.openvpn.api.TrafficStatus;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Takes the config, reports the states a tunnel goes through and counts its traffic, but opens no
 * tunnel: the byte counts come in through VpnStatus.updateByteCount.
 */
public class OpenVpnService extends Service {
    private static final String CHANNEL_ID = "openvpn_bg";
    private static final int NOTIFICATION_ID = 1;

    private final String uuid = UUID.randomUUID().toString();
    private final List<IOpenVPNStatusCallback> callbacks = new CopyOnWriteArrayList<>();
    private int iconRes;
    private String profileName;
    private boolean connected;

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same file, mode and key as VpnClientService.setDisconnectOnNonWifi.
            boolean nonWifiOff = getSharedPreferences("com.northghost.caketube.prefs", MODE_MULTI_PROCESS).getBoolean("disconnectnonwifi", false);
            NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (connected && nonWifiOff && (network == null || network.getType() != ConnectivityManager.TYPE_WIFI)) {
                VpnStatus.logInfo("Not on wifi: disconnecting");
                stopVpn();
            }
        }
    };

    private final IOpenVPNService.Stub binder = new IOpenVPNService.Stub() {
        @Override
        public void registerStatusCallback(IOpenVPNStatusCallback callback) {
            callbacks.add(callback);
        }

        @Override
        public void unregisterStatusCallback(IOpenVPNStatusCallback callback) {
            callbacks.remove(callback);
        }

        @Override
        public void configure(int icon, String name) {
            iconRes = icon;
            profileName = name;
        }

        @Override
        public void startVPN(String config) {
            String remote = null;
            String proto = "udp";
            // Only the remote and proto lines are read, and a later one replaces an earlier one,
            // whereas the real engine acts on the whole config.
            for (String line : config.split("\n")) {
                String[] words = line.trim().split("\\s+");
                if (words[0].equals("remote") && words.length > 1) {
                    remote = words[1] + (words.length > 2 ? ":" + words[2] : "");
                } else if (words[0].equals("proto") && words.length > 1) {
                    proto = words[1];
                }
            }
            if (remote == null) {
                VpnStatus.logInfo("No remote in the config: not starting");
                report("NOPROCESS", "No remote", "LEVEL_NOTCONNECTED");
                return;
            }
            // The real engine passes on these states as the openvpn process reports them while it
            // reaches the server; here they are sent at once, in this fixed order, and the tunnel
            // counts as up without contacting the remote.
            for (String state : new String[]{"WAIT", "AUTH", "GET_CONFIG", "ASSIGN_IP"}) {
                report(state, remote + " " + proto, "LEVEL_CONNECTING_SERVER_REPLIED");
            }
            connected = true;
            report("CONNECTED", remote + " " + proto, "LEVEL_CONNECTED");
            TrafficMonitor.getInstance(OpenVpnService.this).start();
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "VPN", NotificationManager.IMPORTANCE_LOW));
            manager.notify(NOTIFICATION_ID, new Notification.Builder(OpenVpnService.this, CHANNEL_ID)
                    .setSmallIcon(iconRes).setContentTitle(profileName).setContentText("Connected to " + remote).build());
        }

        @Override
        public void disconnect() {
            stopVpn();
        }

        @Override
        public TrafficStatus getTrafficStats() {
            return TrafficMonitor.getInstance(OpenVpnService.this).getTrafficStatus();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(networkReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private void stopVpn() {
        connected = false;
        TrafficMonitor.getInstance(this).stop();
        getSystemService(NotificationManager.class).cancel(NOTIFICATION_ID);
        report("EXITING", "", "LEVEL_NOTCONNECTED");
        report("NOPROCESS", "", "LEVEL_NOTCONNECTED");
    }

    private void report(String state, String message, String level) {
        for (IOpenVPNStatusCallback callback : callbacks) {
            try {
                callback.newStatus(uuid, state, message, level);
            } catch (RemoteException e) {
                callbacks.remove(callback);
            }
        }
    }
}
