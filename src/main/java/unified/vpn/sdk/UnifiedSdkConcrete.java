/*
 * Builds and owns the per-carrier objects behind one UnifiedSdk instance: a carrier backend, a VPN
 * controller, remote config, config and a Cnl store, all keyed by the client's carrier id. Shared
 * services come from DepsLocator, so UnifiedSdk.init must have configured it first. The
 * constructor also subscribes to the event bus, reloading remote config after a login for this
 * carrier and restarting the last session when a state switch for this carrier reports CONNECTED
 * while the current state reads IDLE. clear cancels that subscription and clears the VPN, and
 * UnifiedSdk.clearInstance calls it when the instance leaves SDK_MAP.
 */
package unified.vpn.sdk;

import android.content.Context;

import androidx.annotation.NonNull;

import com.anchorfree.bolts.Task;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

class UnifiedSdkConcrete implements UnifiedSdk {
    @NonNull
    private final ClientInfo clientInfo;
    @NonNull
    private final VpnImpl vpn;
    @NonNull
    private final BackendImpl backend;
    @NonNull
    private final Config config;
    @NonNull
    private final RemoteConfig remoteConfig;
    @NonNull
    private final DeviceIDProvider deviceIDProvider;
    @NonNull
    private final EventBus.BusSubscription busSubscription;
    @NonNull
    private final CarrierCnl cnl;
    private final EventBus eventBus;

    UnifiedSdkConcrete(@NonNull ClientInfo clientInfo, @NonNull UnifiedSdkConfig sdkConfig) {
        this.clientInfo = clientInfo;
        CarrierDepsHolder holder = DepsLocator.instance().provide(CarrierDepsHolder.class);
        KeyValueStorage prefs = DepsLocator.instance().provide(KeyValueStorage.class);
        UnifiedSdkConfigSource configSource = DepsLocator.instance().provide(UnifiedSdkConfigSource.class);
        SwitcherParametersReader startHelper = DepsLocator.instance().provide(SwitcherParametersReader.class);
        deviceIDProvider = DepsLocator.instance().provide(DeviceIDProvider.class);
        eventBus = DepsLocator.instance().provide(EventBus.class);
        Context appContext = UnifiedSdkGlobal.getContext();
        String appVersion = AndroidExtensions.getAppVersion(UnifiedSdkGlobal.getContext());
        RemoteVpnBolts remoteVpnBolts = DepsLocator.instance().provide(RemoteVpnBolts.class);
        RouterProvider routerProvider = new RouterProvider(configSource, "client", remoteVpnBolts);
        // Backend, VPN and Cnl each get an executor that UnifiedSdkDeps picks from the config's
        // mode.
        CarrierBackend carrierBackend = CarrierFactory.createBackend(
                appContext,
                clientInfo,
                "5.0.2-RC4",
                appVersion,
                routerProvider,
                UnifiedSdkDeps.executor(sdkConfig.getMode())
        );
        CarrierVpn carrierVpn = new CarrierVpn(UnifiedSdkGlobal.getContext(),
                remoteVpnBolts,
                new BackendBolts(carrierBackend),
                clientInfo,
                configSource,
                eventBus, startHelper,
                UnifiedSdkDeps.executor(sdkConfig.getMode()));

        // Registering under the carrier id lets other code look up this instance's backend and VPN
        // by that id.
        holder.backends.put(clientInfo.getCarrierId(), carrierBackend);
        holder.vpns.put(clientInfo.getCarrierId(), carrierVpn);
        vpn = new VpnImpl(carrierVpn);
        backend = new BackendImpl(carrierBackend);
        Gson gson = DepsLocator.instance().provide(Gson.class);
        // Besides the mode-based executor, the Cnl store also gets a new single-thread executor of
        // its own.
        cnl = new CarrierCnl(gson, prefs, clientInfo.getCarrierId(), eventBus, Executors.newSingleThreadExecutor(), UnifiedSdkDeps.executor(sdkConfig.getMode()));


        // Putting the backend under "backend" makes RemoteConfigLoaderFactory reuse it instead of
        // building a second one; the same map also goes to CarrierConfigFactory.
        Map<String, Object> opts = new HashMap<>();
        opts.put("client", clientInfo);
        opts.put("backend", carrierBackend);

        RemoteConfigLoader remoteConfigLoader = DepsLocator.instance().provide(RemoteConfigLoader.class, opts);
        RemoteConfigAccess remoteConfigAccess = DepsLocator.instance().provide(RemoteConfigAccess.class);
        RemoteConfigRepository remoteConfigRepository = new RemoteConfigRepository(
                gson,
                remoteConfigAccess,
                clientInfo.getCarrierId()
        );
        remoteConfig = new CarrierRemoteConfig(remoteConfigRepository, remoteConfigLoader);
        AccessTokenRepository tokenRepository = new AccessTokenRepository(prefs, clientInfo.getCarrierId());
        // The access token is passed as a method reference, so it can be read later rather than
        // fixed at construction.
        config = CarrierConfigFactory.Companion.create(
                opts,
                gson,
                tokenRepository::getAccessToken,
                prefs,
                clientInfo.getCarrierId(),
                appVersion,
                "5.0.2-RC4"
        );

        busSubscription = eventBus.register(o -> {
            if (o instanceof CarrierLoginEvent) {
                CarrierLoginEvent event = (CarrierLoginEvent) o;
                // The bus is shared by every instance, so the carrier id check keeps another
                // carrier's login from reloading this config.
                if (event.getCarrier().equals(clientInfo.getCarrierId())) {
                    remoteConfigLoader.loadConfig(0);
                }
            }

            if (o instanceof StateSwitchEvent) {
                StateSwitchEvent state = (StateSwitchEvent) o;
                if (!state.getState().second.getCarrierId().equals(clientInfo.getCarrierId())) {
                    return;
                }
                // The current state is read again asynchronously; a restart needs the switch to
                // report CONNECTED while the service now answers IDLE, and a failure to read the
                // state is ignored.
                UnifiedSdk.getVpnState(new Callback<VpnState>() {
                    @Override
                    public void success(@NonNull VpnState vpnState) {
                        if (state.getState().first == VpnState.CONNECTED && vpnState == VpnState.IDLE) {
                            UnifiedSdkGlobal.getInstance()
                                    .configSource.loadLastStart()
                                    .continueWith(res -> {
                                        SessionConfig lastConfig = res.getResult();
                                        if (lastConfig != null) {
                                            lastConfig.updateReason("a_network");
                                            vpn.start(lastConfig, CompletableCallback.EMPTY);
                                        }
                                        return null;
                                    });
                        }
                    }

                    @Override
                    public void failure(@NonNull VpnException e) {
                        //no-op
                    }
                });
            }
        });
    }

