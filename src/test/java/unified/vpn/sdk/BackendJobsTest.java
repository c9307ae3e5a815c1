/*
 * Tests the SDK backend end to end against the local PartnerApiServer from SdkTestBase. The tests
 * cover login and logout with a listener, account values held by the server, URL fallback,
 * reported requests, SDK info, remote config and the DNS cache. Each test starts the server and
 * the init provider itself. Callbacks are driven through await and awaitDone, which idle the main
 * looper until an answer arrives. Analytics delegates collect "path code" strings in copy-on-write
 * lists, so appends made from another thread stay visible to the test thread.
 */
package unified.vpn.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackendJobsTest extends SdkTestBase {

    /**
     * The server starts first so its URL goes into the ClientInfo; getInstance then returns the
     * default instance for that client.
     */
    private UnifiedSdk sdk() throws Exception {
        ClientInfo info = startServer();
        startSdk();
        return UnifiedSdk.getInstance(info);
    }

    private static User login(Backend backend) throws Exception {
        return await(cb -> backend.login(AuthMethod.anonymous(), cb));
    }

    private static User currentUser(Backend backend) throws Exception {
        return await(cb -> backend.currentUser(cb));
    }

    @Test
    public void loginLogoutAndToken() throws Exception {
        Backend backend = sdk().getBackend();
        List<Boolean> heard = new CopyOnWriteArrayList<>();
        // The listener records each logged-in value it is told, which builds the six-entry list
        // checked at the end.
        ObservableSubscription subscription = backend.listenIsLoggedIn(new Callback<Boolean>() {
            @Override
            public void success(Boolean loggedIn) {
                heard.add(loggedIn);
            }

            @Override
            public void failure(VpnException e) {
            }
        });

        User device = login(backend);
        String deviceToken = backend.getAccessToken();
        // A second anonymous login returns the same device user, while the custom token login next
        // gives a different user that becomes current.
        User sameDevice = await(cb -> backend.login(AuthMethod.anonymous(), new Bundle(), cb));
        User custom = await(cb -> backend.login(AuthMethod.customToken("app-token"), new Bundle(), new Bundle(), cb));
        assertEquals(device.getId(), sameDevice.getId());
        assertNotEquals(device.getId(), custom.getId());
        Boolean loggedIn = await(cb -> backend.isLoggedIn(cb));
        assertTrue(loggedIn && backend.isLoggedIn());
        String token = await(cb -> backend.getAccessToken(cb));
        assertEquals(backend.getAccessToken(), token);
        User current = currentUser(backend);
        assertEquals(custom.getId(), current.getId());

        // Putting back the device token makes currentUser answer the device user again, so the
        // backend reads whichever token is stored.
        new UnifiedSdkDebug().updateAccessToken(CARRIER, deviceToken);
        current = await(cb -> backend.currentUser(new Bundle(), cb));
        assertEquals(device.getId(), current.getId());

        awaitDone(cb -> backend.logout(cb));
        loggedIn = await(cb -> backend.isLoggedIn(cb));
        assertFalse(loggedIn);
        assertEquals("", backend.getAccessToken());
        // After logout, currentUser must fail with a VpnException.
        assertThrows(VpnException.class, () -> currentUser(backend));

        login(backend);
        awaitDone(cb -> backend.logout(new Bundle(), cb));
        subscription.cancel();
        login(backend);
        // Three logins give three trues, the logout a false, the next login a true, the second
        // logout a false. The login after cancel adds nothing, and no value was heard on
        // subscribe.
        assertEquals(List.of(true, true, true, false, true, false), heard);
    }

    @Test
    public void accountValuesComeFromTheServer() throws Exception {
        Backend backend = sdk().getBackend();
        login(backend);
        RemainingTraffic traffic = await(cb -> backend.remainingTraffic(cb));
        assertFalse(traffic.isUnlimited());
        // A fresh account has used nothing, so the remaining traffic equals the limit.
        assertEquals(0, traffic.getTrafficUsed());
        assertEquals(traffic.getTrafficLimit(), traffic.getTrafficRemaining());
        AvailableLocations hydra = await(cb -> backend.locations(ConnectionType.HYDRA_TCP, cb));
        AvailableLocations openVpn = await(cb -> backend.locations(ConnectionType.OPENVPN_TCP, new Bundle(), cb));
        // Locations follow the servers added in startServer: us offers both protocols, de offers
        // only HYDRA_TCP.
        assertEquals(List.of("de", "us"), hydra.getLocations());
        assertEquals(List.of("us"), openVpn.getLocations());

        // Four purchases, one through each overload, make the traffic unlimited.
        awaitDone(cb -> backend.purchase("raw-1", cb));
        awaitDone(cb -> backend.purchase("raw-2", new Bundle(), cb));
        awaitDone(cb -> backend.purchase("sku", "raw-3", cb));
        awaitDone(cb -> backend.purchase("sku", "raw-4", new Bundle(), cb));
        traffic = await(cb -> backend.remainingTraffic(new Bundle(), cb));
        assertTrue(traffic.isUnlimited());

        // Purchase ids run 1 to 4 in the order made. Deleting all four restores the limit, and
        // deleting id 4 again fails.
        for (int id = 1; id <= 3; id++) {
            int purchaseId = id;
            awaitDone(cb -> backend.deletePurchase(purchaseId, cb));
        }
        awaitDone(cb -> backend.deletePurchase(4, new Bundle(), cb));
        traffic = await(cb -> backend.remainingTraffic(cb));
        assertFalse(traffic.isUnlimited());
        assertThrows(VpnException.class, () -> awaitDone(cb -> backend.deletePurchase(4, cb)));
    }

    @Test
    public void fallbackUrlsPassOverADeadUrl() throws Exception {
        startServer();
        startSdk();
        // Port bound and released at once, so connections to it are refused.
        String dead = deadUrl();
        List<String> heard = new CopyOnWriteArrayList<>();
        UnifiedSdk.setBackendAnalyticsDelegate((event, params) -> heard.add(params.getString("path") + " " + params.getInt("code")));
        Backend backend = UnifiedSdk.getInstance(new ClientInfo(CARRIER, List.of(dead), false)).getBackend();
        // With only the dead URL configured, login fails.
        assertThrows(VpnException.class, () -> login(backend));

        // The live URL is added after the dead one and fallback is turned on. Rotator stats are
        // cleared so no earlier failure changes the order tried.
        UnifiedSdk.update(List.of(dead, server.url()));
        UnifiedSdk.setUseFallbackUrls(true);
        new UnifiedSdkDebug().clearUrlRotatorStats();
        heard.clear();
        login(backend);
        idleUntil(() -> heard.size() == 3);
        // Code 0 marks the failed request to the dead URL; the live URL then answers the login and
        // the config fetch that follows it.
        assertEquals(List.of("user/login 0", "user/login 200", "user/config 200"), heard);
        heard.clear();
        currentUser(backend);
        // The rotator now goes straight to the live URL, so a single request is reported.
        assertEquals(List.of("user/current 200"), heard);

        // With fallback turned off again through the debug class, the next request fails.
        new UnifiedSdkDebug().setUseFallbackUrls(false);
        assertThrows(VpnException.class, () -> currentUser(backend));
    }

    @Test
    public void loginTriesEachUrlOnceEvenWhenTheLiveOneFailedBefore() throws Exception {
        startServer();
        startSdk();
        // The live URL is marked failed beforehand, yet login must still reach it after trying
        // each dead URL once.
        DepsLocator.instance().provide(ReportUrlPrefs.class).failure(server.url());
        List<String> heard = new CopyOnWriteArrayList<>();
        UnifiedSdk.setBackendAnalyticsDelegate((event, params) -> heard.add(params.getString("path") + " " + params.getInt("code")));
        login(UnifiedSdk.getInstance(new ClientInfo(CARRIER, List.of(deadUrl(), deadUrl(), server.url()), false)).getBackend());
        // Only the first three reports are checked, since a config fetch may follow the login.
        assertEquals(List.of("user/login 0", "user/login 0", "user/login 200"), heard.subList(0, 3));
    }

    private static String deadUrl() throws Exception {
        // Backlog 1 on loopback; try-with-resources closes the socket before the URL is used, so
        // nothing listens on that port.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    @Test
    public void infoNamesDeviceCarrierAndToken() throws Exception {
        UnifiedSdk sdk = sdk();
        SdkInfo before = await(sdk::getInfo);
        // Before login the info holds no token but already names the carrier.
        assertEquals("", before.getAccessToken());
        assertEquals(CARRIER, before.getCarrierId());
        login(sdk.getBackend());
        SdkInfo after = await(sdk::getInfo);
        assertEquals(sdk.getBackend().getAccessToken(), after.getAccessToken());
        // Login changes the token but keeps the device id.
        assertEquals(before.getDeviceId(), after.getDeviceId());

        String deviceId = DepsLocator.instance().provide(DeviceIDProvider.class).getDeviceId();
        // The default instance reports a device id that differs from the provider's raw id. The
        // "clear" instance, built with its last ClientInfo argument true, reports the raw id
        // unchanged.
        assertNotEquals(deviceId, after.getDeviceId());
        UnifiedSdk clear = UnifiedSdk.getInstance("clear", new ClientInfo("other", List.of(server.url()), true),
                UnifiedSdkConfig.newBuilder().build());
        SdkInfo clearInfo = await(clear::getInfo);
        assertEquals(deviceId, clearInfo.getDeviceId());
    }

    @Test
    public void remoteConfigArrivesAfterLogin() throws Exception {
        UnifiedSdk sdk = sdk();
        server.putRemoteConfig(CARRIER, "{\"greeting\":\"hello\"}");
        // Remote config is not fetched before login.
        assertNull(sdk.getRemoteConfig().get("greeting"));
        login(sdk.getBackend());
        // Waits for the fetch that follows login; a key the server never sent reads as null.
        idleUntil(() -> "hello".equals(sdk.getRemoteConfig().get("greeting")));
        assertNull(sdk.getRemoteConfig().get("absent"));
    }

    @Test
    public void reportingDelegateHearsEachRequest() throws Exception {
        Backend backend = sdk().getBackend();
        List<String> heard = new CopyOnWriteArrayList<>();
        UnifiedSdk.setBackendAnalyticsDelegate((event, params) ->
                heard.add(event + " " + params.getString("path") + " " + params.getInt("code")));
        login(backend);
        idleUntil(() -> heard.size() == 2);
        awaitDone(cb -> backend.logout(cb));
        assertThrows(VpnException.class, () -> currentUser(backend));
        // Login is followed by a config request, so two reports are awaited before logout; the
        // failing currentUser reports its 401 as well.
        assertEquals(List.of("backend_request user/login 200", "backend_request user/config 200",
                "backend_request user/logout 200", "backend_request user/current 401"), heard);
    }

    @Test
    public void dnsCacheAnswersWhenTheLiveLookupFails() throws Exception {
        // Cache-backed resolver whose saved answers live in key-value storage in the test context.
        CachedDns dns = new CachedDns(new ProtectedDns(), new InetAddressesStorage(new KeyValueStorageImpl(context)));
        // rejected by the resolver at once, network or not
        String failing = "[offline";
        // Nothing is cached yet, so the failing name gives an empty list.
        assertTrue(dns.lookup(failing).isEmpty());
        List<InetAddress> live = dns.lookup("localhost");
        assertFalse(live.isEmpty());
        // After clear() the failing lookup answers with the addresses saved from the localhost
        // lookup, so clear() leaves the stored cache; clearCache() removes it.
        dns.clear();
        assertEquals(live, dns.lookup(failing));
        dns.clearCache();
        assertTrue(dns.lookup(failing).isEmpty());
    }
}
