/*
 * Robolectric tests of the VPN lifecycle through the public static API, against the server from
 * startServer and the LoopbackTransport class. They cover start, stop, restart and config updates,
 * refusals, listener delivery, session status, a cancelled coroutine scope, switching location,
 * the VPN permission, reconnection after a crash and the debug credential hooks. Most tests begin
 * with sdk(true), which starts the SDK, registers the loopback transport and logs in. They then
 * block on each call with await or awaitDone so the next assertion sees its result. UnifiedSdk and
 * UnifiedSdkProtocol are used interchangeably, and listeners added through one are removed through
 * the other.
 */
package unified.vpn.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.anchorfree.bolts.Task;
import com.anchorfree.toolkit.clz.ClassSpec;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

import standin.LoopbackTransport;

public class VpnJobsTest extends SdkTestBase {
    /**
     * Shared session with reason m_ui, location us, transport loopback and no extra params. Every
     * stop here passes the same m_ui reason.
     */
    private static final SessionConfig US = new SessionConfig("m_ui", "us", "loopback", Collections.emptyMap());

    /**
     * Starts the SDK, then the server, and registers loopback by class name before any start can
     * refer to it. It logs in anonymously only when asked; sdk(false) leaves the user logged out
     * for the refusal test.
     */
    private UnifiedSdk sdk(boolean login) throws Exception {
        startSdk();
        ClientInfo info = startServer();
        SdkInitProvider.registerTransport(context, new TransportConfig("loopback", new ClassSpec<>(LoopbackTransport.class.getName())));
        UnifiedSdk sdk = UnifiedSdk.getInstance(info);
        if (login) {
            SdkTestBase.<User>await(cb -> sdk.getBackend().login(AuthMethod.anonymous(), cb));
        }
        return sdk;
    }

    /**
     * Appends each delivered state in order and ignores errors.
     */
    private static VpnStateListener recorder(List<VpnState> states) {
        return new VpnStateListener() {
            @Override
            public void vpnStateChanged(VpnState state) {
                states.add(state);
            }

            @Override
            public void vpnError(VpnException e) {
            }
        };
    }

    @Test
    public void vpnStartsStopsRestartsAndUpdates() throws Exception {
        Vpn vpn = sdk(true).getVpn();
        assertEquals(0L, (long) await(vpn::getStartTimestamp));

        awaitDone(cb -> vpn.start(US, cb));
        assertEquals(VpnState.CONNECTED, await(UnifiedSdk::getVpnState));
        assertTrue(await(vpn::getStartTimestamp) > 0);

        awaitDone(cb -> vpn.updateConfig(new SessionConfig("m_other", "us", "loopback", Collections.emptyMap()), cb));
        assertEquals("m_other", await(UnifiedSdk::getStatus).getSessionConfig().getReason());

        awaitDone(cb -> vpn.restart(US, cb));
        SessionInfo restarted = await(UnifiedSdk::getStatus);
        assertEquals(VpnState.CONNECTED, restarted.getState());
        assertEquals("m_ui", restarted.getSessionConfig().getReason());

        awaitDone(cb -> vpn.stop("m_ui", cb));
        assertEquals(VpnState.IDLE, await(UnifiedSdk::getVpnState));
        assertEquals(0L, (long) await(vpn::getStartTimestamp));
    }

    @Test
    public void startFailsWhenNotLoggedInOrTransportUnknown() throws Exception {
        UnifiedSdk sdk = sdk(false);
        assertThrows(VpnException.class, () -> awaitDone(cb -> sdk.getVpn().start(US, cb)));

        SdkTestBase.<User>await(cb -> sdk.getBackend().login(AuthMethod.anonymous(), cb));
        SessionConfig unknown = new SessionConfig("m_ui", "us", "wireguard", Collections.emptyMap());
        VpnException e = assertThrows(VpnException.class, () -> awaitDone(cb -> sdk.getVpn().start(unknown, cb)));
        assertTrue(e.getMessage().contains("wireguard"));
        assertEquals(VpnState.IDLE, await(UnifiedSdk::getVpnState));
    }

