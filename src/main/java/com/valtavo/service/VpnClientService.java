/*
 * Wraps the VPN backend's API client for login, credential requests, country and remaining-traffic
 * queries, logout and saved settings. A VpnClientBuilder from newBuilder writes configuration
 * straight into a fresh instance, and build runs initialize, which requires hostUrl and carrierId,
 * creates the token and credential stores, builds the ApiClient and publishes the instance as
 * VpnManager.clientService. Each request method maps the API result into a model object or a
 * VpnException for the caller's ResultCallback, and most keep their ApiCallback in
 * pendingCallbacks until it completes. The country saved with saveCountry is what
 * requestCredentials asks for.
 */
package com.valtavo.service;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.anchorfree.hydrasdk.api.ApiCallback;
import com.anchorfree.hydrasdk.api.ApiClient;
import com.anchorfree.hydrasdk.api.ApiClientBuilder;
import com.anchorfree.hydrasdk.api.ApiCompletableCallback;
import com.anchorfree.hydrasdk.api.ApiRequest;
import com.anchorfree.hydrasdk.api.AuthMethod;
import com.anchorfree.hydrasdk.api.ClientInfo;
import com.anchorfree.hydrasdk.api.DefaultDeviceIdStorage;
import com.anchorfree.hydrasdk.api.NetworkLayer;
import com.anchorfree.hydrasdk.api.caketube.ConnectionType;
import com.anchorfree.hydrasdk.api.caketube.TokenRepository;
import com.anchorfree.hydrasdk.api.data.Country;
import com.anchorfree.hydrasdk.api.response.Credentials;
import com.anchorfree.hydrasdk.api.response.RemainingTraffic;
import com.anchorfree.hydrasdk.api.response.User;
import com.anchorfree.hydrasdk.exceptions.ApiException;
import com.google.gson.Gson;

import com.valtavo.service.model.CountryInfoList;
import com.valtavo.service.model.SelectedCountry;
import com.valtavo.service.model.TrafficInfo;
import com.valtavo.service.model.UserInfo;
import com.valtavo.service.model.VpnCredentials;

import de.blinkt.openvpn.core.VpnStatus;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * VPN Client holds main routines for VPN client lifecycle
 */
public class VpnClientService {

    /**
     * What facebook provider is called in server
     */
    public static String facebookProvider = "facebook";

    /**
     * What google provider is called in server
     */
    public static String googleProvider = "google";

    /**
     * What twitter provider is called in server
     */
    public static String twitterProvider = "twitter";

    /**
     * Context for accessing preferences
     */
    private Application application;
    /**
     * Callbacks for pending requests
     */
    private Map<String, ApiCallback> pendingCallbacks;
    /**
     * Created in initialize and shared with the ApiClient; isLoggedIn reads its validity directly.
     */
    private TokenRepository tokenRepository;
    /**
     * Created in initialize and handed to the ApiClient as its credentials repository.
     */
    private CredentialsStore credentialsStore;
    /**
     * Stays null unless the builder sets it, and is passed as is to the ApiClientBuilder.
     */
    private NetworkLayer networkLayer;
    private ApiClient apiClient;
    /**
     * The host url used as base url of the API client
     */
    private String hostUrl;
    /**
     * CarrierId for the API client
     */
    private String carrierId;
    /**
     * Checked by ConfigValidator during initialize; nothing else in this class reads it.
     */
    private ConfigSource configSource;
    /**
     * Package-visible flag that initialize passes to ConfigValidator.checkInitialized.
     */
    boolean initialized;
    /**
     * If true, internal logging will be enabled
     */
    private boolean debugLogging;
    /**
     * If true, IDFA is enabled for the API client
     */
    private boolean idfaEnabled;

    private int maxRetries = 2;

    private int timeoutSeconds = 15;

    /**
     * Disallow creating from outside
     */
    private VpnClientService() {
        // A concurrent map lets entries be added and removed from different threads.
        pendingCallbacks = new ConcurrentHashMap<>();
        // The builder has no setter for this, so every client is built with IDFA enabled.
        idfaEnabled = true;
        initialized = false;
        debugLogging = false;
    }

