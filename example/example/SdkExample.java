/*
 * Drives the SDK through one whole session inside a Robolectric test. First the init provider is
 * set up and a local PartnerApiServer lists two servers. The SDK instance then logs in
 * anonymously, fetches HYDRA_TCP locations, starts a session through the registered loopback
 * transport in the first country, and reads state, traffic and status. Finally it stops and logs
 * out. Each asynchronous SDK call is made blocking by call, and done adapts CompletableCallback
 * requests to that same path. The server is stopped in finally, whether or not a step throws.
 */
package example;

import android.content.Context;

import com.anchorfree.toolkit.clz.ClassSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import standin.LoopbackTransport;
import standin.PartnerApiServer;
import unified.vpn.sdk.AuthMethod;
import unified.vpn.sdk.AvailableLocations;
import unified.vpn.sdk.Callback;
import unified.vpn.sdk.ClientInfo;
import unified.vpn.sdk.CompletableCallback;
import unified.vpn.sdk.ConnectionType;
import unified.vpn.sdk.SessionConfig;
import unified.vpn.sdk.SessionInfo;
import unified.vpn.sdk.TrafficStats;
import unified.vpn.sdk.TransportConfig;
import unified.vpn.sdk.UnifiedSdk;
import unified.vpn.sdk.UnifiedSdkConfig;
import unified.vpn.sdk.UnifiedSdkInitProviderMain;
import unified.vpn.sdk.User;
import unified.vpn.sdk.VpnException;

/**
 * Runs the SDK as an app does: the host creates the init provider, then the app connects.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The provider is created under the authority that getContentProviderUri derives from this
        // context, so it is reachable at the URI the SDK computes for the same context.
        Robolectric.setupContentProvider(UnifiedSdkInitProviderMain.class,
                UnifiedSdkInitProviderMain.getContentProviderUri(context).getAuthority());
        PartnerApiServer server = new PartnerApiServer();
        // Both servers use HYDRA_TCP, the same ConnectionType that the locations request below
        // asks for.
        server.addServer("127.0.1.1", "us1.example", "us", "HYDRA_TCP");
        server.addServer("127.0.1.2", "de1.example", "de", "HYDRA_TCP");
        try {
            // BACKGROUND callback mode is set globally here and again in the per-instance config
            // built below.
            UnifiedSdk.update(UnifiedSdkConfig.CallbackMode.BACKGROUND);
            // The transport is registered under the name "loopback", the same name that the
            // SessionConfig below passes at start; ClassSpec gets the transport class by its name
            // as a string.
            UnifiedSdkInitProviderMain.registerTransport(context,
                    new TransportConfig("loopback", new ClassSpec<>(LoopbackTransport.class.getName())));
            // Carrier "example" with the local server's URL as its only backend URL; false leaves
            // isClearDeviceId off.
            UnifiedSdk sdk = UnifiedSdk.getInstance(new ClientInfo("example", Collections.singletonList(server.url()), false),
                    UnifiedSdkConfig.newBuilder().mode(UnifiedSdkConfig.CallbackMode.BACKGROUND).build());

            // Login has to come first, because CarrierVpn.start rejects a start with "Not logged
            // in" while no access token is stored.
            User user = call(cb -> sdk.getBackend().login(AuthMethod.anonymous(), cb));
            System.out.println("logged in as user " + user.getId());
            AvailableLocations locations = call(cb -> sdk.getBackend().locations(ConnectionType.HYDRA_TCP, cb));
            List<String> countries = locations.getLocations();
            System.out.println("locations: " + countries);

            // countries.get(0) throws IndexOutOfBoundsException if the server returns an empty
            // location list.
            done(cb -> sdk.getVpn().start(new SessionConfig("m_ui", countries.get(0), "loopback", Collections.emptyMap()), cb));
            // UnifiedSdk::getVpnState fits Consumer<Callback<T>>, so it is a static method that
            // takes only the callback.
            System.out.println("state: " + call(UnifiedSdk::getVpnState));
            TrafficStats traffic = call(UnifiedSdk::getTrafficStats);
            System.out.println("traffic: sent " + traffic.getBytesTx() + " bytes, received " + traffic.getBytesRx() + " bytes");
            SessionInfo status = call(UnifiedSdk::getStatus);
            System.out.println("status: " + status.getState() + ", server " + status.getConnectedServerInfo().getIp()
                    + " in " + status.getConnectedServerInfo().getCountry());

            done(cb -> sdk.getVpn().stop("m_ui", cb));
            System.out.println("state: " + call(UnifiedSdk::getVpnState));
            done(cb -> sdk.getBackend().logout(cb));
            // isLoggedIn is read synchronously here, unlike the callback-based calls above.
            System.out.println("logged in: " + sdk.getBackend().isLoggedIn());
        } finally {
            server.stop();
        }
    }

    /**
     * Blocks the calling thread until the request's callback fires. success completes the future
     * with the value, while failure completes it with the VpnException, which get rethrows wrapped
     * in an ExecutionException. A callback that never fires ends in a TimeoutException after 30
     * seconds.
     */
    private static <T> T call(Consumer<Callback<T>> request) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        request.accept(new Callback<T>() {
            @Override
            public void success(T value) {
                result.complete(value);
            }

            @Override
            public void failure(VpnException e) {
                result.completeExceptionally(e);
            }
        });
        return result.get(30, TimeUnit.SECONDS);
    }

    /**
     * Maps complete to success(Boolean.TRUE), so the future gets a non-null value, and passes
     * error through as failure.
     */
    private static void done(Consumer<CompletableCallback> request) throws Exception {
        call(cb -> request.accept(new CompletableCallback() {
            @Override
            public void complete() {
                cb.success(Boolean.TRUE);
            }

            @Override
            public void error(VpnException e) {
                cb.failure(e);
            }
        }));
    }
}
