/*
 * Builds a RemoteConfigLoader for one carrier from an options map supplied through DepsLocator.
 * The map must hold a ClientInfo under "client" and may hold a CarrierBackend under "backend";
 * when no backend is given, one is built here with its own router and single-thread executor. The
 * loader gets a source that asks the backend whether the user is logged in before fetching remote
 * config. It also gets a repository keyed by the same carrier id, so loading and storage stay tied
 * to one carrier.
 */
package unified.vpn.sdk;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.anchorfree.bolts.Task;
import com.google.gson.Gson;

import java.util.Map;
import java.util.concurrent.Executors;

class RemoteConfigLoaderFactory implements DepsLocator.DepsFactory<RemoteConfigLoader> {

    @NonNull
    private final Context context;
    private UnifiedSdkConfigSource configSource;
    @NonNull
    private final Gson gson;
    @NonNull
    private final KeyValueStorage keyValueStorage;
    @NonNull
    private final EventBus eventBus;

    public RemoteConfigLoaderFactory(
            @NonNull Context context,
            @NonNull UnifiedSdkConfigSource configSource,
            @NonNull Gson gson,
            @NonNull KeyValueStorage keyValueStorage,
            @NonNull EventBus eventBus
    ) {
        this.context = context;
        this.configSource = configSource;
        this.gson = gson;
        this.keyValueStorage = keyValueStorage;
        this.eventBus = eventBus;
    }

    /**
     * Returns null rather than throwing when the map or its "client" entry is missing, so callers
     * must handle a null loader; a value of the wrong type under either key fails the cast with
     * ClassCastException.
     */
    @Nullable
    @Override
    public RemoteConfigLoader create(@Nullable Map<String, Object> opts) {
        if (opts == null) {
            return null;
        }
        ClientInfo clientInfo = (ClientInfo) opts.get("client");
        if (clientInfo == null) {
            return null;
        }
        CarrierBackend backend = (CarrierBackend) opts.get("backend");
        if (backend == null) {
            // A backend built on this path is separate from the one an SDK instance creates, uses
            // a router tagged "remote-config", and owns a new single-thread executor.
            RemoteVpnBolts remoteVpnBolts = DepsLocator.instance().provide(RemoteVpnBolts.class);
            backend = CarrierFactory.createBackend(
                    context,
                    clientInfo,
                    "5.0.2-RC4",
                    AndroidExtensions.getAppVersion(context),
                    new RouterProvider(
                            configSource,
                            "remote-config",
                            remoteVpnBolts
                    ),
                    Executors.newSingleThreadExecutor()
            );
        }
        RemoteConfigAccess remoteConfigAccess = DepsLocator.instance().provide(RemoteConfigAccess.class);
        BackendBolts backendBolts = new BackendBolts(backend);

        return new RemoteConfigLoader(
                keyValueStorage,
                new RemoteConfigSource() {
                    @NonNull
                    @Override
                    public Task<Boolean> canLoad() {
                        return backendBolts.isLoggedIn();
                    }

                    @NonNull
                    @Override
                    public Task<CallbackData> load() {
                        return backendBolts.remoteConfig();
                    }
                },
                clientInfo.getCarrierId(),
                new RemoteConfigRepository(
                        gson,
                        remoteConfigAccess,
                        clientInfo.getCarrierId()

                ),
                eventBus
        );
    }
}
