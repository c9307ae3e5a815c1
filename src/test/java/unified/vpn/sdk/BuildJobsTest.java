/*
 * Tests SDK start-up through the init content provider, transport registration kept by the config
 * source, and the map of instances by name. The shared ClientInfo points at port 1 on loopback,
 * and none of these tests sends a backend request.
 */
package unified.vpn.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.anchorfree.bolts.Task;
import com.anchorfree.toolkit.clz.ClassSpec;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class BuildJobsTest extends SdkTestBase {

    private static final ClientInfo CLIENT =
            new ClientInfo(CARRIER, Collections.singletonList("http://127.0.0.1:1/"), false);

    @Test
    public void startWiresSdkAndInitAnswersDone() {
        // Before the provider is set up, getInstance throws NotInitializedException.
        assertThrows(NotInitializedException.class, () -> UnifiedSdk.getInstance(CLIENT));

        startSdk();

        assertNotNull(SdkInitProvider.global);
        // The provider's init call answers a bundle whose done flag is true.
        Bundle ret = context.getContentResolver()
                .call(UnifiedSdkInitProviderMain.getContentProviderUri(context), "init", null, null);
        assertTrue(ret.getBoolean("done"));
    }

    @Test
    public void transportsKeepFirstOfAName() throws Exception {
        startSdk();
        UnifiedSdkConfigSource source = DepsLocator.instance().provide(UnifiedSdkConfigSource.class);

        // A second transport registered under a name already taken is ignored, and the first is
        // kept.
        SdkInitProvider.registerTransport(context, new TransportConfig("loop", new ClassSpec<>("standin.LoopbackTransport")));
        SdkInitProvider.registerTransport(context, new TransportConfig("loop", new ClassSpec<>("other.Transport")));
        List<TransportConfig> stored = result(source.loadTransports());
        assertEquals(1, stored.size());
        assertEquals("standin.LoopbackTransport", stored.get(0).getTransport().getType());

        // update replaces the whole stored list, so "loop" is gone and only a and b remain in
        // order.
        awaitDone(cb -> UnifiedSdk.update(Arrays.asList(
                new TransportConfig("a", new ClassSpec<>("standin.LoopbackTransport")),
                new TransportConfig("b", new ClassSpec<>("standin.LoopbackTransport"))), cb));
        assertEquals(Arrays.asList("a", "b"), names(result(source.loadTransports())));

        KeyValueStorage storage = DepsLocator.instance().provide(KeyValueStorage.class);
        // With corrupt JSON under the transports key, registerTransport leaves the stored string
        // as it was.
        storage.edit().putString("sdk:config:transports", "[{").apply();
        SdkInitProvider.registerTransport(context, new TransportConfig("c", new ClassSpec<>("standin.LoopbackTransport")));
        assertEquals("[{", storage.getString("sdk:config:transports", ""));
    }

    @Test
    public void instancesOnePerNameUntilCleared() {
        startSdk();
        UnifiedSdk sdk = UnifiedSdk.getInstance(CLIENT);
        assertSame(sdk, UnifiedSdk.getInstance(CLIENT));
        // The instance created for CLIENT is also stored under DEFAULT.
        assertSame(sdk, UnifiedSdk.getInstance(UnifiedSdk.DEFAULT));
        UnifiedSdk other = UnifiedSdk.getInstance("other", CLIENT, UnifiedSdkConfig.newBuilder().build());
        assertNotSame(sdk, other);

        UnifiedSdk.clearInstance(UnifiedSdk.DEFAULT);
        // Fetching a cleared name without ClientInfo throws NullPointerException; other names
        // remain, and fetching with CLIENT builds a new instance.
        assertThrows(NullPointerException.class, () -> UnifiedSdk.getInstance(UnifiedSdk.DEFAULT));
        assertSame(other, UnifiedSdk.getInstance("other"));
        assertNotSame(sdk, UnifiedSdk.getInstance(CLIENT));

        UnifiedSdk.clearInstances();
        // clearInstances empties the map, so every name then throws.
        assertThrows(NullPointerException.class, () -> UnifiedSdk.getInstance("other"));
        assertThrows(NullPointerException.class, () -> UnifiedSdk.getInstance("unknown"));
    }

    /**
     * Waits up to ten seconds for the task; a timeout fails the test.
     */
    private static <T> T result(Task<T> task) throws InterruptedException {
        assertTrue(task.waitForCompletion(10, TimeUnit.SECONDS));
        return task.getResult();
    }

    private static List<String> names(List<TransportConfig> configs) {
        List<String> names = new ArrayList<>();
        for (TransportConfig config : configs) {
            names.add(config.getName());
        }
        return names;
    }
}