    @Test
    public void listenersHearStatesTrafficAndTransportEvents() throws Exception {
        Vpn vpn = sdk(true).getVpn();
        List<VpnState> states = new CopyOnWriteArrayList<>();
        List<VpnState> removedStates = new CopyOnWriteArrayList<>();
        List<Long> traffic = new CopyOnWriteArrayList<>();
        List<Long> removedTraffic = new CopyOnWriteArrayList<>();
        List<Bundle> calls = new CopyOnWriteArrayList<>();
        List<Bundle> removedCalls = new CopyOnWriteArrayList<>();
        VpnStateListener removedState = recorder(removedStates);
        TrafficListener removedTrafficListener = (tx, rx) -> removedTraffic.add(tx + rx);
        VpnCallback removedCall = removedCalls::add;

        UnifiedSdkProtocol.addVpnStateListener(recorder(states));
        UnifiedSdk.addTrafficListener((tx, rx) -> traffic.add(tx + rx));
        UnifiedSdkProtocol.addVpnCallListener(calls::add);
        UnifiedSdk.addVpnStateListener(removedState);
        UnifiedSdkProtocol.addTrafficListener(removedTrafficListener);
        UnifiedSdk.addVpnCallListener(removedCall);
        // Removing the listeners before those first callbacks arrive would make the later
        // single-entry assertions depend on timing.
        idleUntil(() -> !removedStates.isEmpty() && !removedTraffic.isEmpty());
        UnifiedSdkProtocol.removeVpnStateListener(removedState);
        UnifiedSdk.removeTrafficListener(removedTrafficListener);
        UnifiedSdkProtocol.removeVpnCallListener(removedCall);

        awaitDone(cb -> vpn.start(US, cb));
        TrafficStats stats = await(UnifiedSdkProtocol::getTrafficStats);
        assertTrue(stats.getBytesTx() > 0 && stats.getBytesRx() > 0);
        // The newest traffic callback must match the stats. LoopbackTransport reports the connect
        // form as sent bytes and the server reply as received bytes: two 36-character UUIDs give a
        // 91-byte form, and {} gives 2.
        assertEquals(stats.getBytesTx() + stats.getBytesRx(), (long) traffic.get(traffic.size() - 1));
        // Exactly one transport event arrives per connect, carrying the server IP from the issued
        // credentials.
        assertEquals(1, calls.size());
        assertEquals("127.0.1.1", calls.get(0).getString("server"));

        awaitDone(cb -> vpn.stop("m_ui", cb));
        // Stopping again while already idle must still complete without an error.
        awaitDone(cb -> vpn.stop("m_ui", cb));
        assertEquals(VpnState.IDLE, await(UnifiedSdkProtocol::getVpnState));
        // The full sequence, starting with the IDLE delivered on registration.
        assertEquals(Arrays.asList(VpnState.IDLE, VpnState.CONNECTING_CREDENTIALS, VpnState.CONNECTING_VPN,
                VpnState.CONNECTED, VpnState.DISCONNECTING, VpnState.IDLE), states);
        assertEquals(Collections.singletonList(VpnState.IDLE), removedStates);
        assertEquals(Collections.singletonList(0L), removedTraffic);
        assertTrue(removedCalls.isEmpty());
    }

    @Test
    public void statusIsEmptyWhenIdleAndNamesTheServerWhenConnected() throws Exception {
        Vpn vpn = sdk(true).getVpn();
        SessionInfo idle = await(UnifiedSdk::getStatus);
        assertEquals(VpnState.IDLE, idle.getState());
        assertEquals("", idle.getTransport());
        assertEquals("", idle.getSessionConfig().getLocation());
        assertNull(idle.getCredentials());
        assertEquals("", idle.getConnectedServerInfo().getIp());

        awaitDone(cb -> vpn.start(US, cb));
        SessionInfo connected = await(UnifiedSdkProtocol::getStatus);
        assertEquals(VpnState.CONNECTED, connected.getState());
        assertEquals("us", connected.getSessionConfig().getLocation());
        assertEquals("loopback", connected.getTransport());
        assertEquals(CARRIER, connected.getCarrier());
        assertEquals(connected.getCredentials().getConfig(), connected.getConfig());
        assertTrue(connected.getTransportConfig().contains(LoopbackTransport.class.getName()));
        assertEquals("127.0.1.1", connected.getConnectedServerInfo().getIp());
        assertEquals("us", connected.getConnectedServerInfo().getCountry());
    }

