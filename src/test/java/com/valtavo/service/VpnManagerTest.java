/*
 * Tests VpnManager with a real OpenVpnService bound through Robolectric, with the test class as
 * both listeners, recording events as strings and states in order. setUp logs in and fetches UDP
 * credentials first, so every connect has real credentials. ShadowVpnService.setPrepareResult
 * controls the permission: null means already granted, and an Intent means the dialog must be
 * shown.
 */
package com.valtavo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.valtavo.service.model.VpnCredentials;

import de.blinkt.openvpn.core.OpenVpnService;
import de.blinkt.openvpn.core.VpnStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVpnService;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VpnManagerTest implements VpnManager.VpnEventListener, VpnManager.VpnStatusListener {

    /**
     * Kept in arrival order, so tests can check the first or last event.
     */
    private final List<String> events = new ArrayList<>();
    private final List<VpnManager.VpnState> states = new ArrayList<>();
    private Application app;
    private VpnClientService client;
    private VpnManager manager;
    private VpnCredentials credentials;

    @Override
    public void onConnected() {
        events.add("connected");
    }

    @Override
    public void onError(int code) {
        events.add("error " + code);
    }

    @Override
    public void onStateChanged(VpnManager.VpnState state) {
        states.add(state);
    }

    @Override
    public void onPermissionResult(boolean permitted) {
        events.add("permitted " + permitted);
    }

    @Override
    public void onVpnPrepared() {
        events.add("prepared");
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        client = VpnClientServiceTest.builder().build();
        // Login must come first, or requestCredentials fails and credentials stays null.
        VpnClientServiceTest.login(client, "alice", "secret");
        VpnClientServiceTest.Result<VpnCredentials> result = new VpnClientServiceTest.Result<>();
        client.requestCredentials(Protocol.UDP, result);
        credentials = result.value;
        OpenVpnService engine = Robolectric.setupService(OpenVpnService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVpnService.class), engine.onBind(null));
        manager = VpnManager.newBuilder(app).addEventListener(this).addStatusListener(this).build();
        manager.bindService();
        // Robolectric delivers the binding callback on the main looper, so idle before checking
        // for connected.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Connects with the VPN permission already granted. */
    private void connect() {
        // A null result from VpnService.prepare means the permission is already granted.
        ShadowVpnService.setPrepareResult(null);
        manager.connect(credentials, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bindConnectsAndEngineLossReportsError() {
        assertEquals("connected", events.get(0));
        ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);
        // Simulates losing the engine; VpnManager reports onError with code 0.
        connection.onServiceDisconnected(new ComponentName(app, OpenVpnService.class));
        assertEquals("error 0", events.get(events.size() - 1));
        manager.unbindService();
        // Unbinding must release the same connection object that bind registered.
        assertEquals(connection, shadowOf(app).getUnboundServiceConnections().get(0));
    }

    @Test
    public void grantedPermissionConnectsAtOnce() {
        connect();
        assertTrue(events.contains("permitted true"));
        // CONNECTING is announced before the state reaches CONNECTED.
        assertEquals(VpnManager.VpnState.CONNECTING, states.get(0));
        assertEquals(VpnManager.VpnState.CONNECTED, manager.getState());
    }

    @Test
    public void permissionDialogWaitsForActivityResult() {
        ShadowVpnService.setPrepareResult(new Intent("android.net.VpnService"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager.connect(credentials, activity);
        // The dialog is launched from the given activity with request code 4658, the code the
        // results below pass back.
        assertEquals(4658, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertTrue(events.contains("prepared"));
        assertEquals(VpnManager.VpnState.CONNECTING, manager.getState());

        manager.handleActivityResult(4658, Activity.RESULT_CANCELED, null);
        assertTrue(events.contains("permitted false"));
        assertEquals(VpnManager.VpnState.NOT_CONNECTED, manager.getState());

        // A later RESULT_OK still connects, so the credentials survive the cancel.
        manager.handleActivityResult(4658, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VpnManager.VpnState.CONNECTED, manager.getState());
    }

    @Test
    public void disconnectStopsTheEngine() {
        connect();
        manager.disconnect();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VpnManager.VpnState.NOT_CONNECTED, manager.getState());
    }

    @Test
    public void nonWifiNetworkDisconnectsWhenFlagIsSet() {
        connect();
        // The flag is set on the client, yet VpnManager acts on it once the broadcast below
        // reports a mobile network.
        client.setDisconnectOnNonWifi(true);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VpnManager.VpnState.NOT_CONNECTED, manager.getState());
    }

    @Test
    public void trafficStatsComeFromTheTunnelCounts() {
        connect();
        // The stats read the engine's last byte counts: 4000 in, 2000 out.
        VpnStatus.updateByteCount(4000, 2000);
        VpnManager.VpnStats stats = manager.getTrafficStats();
        assertEquals(4000, stats.getTrafficIn());
        assertEquals(2000, stats.getTrafficOut());
    }

    @Test
    public void configCarriesServerProtocolAndCredentials() {
        // A pure string check: the API body first, then remote, proto and the inline auth block.
        String config = ConfigBuilder.buildConfig(app, "client\ndev tun", "user", "pass", "de.vpn.localhost", 443, "tcp");
        assertTrue(config.startsWith("client\ndev tun\n"));
        assertTrue(config.contains("\nremote de.vpn.localhost 443\nproto tcp\n"));
        assertTrue(config.contains("<auth-user-pass>\nuser\npass\n</auth-user-pass>"));
    }

    @Test
    public void monitorFollowsByteCountsWhileStartedAndKeeps180Samples() {
        // A shared instance, so it is stopped first to leave it in a known state, whatever earlier
        // tests did.
        TrafficMonitor monitor = TrafficMonitor.getInstance(app);
        monitor.stop();
        monitor.start();
        VpnStatus.updateByteCount(7001, 1);
        List<Long> history = monitor.getTrafficStatus().getAllTrafficIn();
        assertEquals(7001L, (long) history.get(history.size() - 2));
        monitor.stop();
        // After stop, updates are no longer recorded, and 7001 is still in the same slot.
        VpnStatus.updateByteCount(7002, 2);
        history = monitor.getTrafficStatus().getAllTrafficIn();
        assertEquals(7001L, (long) history.get(history.size() - 2));
        // Each read appends a sample, so 200 reads go past the 180-sample cap and drop the old
        // 7001.
        for (int i = 0; i < 200; i++) {
            history = monitor.getTrafficStatus().getAllTrafficIn();
        }
        assertEquals(180, history.size());
        assertFalse(history.contains(7001L));
    }
}