    /**
     * Initializes all dependencies
     */
    private void initialize() {
        // Both values go into ClientInfo; an empty or null one stops build with a RuntimeException
        // before any store is created.
        if (TextUtils.isEmpty(hostUrl) || TextUtils.isEmpty(carrierId)) {
            throw new RuntimeException("AFClientService is not configured properly. hostUrl and carrierId are required parameters.");
        }
        ConfigValidator.checkConfigSource(configSource);
        ConfigValidator.checkInitialized(initialized);
        // The stores must exist before buildApiClient, which hands them to the ApiClientBuilder.
        tokenRepository = new PreferencesTokenRepository(application);
        credentialsStore = new CredentialsStore(application);
        buildApiClient();
        // The log listener is only added when debug logging is on, and Logger.enabled mirrors the
        // same flag.
        if (debugLogging) {
            VpnStatus.addNotificationsListener(new VpnStatus.LogListener() {
                @Override
                public void newLog(VpnStatus.LogItem logitem) {
                    Logger.debug(logitem.getString(application));
                }
            });
        }
        Logger.enabled = debugLogging;
    }

    /**
     * Package-visible so VpnManager can rebuild the client when the VPN reports CONNECTED,
     * NOPROCESS or EXITING; each rebuild reuses the same stores, so the stored token carries over.
     */
    void buildApiClient() {
        apiClient = new ApiClientBuilder().tokenRepository(tokenRepository).debugLogging(debugLogging).credentialsRepository(credentialsStore).idfaEnabled(idfaEnabled).networkLayer(networkLayer).clientInfo(ClientInfo.newBuilder().baseUrl(hostUrl).carrierId(carrierId).build()).build();
    }

    public void logout() {
        // The empty completable callback discards the outcome of the logout request.
        apiClient.logout(ApiCompletableCallback.EMPTY);
    }

    /**
     * Check if user is logged in
     */
    public boolean isLoggedIn() {
        // Only checks that a non-empty token is stored; no request is made.
        return tokenRepository.isValid();

    }

    /**
     * Disconnect VPN on "non-wifi" network changes
     */
    public void setDisconnectOnNonWifi(boolean flag) {
        // The file and mode match those of PreferencesTokenRepository's store, so another
        // process can read the flag.
        application.getSharedPreferences("com.northghost.caketube.prefs", Context.MODE_MULTI_PROCESS).edit().putBoolean("disconnectnonwifi", flag).apply();
    }

    SharedPreferences getPreferences() {
        // A private file, separate from the multi-process one, that holds the saved country.
        return application.getSharedPreferences("NORTHGHOST_SHAREDPREFS_KEY", Context.MODE_PRIVATE);
    }

    public void saveCountry(SelectedCountry selectedCountry) {
        SharedPreferences.Editor editor = getPreferences().edit();
        // Passing null clears the saved country, so requestCredentials then sends a null country.
        if (selectedCountry == null) {
            editor.remove("country_key_ng");
        } else {
            // Stored as Gson JSON; getSavedCountry parses it back into the same class.
            editor.putString("country_key_ng", new Gson().toJson(selectedCountry));
        }
        editor.apply();
    }

    public SelectedCountry getSavedCountry() {
        String json = getPreferences().getString("country_key_ng", "");
        // A missing key yields the empty default, so a never-saved country reads as null.
        if (TextUtils.isEmpty(json)) {
            return null;
        } else {
            return new Gson().fromJson(json, SelectedCountry.class);
        }
    }