    @Test
    public void statusFailsOnACancelledScope() throws Exception {
        startSdk();
        CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO());
        CoroutineScopeKt.cancel(scope, null);
        Task<SessionInfo> status = new SessionInfoUseCase(SdkInitProvider.global.remoteVpn,
                DepsLocator.instance().provide(SwitcherParametersReader.class), scope).getStatus();
        // waitForCompletion returns false on timeout, so this fails if the task never finishes.
        assertTrue(status.waitForCompletion(10, TimeUnit.SECONDS));
        assertTrue(status.isFaulted());
    }

    @Test
    public void countryStartAfterAnOptimalStartConnectsInThatCountry() throws Exception {
        Vpn vpn = sdk(true).getVpn();
        awaitDone(cb -> vpn.start(new SessionConfig("m_ui", "", "loopback", Collections.emptyMap()), cb));
        awaitDone(cb -> vpn.stop("m_ui", cb));
        awaitDone(cb -> vpn.start(new SessionConfig("m_ui", "de", "loopback", Collections.emptyMap()), cb));
        assertEquals("de", await(UnifiedSdk::getStatus).getConnectedServerInfo().getCountry());
    }

    @Test
    public void vpnPermissionIsGrantedOrRequested() throws Exception {
        startSdk();
        ShadowVpnService.setPrepareResult(null);
        assertTrue(VpnPermissions.granted());
        awaitDone(VpnPermissions::request);

        ComponentName consent = new ComponentName("com.android.vpndialogs", "com.android.vpndialogs.ConfirmDialog");
        ShadowVpnService.setPrepareResult(new Intent().setComponent(consent));
        assertFalse(VpnPermissions.granted());
        assertThrows(VpnException.class, () -> awaitDone(VpnPermissions::request));
        assertEquals(consent, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
    }

    @Test
    public void crashedSessionComesBackOnlyWhileReconnectionIsEnabled() throws Exception {
        Vpn vpn = sdk(true).getVpn();
        awaitDone(cb -> vpn.start(US, cb));
        List<VpnState> states = new CopyOnWriteArrayList<>();
        UnifiedSdk.addVpnStateListener(recorder(states));
        idleUntil(() -> !states.isEmpty());

        awaitDone(VpnCrash::crash);
        idleUntil(() -> states.size() == 5);
        assertEquals(Arrays.asList(VpnState.CONNECTED, VpnState.IDLE, VpnState.CONNECTING_CREDENTIALS,
                VpnState.CONNECTING_VPN, VpnState.CONNECTED), states);
        assertEquals("a_network", await(UnifiedSdk::getStatus).getSessionConfig().getReason());

        UnifiedSdk.setReconnectionEnabled(false);
        awaitDone(VpnCrash::crash);
        // Uses real time, not the looper clock, so a reconnect has three seconds to show before
        // the IDLE check.
        long until = System.currentTimeMillis() + 3000;
        idleUntil(() -> System.currentTimeMillis() > until);
        assertEquals(VpnState.IDLE, await(UnifiedSdk::getVpnState));
    }

    @Test
    public void debugHooksDecideWhichCredentialsConnect() throws Exception {
        Vpn vpn = sdk(true).getVpn();
        UnifiedSdkDebug debug = new UnifiedSdkDebug();
        debug.expireCredentialsUserNamePassword(CARRIER, "intruder", "wrong");
        String first = sessionUser(vpn);

        debug.expireCredentials(CARRIER);
        debug.notExpireCredentials(CARRIER);
        assertEquals(first, sessionUser(vpn));

        debug.expireCredentials(CARRIER);
        assertNotEquals(first, sessionUser(vpn));

        debug.expireCredentialsUserNamePassword(CARRIER, "intruder", "wrong");
        assertThrows(VpnException.class, () -> awaitDone(cb -> vpn.start(US, cb)));
        assertEquals(VpnState.IDLE, await(UnifiedSdk::getVpnState));
    }

    /**
     * Runs one full start, read, stop cycle and returns the username of the credentials used. The
     * stop lets the next call start again.
     */
    private static String sessionUser(Vpn vpn) throws Exception {
        awaitDone(cb -> vpn.start(US, cb));
        String user = await(UnifiedSdk::getStatus).getCredentials().getUsername();
        awaitDone(cb -> vpn.stop("m_ui", cb));
        return user;
    }
}