    @Override
    public void clear() {
        // Cancelling first stops bus events from starting this VPN again after it has been
        // cleared.
        busSubscription.cancel();
        vpn.clear();
    }

    @NonNull
    @Override
    public Vpn getVpn() {
        return vpn;
    }

    @NonNull
    @Override
    public Config getConfig() {
        return config;
    }

    @NonNull
    @Override
    public RemoteConfig getRemoteConfig() {
        return remoteConfig;
    }

    @NonNull
    @Override
    public Backend getBackend() {
        return backend;
    }

    @Override
    public void getInfo(@NonNull Callback<SdkInfo> callback) {
        // Device info is built off the calling thread and the callback runs on that background
        // thread; a missing device_id yields an empty string rather than a failure.
        Task.callInBackground(() -> {
            DeviceInfo deviceInfo = DeviceInfo.from(UnifiedSdkGlobal.getContext(), deviceIDProvider);
            Map<String, String> info = deviceInfo.asMap(null, clientInfo.getCarrierId(), clientInfo.isClearDeviceId());
            String deviceId = info.get("device_id");
            if (deviceId != null) {
                callback.success(new SdkInfo(deviceId, clientInfo.getCarrierId(), backend.getAccessToken()));
            } else {
                callback.success(new SdkInfo("", clientInfo.getCarrierId(), backend.getAccessToken()));
            }
            return null;
        });

    }

    @NonNull
    @Override
    public Cnl getCnl() {
        return cnl;
    }
}
