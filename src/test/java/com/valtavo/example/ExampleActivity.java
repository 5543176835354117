/*
 * The sign-in chain starts in onConnected, after the engine binding is up. Each later step runs
 * only inside the previous step's onSuccess, so a failure at any point stops the chain and is only
 * logged. Traffic polling is tied to the state callbacks: it runs only while the state is
 * CONNECTED.
 */
package com.valtavo.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.valtavo.service.ConfigSource;
import com.valtavo.service.Protocol;
import com.valtavo.service.ResultCallback;
import com.valtavo.service.VpnClientService;
import com.valtavo.service.VpnException;
import com.valtavo.service.VpnManager;
import com.valtavo.service.model.CountryInfoList;
import com.valtavo.service.model.SelectedCountry;
import com.valtavo.service.model.TrafficInfo;
import com.valtavo.service.model.UserInfo;
import com.valtavo.service.model.VpnCredentials;

/**
 * The example: signs in, picks the first country, connects and logs the traffic every second.
 */
public class ExampleActivity extends Activity implements VpnManager.VpnEventListener, VpnManager.VpnStatusListener {

    static final String TAG = "Example";

    private VpnClientService client;
    private VpnManager vpnManager;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Runs on the main looper and reposts itself after 1000 ms, so it repeats until
     * removeCallbacks cancels it.
     */
    private final Runnable showTraffic = new Runnable() {
        @Override
        public void run() {
            VpnManager.VpnStats stats = vpnManager.getTrafficStats();
            Log.i(TAG, "Traffic: in " + stats.getTrafficIn() + " B, out " + stats.getTrafficOut() + " B");
            client.fetchRemainingTraffic(new Callback<TrafficInfo>() {
                @Override
                public void onSuccess(TrafficInfo traffic) {
                    Log.i(TAG, "Account: used " + traffic.getUsed() + " of " + traffic.getLimit() + " B, " + traffic.getRemaining() + " B left");
                }
            });
            handler.postDelayed(this, 1000);
        }
    };

    /** Logs failures; each request gives its own onSuccess. */
    abstract static class Callback<T> implements ResultCallback<T> {
        @Override
        public void onFailure(VpnException error) {
            // Logs only the cause, the mapped error class such as NotAuthorizedError.
            Log.e(TAG, "Failed: " + error.getCause());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tests show that build throws when the host URL or carrier is empty or the config
        // source is null. ConfigSource has no methods, so an empty anonymous class is enough.
        client = VpnClientService.newBuilder(getApplication()).setHostUrl("https://api.vpn.localhost")
                .setCarrierId("example").setConfigSource(new ConfigSource() {
                }).build();
        vpnManager = VpnManager.newBuilder(this).addEventListener(this).addStatusListener(this).build();
        // The binding is asynchronous; the work starts in onConnected, not here.
        vpnManager.bindService();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(showTraffic);
        vpnManager.unbindService();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes on the VPN-permission result: VpnManagerTest shows that RESULT_CANCELED leaves
        // NOT_CONNECTED and RESULT_OK then connects.
        vpnManager.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConnected() {
        client.loginCustom("demo", "demo-password", new Callback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo user) {
                Log.i(TAG, "Signed in as " + user.getLogin());
                client.fetchCountries(Protocol.UDP, new Callback<CountryInfoList>() {
                    @Override
                    public void onSuccess(CountryInfoList countries) {
                        Log.i(TAG, "Countries: " + countries.getCountryCodes());
                        // get(0) throws IndexOutOfBoundsException on an empty list. The saved code
                        // picks the server that requestCredentials returns.
                        client.saveCountry(new SelectedCountry(countries.getCountryCodes().get(0)));
                        connect();
                    }
                });
            }
        });
    }

    private void connect() {
        client.requestCredentials(Protocol.UDP, new Callback<VpnCredentials>() {
            @Override
            public void onSuccess(VpnCredentials credentials) {
                Log.i(TAG, "Credentials: " + credentials.getUsername() + " for " + credentials.getServerAddress()
                        + ":" + credentials.getServerPort() + " " + credentials.getProtocolName());
                // Passing the activity lets VpnManager launch the permission dialog from it.
                vpnManager.connect(credentials, ExampleActivity.this);
            }
        });
    }

    @Override
    public void onError(int code) {
        Log.e(TAG, "VPN service error " + code);
    }

    @Override
    public void onStateChanged(VpnManager.VpnState state) {
        Log.i(TAG, "State: " + state);
        // Each state change first cancels any pending poll, so at most one poll chain runs, and it
        // restarts only on CONNECTED.
        handler.removeCallbacks(showTraffic);
        if (state == VpnManager.VpnState.CONNECTED) {
            handler.postDelayed(showTraffic, 1000);
        }
    }

    @Override
    public void onPermissionResult(boolean permitted) {
        Log.i(TAG, "VPN permission granted: " + permitted);
    }

    @Override
    public void onVpnPrepared() {
        Log.i(TAG, "Asking for the VPN permission");
    }
}
