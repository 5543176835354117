// Stand-in for the VPN provider's API SDK and its backend (no network, no server): see README.
package com.anchorfree.hydrasdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.anchorfree.hydrasdk.api.caketube.ConnectionType;
import com.anchorfree.hydrasdk.api.caketube.CredentialsRepository;
import com.anchorfree.hydrasdk.api.caketube.TokenRepository;
import com.anchorfree.hydrasdk.api.data.Country;
import com.anchorfree.hydrasdk.api.response.Credentials;
import com.anchorfree.hydrasdk.api.response.RemainingTraffic;
import com.anchorfree.hydrasdk.api.response.User;
import com.anchorfree.hydrasdk.exceptions.RequestException;

import de.blinkt.openvpn.core.VpnStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Answers each call at once, on the caller's thread, from its own server table and the token
 * repository.
 */
public class ApiClient {
    /** The account's traffic limit: 1 GiB. */
    static final long TRAFFIC_LIMIT = 1L << 30;
    /** Country code, host on loopback, and whether the server also serves TCP. */
    private static final Object[][] SERVERS = {
            {"de", "de.vpn.localhost", true},
            {"nl", "nl.vpn.localhost", false},
            {"us", "us.vpn.localhost", true},
    };

    private final TokenRepository tokenRepository;
    private final CredentialsRepository credentialsRepository;

    ApiClient(TokenRepository tokenRepository, CredentialsRepository credentialsRepository) {
        this.tokenRepository = tokenRepository;
        this.credentialsRepository = credentialsRepository;
    }

    public void login(AuthMethod method, Context context, DefaultDeviceIdStorage deviceIdStorage, ApiCallback callback) {
        if (TextUtils.isEmpty(method.login) || TextUtils.isEmpty(method.password)) {
            callback.failure(refusal("NOT_AUTHORIZED"));
            return;
        }
        // Any non-empty login and password is accepted and a random token is stored locally; the
        // real client gets the token from the provider's backend over the network.
        tokenRepository.store(UUID.randomUUID().toString());
        callback.success(new ApiRequest("login"), new User(method.login));
    }

    public void logout(ApiCompletableCallback callback) {
        tokenRepository.reset();
        credentialsRepository.reset();
        callback.complete();
    }

    public void countries(ConnectionType type, ApiCallback callback) {
        if (!signedIn(callback)) {
            return;
        }
        List<Country> countries = new ArrayList<>();
        for (Object[] server : SERVERS) {
            if (serves(server, type)) {
                countries.add(new Country((String) server[0]));
            }
        }
        callback.success(new ApiRequest("countries"), countries);
    }

    public void provide(String country, ConnectionType type, ApiCallback callback) {
        if (!signedIn(callback)) {
            return;
        }
        for (Object[] server : SERVERS) {
            if ((country == null || country.equals(server[0])) && serves(server, type)) {
                boolean tcp = type == ConnectionType.OPENVPN_TCP;
                String token = tokenRepository.getAccessToken();
                Credentials credentials = new Credentials("client\ndev tun\nnobind\npersist-key\npersist-tun\nverb 3",
                        "vpn-" + token.substring(0, 8), token.substring(9), (String) server[1],
                        tcp ? 443 : 1194, tcp ? "tcp" : "udp");
                credentialsRepository.store(credentials);
                callback.success(new ApiRequest("provide"), credentials);
                return;
            }
        }
        callback.failure(refusal("SERVER_UNAVAILABLE"));
    }

    public void remainingTraffic(ApiCallback callback) {
        if (!signedIn(callback)) {
            return;
        }
        long[] count = VpnStatus.getMlastByteCount();
        // Remaining traffic comes from the local tunnel byte counts against a fixed 1 GiB limit;
        // the real client asks the backend for it.
        callback.success(new ApiRequest("remainingTraffic"), new RemainingTraffic(TRAFFIC_LIMIT, count[0] + count[1]));
    }

    /** Refuses the call with NOT_AUTHORIZED while no valid token is held. */
    private boolean signedIn(ApiCallback callback) {
        if (tokenRepository.isValid()) {
            return true;
        }
        callback.failure(refusal("NOT_AUTHORIZED"));
        return false;
    }

    private static boolean serves(Object[] server, ConnectionType type) {
        return type != ConnectionType.OPENVPN_TCP || (Boolean) server[2];
    }

    private static RequestException refusal(String code) {
        return new RequestException(code, "{\"result\":\"" + code + "\"}");
    }
}
