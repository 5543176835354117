/*
 * Every test reads its Result right after the call, so it relies on callbacks firing before the
 * request returns, as the ApiClient shown does. Logging in stores the token that the countries,
 * credentials and traffic calls need. The tests pin the fixed server table's country and protocol
 * rules and the mapping from API codes to cause classes.
 */
package com.valtavo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.anchorfree.hydrasdk.exceptions.ApiException;
import com.anchorfree.hydrasdk.exceptions.NetworkException;
import com.anchorfree.hydrasdk.exceptions.RequestException;
import com.valtavo.service.error.DevicesExceededError;
import com.valtavo.service.error.GenericVpnError;
import com.valtavo.service.error.NetworkError;
import com.valtavo.service.error.NotAuthorizedError;
import com.valtavo.service.error.ServerUnavailableError;
import com.valtavo.service.error.SessionsExceededError;
import com.valtavo.service.error.TrafficExceededError;
import com.valtavo.service.error.UserSuspendedError;
import com.valtavo.service.model.CountryInfoList;
import com.valtavo.service.model.SelectedCountry;
import com.valtavo.service.model.TrafficInfo;
import com.valtavo.service.model.UserInfo;
import com.valtavo.service.model.VpnCredentials;

import de.blinkt.openvpn.core.VpnStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VpnClientServiceTest {

    /** Keeps what a request handed to its callback. */
    static class Result<T> implements ResultCallback<T> {
        /**
         * Neither field is cleared, so a reused holder can keep an old value beside a newer error.
         */
        T value;
        VpnException error;

        @Override
        public void onSuccess(T result) {
            value = result;
        }

        @Override
        public void onFailure(VpnException error) {
            this.error = error;
        }
    }

    private VpnClientService service;

    /**
     * Shared with VpnManagerTest; each test blanks one setting of this complete builder.
     */
    static VpnClientService.VpnClientBuilder builder() {
        return VpnClientService.newBuilder(RuntimeEnvironment.getApplication())
                .setHostUrl("https://api.vpn.localhost").setCarrierId("test_carrier")
                .setConfigSource(new ConfigSource() {
                }).setDebugLogging(true);
    }

    /**
     * Returns null on a failed login, since only onSuccess sets value.
     */
    static UserInfo login(VpnClientService service, String login, String password) {
        Result<UserInfo> user = new Result<>();
        service.loginCustom(login, password, user);
        return user.value;
    }

    @Before
    public void setUp() {
        service = builder().build();
    }

    @Test
    public void buildFailsWithoutHostUrlCarrierIdOrConfigSource() {
        // Each builder blanks exactly one required setting; any RuntimeException counts.
        for (VpnClientService.VpnClientBuilder incomplete : Arrays.asList(builder().setHostUrl(""),
                builder().setCarrierId(""), builder().setConfigSource(null))) {
            try {
                incomplete.build();
                fail();
            } catch (RuntimeException expected) {
            }
        }
    }

    @Test
    public void loginStoresTokenAndLogoutClearsIt() {
        assertFalse(service.isLoggedIn());
        assertEquals("alice", login(service, "alice", "secret").getLogin());
        assertTrue(service.isLoggedIn());
        service.logout();
        assertFalse(service.isLoggedIn());
    }

    @Test
    public void refusedLoginReachesOnFailure() {
        Result<UserInfo> user = new Result<>();
        // An empty password is refused before any token is stored.
        service.loginCustom("alice", "", user);
        assertTrue(user.error.getCause() instanceof NotAuthorizedError);
        assertFalse(service.isLoggedIn());
    }

    @Test
    public void savedCountryIsKeptAndNullClearsIt() {
        service.saveCountry(new SelectedCountry("nl"));
        assertEquals("nl", service.getSavedCountry().getCountryCode());
        // null clears the saved country instead of storing a null code.
        service.saveCountry(null);
        assertNull(service.getSavedCountry());
    }

    @Test
    public void countriesAreListedForTheProtocolOnceLoggedIn() {
        Result<CountryInfoList> countries = new Result<>();
        // Before login this fails. After login, TCP lists only de and us in table order, because
        // nl has no TCP server.
        service.fetchCountries(Protocol.TCP, countries);
        assertTrue(countries.error.getCause() instanceof NotAuthorizedError);
        login(service, "alice", "secret");
        service.fetchCountries(Protocol.TCP, countries);
        assertEquals(Arrays.asList("de", "us"), countries.value.getCountryCodes());
    }

    @Test
    public void credentialsFollowSavedCountryAndProtocol() {
        login(service, "alice", "secret");
        service.saveCountry(new SelectedCountry("nl"));
        Result<VpnCredentials> credentials = new Result<>();
        service.requestCredentials(Protocol.UDP, credentials);
        assertEquals("nl.vpn.localhost", credentials.value.getServerAddress());
        assertEquals(1194, credentials.value.getServerPort());
        assertEquals("udp", credentials.value.getProtocolName());

        // nl has no TCP server, so this fails; value still holds the UDP credentials, which is why
        // only the error is checked.
        service.requestCredentials(Protocol.TCP, credentials);
        assertTrue(credentials.error.getCause() instanceof ServerUnavailableError);

        // With no saved country any server qualifies, and the first TCP server in the table is de.
        service.saveCountry(null);
        service.requestCredentials(Protocol.TCP, credentials);
        assertEquals("de.vpn.localhost", credentials.value.getServerAddress());
        assertEquals(443, credentials.value.getServerPort());
        assertEquals("tcp", credentials.value.getProtocolName());
    }

    @Test
    public void remainingTrafficIsLimitLessCountedBytes() {
        login(service, "alice", "secret");
        // Used traffic is in plus out, 1000 + 500 = 1500, and remaining is the limit minus 1500.
        VpnStatus.updateByteCount(1000, 500);
        Result<TrafficInfo> traffic = new Result<>();
        service.fetchRemainingTraffic(traffic);
        assertEquals(1500, traffic.value.getUsed());
        assertEquals(traffic.value.getLimit() - 1500, traffic.value.getRemaining());
    }

    @Test
    public void apiExceptionsMapToErrors() {
        // Each code passed as the exception's first argument maps to its own cause class.
        Object[][] cases = {
                {"SERVER_UNAVAILABLE", ServerUnavailableError.class},
                {"SESSIONS_EXCEED", SessionsExceededError.class},
                {"TRAFFIC_EXCEED", TrafficExceededError.class},
                {"NOT_AUTHORIZED", NotAuthorizedError.class},
                {"DEVICES_EXCEED", DevicesExceededError.class},
                {"USER_SUSPENDED", UserSuspendedError.class},
        };
        for (Object[] c : cases) {
            assertEquals(c[1], VpnException.fromApiException(new RequestException((String) c[0], "")).getCause().getClass());
        }
        // With an empty code, the JSON body's result field is read instead.
        assertTrue(VpnException.fromApiException(new RequestException("", "{\"result\":\"USER_SUSPENDED\"}")).getCause() instanceof UserSuspendedError);
        assertTrue(VpnException.fromApiException(new NetworkException("offline")).getCause() instanceof NetworkError);
        // An unknown code falls back to GenericVpnError with the API exception's message.
        ApiException odd = new RequestException("ODD_CODE", "{\"result\":\"ODD_CODE\"}");
        Throwable unknown = VpnException.fromApiException(odd).getCause();
        assertTrue(unknown instanceof GenericVpnError);
        assertEquals(odd.getMessage(), unknown.getMessage());
        // A body that is not JSON also gives GenericVpnError instead of throwing.
        assertTrue(VpnException.fromApiException(new RequestException("", "not json")).getCause() instanceof GenericVpnError);
    }
}