    /**
     * Login with custom login/password.
     */
    public void loginCustom(String login, String password, final ResultCallback<UserInfo> callback) {
        // Random key under which the callback waits in pendingCallbacks until success or failure
        // removes it.
        final String requestId = UUID.randomUUID().toString();
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void success(ApiRequest request, Object data) {
                // The login result arrives as a User and reaches the caller as UserInfo; unlike
                // the other request methods, callback is used without a null check, so it must be
                // non-null.
                User user = (User) data;
                Logger.info("Login success: {%s}, {%s}", user.toString(), request.toString());
                callback.onSuccess(UserInfo.fromUser(user));
                pendingCallbacks.remove(requestId);
            }

            @Override
            public void failure(ApiException error) {
                Logger.info("Login failure: {%s}", error.toString());
                callback.onFailure(VpnException.fromApiException(error));
                pendingCallbacks.remove(requestId);
            }
        };
        // The device id storage handed to the login is built from the application context.
        apiClient.login(AuthMethod.custom(login, password), application, new DefaultDeviceIdStorage(application), apiCallback);
        pendingCallbacks.put(requestId, apiCallback);
    }

    /**
     * Request VPN credentials for a connection
     */
    public void requestCredentials(Protocol protocol, final ResultCallback<VpnCredentials> callback) {
        // UDP is the default, so null or any value other than TCP requests UDP; Protocol.TCP gives
        // OPENVPN_TCP.
        ConnectionType type = ConnectionType.OPENVPN_UDP;
        if (protocol == Protocol.TCP) {
            type = ConnectionType.OPENVPN_TCP;
        } else if (protocol == Protocol.UDP) {
            type = ConnectionType.OPENVPN_UDP;
        }

        // With no saved country, null is passed as the country.
        String country = null;
        SelectedCountry savedCountry = getSavedCountry();
        if (savedCountry != null) {
            country = savedCountry.getCountryCode();
        }
        // Unlike the other requests, this callback is not kept in pendingCallbacks.
        apiClient.provide(country, type, new ApiCallback() {
            @Override
            public void success(ApiRequest request, Object data) {
                if (callback != null) {
                    callback.onSuccess(VpnCredentials.fromCredentials((Credentials) data));
                }
            }

            @Override
            public void failure(ApiException error) {
                if (callback != null) {
                    callback.onFailure(VpnException.fromApiException(error));
                }
            }
        });
    }

    /**
     * Lists the countries available for the connection type derived from protocol, converted to
     * CountryInfoList.
     */
    public void fetchCountries(Protocol protocol, final ResultCallback<CountryInfoList> callback) {
        final String requestId = UUID.randomUUID().toString();
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void success(ApiRequest request, Object data) {
                if (callback != null) {
                    callback.onSuccess(CountryInfoList.fromCountries((List<Country>) data));
                }
                pendingCallbacks.remove(requestId);
            }

            @Override
            public void failure(ApiException error) {
                if (callback != null) {
                    callback.onFailure(VpnException.fromApiException(error));
                }
                pendingCallbacks.remove(requestId);
            }
        };
        ConnectionType type = ConnectionType.OPENVPN_UDP;
        // Same mapping as requestCredentials: only TCP selects OPENVPN_TCP, anything else,
        // including null, stays UDP.
        type = protocol == Protocol.TCP ? ConnectionType.OPENVPN_TCP : type;
        apiClient.countries(type, apiCallback);
        pendingCallbacks.put(requestId, apiCallback);
    }

    /**
     * Same request pattern as fetchCountries, with the RemainingTraffic result converted to
     * TrafficInfo.
     */
    public void fetchRemainingTraffic(final ResultCallback<TrafficInfo> callback) {
        final String requestId = UUID.randomUUID().toString();
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void success(ApiRequest request, Object data) {
                if (callback != null) {
                    callback.onSuccess(TrafficInfo.fromRemainingTraffic((RemainingTraffic) data));
                }
                pendingCallbacks.remove(requestId);
            }

            @Override
            public void failure(ApiException error) {
                if (callback != null) {
                    callback.onFailure(VpnException.fromApiException(error));
                }
                pendingCallbacks.remove(requestId);
            }
        };
        apiClient.remainingTraffic(apiCallback);
        pendingCallbacks.put(requestId, apiCallback);
    }

    public static VpnClientBuilder newBuilder(Application application) {
        // The builder is an inner class of a new instance, so each setter writes straight into
        // that instance's fields and build returns the same object.
        return new VpnClientService().new VpnClientBuilder(application);
    }

    /**
     * Setters may be called in any order, but setHostUrl and setCarrierId must both be set with
     * non-empty values before build.
     */
    public class VpnClientBuilder {

        public VpnClientBuilder(Application application) {
            VpnClientService.this.application = application;
        }

        public VpnClientBuilder setHostUrl(String hostUrl) {
            VpnClientService.this.hostUrl = hostUrl;
            return this;
        }

        public VpnClientBuilder setCarrierId(String carrierId) {
            VpnClientService.this.carrierId = carrierId;
            return this;
        }

        /**
         * @param debugLogging default is false
         */
        public VpnClientBuilder setDebugLogging(boolean debugLogging) {
            VpnClientService.this.debugLogging = debugLogging;
            return this;
        }

        /**
         * @param networkLayer NetworkLayer interface
         */
        public VpnClientBuilder setNetworkLayer(NetworkLayer networkLayer) {
            VpnClientService.this.networkLayer = networkLayer;
            return this;
        }

        public VpnClientBuilder setConfigSource(ConfigSource configSource) {
            VpnClientService.this.configSource = configSource;
            return this;
        }

        /**
         * Builds and initializes VpnClient
         */
        public VpnClientService build() {
            // Configuration errors surface from build here; only after initialize succeeds is the
            // instance published for VpnManager's status callback.
            initialize();
            VpnManager.clientService = VpnClientService.this;
            return VpnClientService.this;
        }
    }


}
