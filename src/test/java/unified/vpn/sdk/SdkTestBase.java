/*
 * Base class for the Robolectric SDK tests. Before each test it resets the provider's global, the
 * instance map and the callback mode, and after each test it stops any server that was started.
 * Helpers set up the init provider and a PartnerApiServer holding two servers. They also turn
 * callback APIs into blocking calls by idling the main looper until an answer arrives.
 */
package unified.vpn.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standin.PartnerApiServer;

@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected static final String CARRIER = "test_carrier";

    protected Context context;
    protected PartnerApiServer server;

    @Before
    public void resetSdk() {
        context = RuntimeEnvironment.getApplication();
        // Clearing the global and the instance map keeps one test's SDK state out of the next.
        SdkInitProvider.global = null;
        UnifiedSdk.SDK_MAP.clear();
        UnifiedSdkGlobal.update(UnifiedSdkConfig.CallbackMode.UI);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    protected void startSdk() {
        Robolectric.setupContentProvider(UnifiedSdkInitProviderMain.class, UnifiedSdkInitProviderMain.authority(context));
    }

    protected ClientInfo startServer() throws Exception {
        server = new PartnerApiServer();
        // us offers HYDRA_TCP and OPENVPN_TCP, de only HYDRA_TCP; BackendJobsTest's location
        // checks depend on this.
        server.addServer("127.0.1.1", "us1.example", "us", "HYDRA_TCP", "OPENVPN_TCP");
        server.addServer("127.0.1.2", "de1.example", "de", "HYDRA_TCP");
        return new ClientInfo(CARRIER, Collections.singletonList(server.url()), false);
    }

    protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 15-second deadline; the main looper is idled every 5 ms so callbacks posted to it run on
        // the test thread.
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    protected static <T> T await(Consumer<Callback<T>> call) throws Exception {
        AtomicReference<Object> out = new AtomicReference<>();
        CountDownLatch latch = new CountDownLatch(1);
        call.accept(new Callback<T>() {
            @Override
            public void success(T value) {
                out.set(value);
                latch.countDown();
            }

            @Override
            public void failure(VpnException e) {
                out.set(e);
                latch.countDown();
            }
        });
        // Waits by idling the main looper instead of blocking on the latch, so callbacks posted to
        // that looper can run and count it down.
        idleUntil(() -> latch.getCount() == 0);
        // A VpnException passed to failure is rethrown; any success value, null included, is
        // returned.
        if (out.get() instanceof VpnException) {
            throw (VpnException) out.get();
        }
        @SuppressWarnings("unchecked") T result = (T) out.get();
        return result;
    }

    protected static void awaitDone(Consumer<CompletableCallback> call) throws Exception {
        await(cb -> call.accept(new CompletableCallback() {
            @Override
            public void complete() {
                // Completion becomes a success with TRUE, which awaitDone discards.
                cb.success(Boolean.TRUE);
            }

            @Override
            public void error(VpnException e) {
                cb.failure(e);
            }
        }));
    }
}
