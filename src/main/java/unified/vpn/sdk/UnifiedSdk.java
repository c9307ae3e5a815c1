package unified.vpn.sdk;

import android.content.Context;

import androidx.annotation.NonNull;

import com.anchorfree.bolts.Task;
import com.anchorfree.toolkit.utils.ObjectHelper;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public interface UnifiedSdk {

    /**
     * Name under which instances are registered when no name is given.
     */
    String DEFAULT = "[vpnAccess]";
    String COUNTRY_OPTIMAL = "";

    /**
     * Initialize SDK with global parameters
     */
    static void init(@NonNull Context context) {
        // Dependencies are configured before the global object is created.
        UnifiedSdkDeps.configure(context);
        SdkInitProvider.global = new UnifiedSdkGlobal(context);
    }

    /**
     * Set log level. All log messages of given level and above will be outputted.
     */
    static void setLoggingLevel(int level) {
        UnifiedSdkGlobal.setLoggingLevel(level);
    }

    /**
     * Updates transport configs
     */
    static void update(@NonNull List<TransportConfig> transports, @NonNull CompletableCallback cb) {
        UnifiedSdkGlobal.update(transports, cb);
    }

    /**
     * Updates sdk callback mode
     */
    static void update(@NonNull UnifiedSdkConfig.CallbackMode callbackMode) {
        UnifiedSdkGlobal.update(callbackMode);
    }

    /**
     * Can update fallback endpoint urls
     */
    static void update(@NonNull List<String> urls) {
        UnifiedSdkGlobal.update(urls);
    }

    /**
     * Enable or disable automatic reconnection to last session if client lost internet connection for example.
     */
    static void setReconnectionEnabled(boolean enabled) {
        UnifiedSdkGlobal.setReconnectionEnabled(enabled);
    }

    /**
     * Sets Android notification config when ongoing VPN service is running in foreground mode.
     */
    static void update(@NonNull SdkNotificationConfig config) {
        UnifiedSdkGlobal.update(config);
    }

    /**
     * Enable or disable analytics
     */
    static void setAnalyticsEnabled(boolean enable) {
        UnifiedSdkGlobal.setAnalyticsEnabled(enable);
    }

    /**
     * Get current session status
     */
    static void getStatus(@NonNull Callback<SessionInfo> callback) {
        UnifiedSdkGlobal.getInstance().getStatus(callback);
    }

    /**
     * Set backend analytics delegate for sending external reporting events
     */
    static void setBackendAnalyticsDelegate(@NonNull ExternalReportingDelegate delegate) {
        UnifiedSdkGlobal.getInstance().setExternalReportingDelegate(delegate);
    }

    /**
     * Add listener of VPN states.
     * This listener will receive callbacks after {@link Vpn#start(SessionConfig, CompletableCallback)} or {@link Vpn#stop(String, CompletableCallback)} is called
     * You must remove listener manualy to prevent memory leaks
     *
     * @param listener - {@link VpnStateListener} implementation
     */
    static void addVpnStateListener(@NonNull VpnStateListener listener) {
        UnifiedSdkGlobal unifiedSdkGlobal = UnifiedSdkGlobal.getInstance();
        // The listener is stored wrapped, so repeated identical states are filtered out for it.
        StateVpnListener stateVpnListener = new StateVpnListener(listener);
        synchronized (unifiedSdkGlobal.vpnStateListeners) {
            unifiedSdkGlobal.vpnStateListeners.add(stateVpnListener);
        }

        // The current state is pushed at once so a new listener does not have to wait for the next
        // change; the push runs on the callback executor.
        UnifiedSdk.getVpnState(new Callback<VpnState>() {
            @Override
            public void success(@NonNull VpnState vpnState) {
                Task.call(() -> {
                    stateVpnListener.vpnStateChanged(vpnState);
                    return null;
                }, UnifiedSdkGlobal.CALLBACK_EXECUTOR);
            }

            @Override
            public void failure(@NonNull VpnException e) {
                Task.call(() -> {
                    stateVpnListener.vpnError(e);
                    return null;
                }, UnifiedSdkGlobal.CALLBACK_EXECUTOR);
            }
        });
    }

    /**
     * Remove registered {@link VpnStateListener}
     *
     * @param listener - to remove
     */
    static void removeVpnStateListener(@NonNull VpnStateListener listener) {
        UnifiedSdkGlobal unifiedSdkGlobal = UnifiedSdkGlobal.getInstance();

        synchronized (unifiedSdkGlobal.vpnStateListeners) {
            // A new wrapper finds the stored one because wrapper equality compares the delegates.
            unifiedSdkGlobal.vpnStateListeners.remove(new StateVpnListener(listener));
        }
    }

    /**
     * Add listener for getting traffic info.
     */
    static void addTrafficListener(@NonNull final TrafficListener trafficListener) {
        UnifiedSdkGlobal unifiedSdkGlobal = UnifiedSdkGlobal.getInstance();

        synchronized (unifiedSdkGlobal.trafficCallbacks) {
            unifiedSdkGlobal.trafficCallbacks.add(trafficListener);
        }
        // A new traffic listener gets the current counters once; if no stats are available it gets
        // nothing until the next update.
        unifiedSdkGlobal.remoteVpn.getTrafficStats()
                .continueWith(task -> {
                    TrafficStats stats = task.getResult();
                    if (stats != null) {
                        trafficListener.onTrafficUpdate(stats.getBytesTx(), stats.getBytesRx());
                    }
                    return null;
                }, UnifiedSdkGlobal.CALLBACK_EXECUTOR);

    }

    /**
     * Remove Vpn traffic listener {@link TrafficListener}
     *
     * @param trafficListener - listener to remove
     */
    static void removeTrafficListener(@NonNull TrafficListener trafficListener) {
        UnifiedSdkGlobal unifiedSdkGlobal = UnifiedSdkGlobal.getInstance();
        synchronized (unifiedSdkGlobal.trafficCallbacks) {
            unifiedSdkGlobal.trafficCallbacks.remove(trafficListener);
        }
    }

    /**
     * To handle some events which occur from vpn transport during connection.
     */
    static void addVpnCallListener(@NonNull VpnCallback vpnCallback) {
        UnifiedSdkGlobal unifiedSdkGlobal = UnifiedSdkGlobal.getInstance();
        synchronized (unifiedSdkGlobal.vpnCallbacks) {
            unifiedSdkGlobal.vpnCallbacks.add(vpnCallback);
        }
    }

    /**
     * Remove Vpn Callback {@link VpnCallback}
     *
     * @param vpnCallback - callback to remove
     */
    static void removeVpnCallListener(@NonNull VpnCallback vpnCallback) {
        UnifiedSdkGlobal unifiedSdkGlobal = UnifiedSdkGlobal.getInstance();
        synchronized (unifiedSdkGlobal.vpnCallbacks) {
            unifiedSdkGlobal.vpnCallbacks.remove(vpnCallback);
        }
    }

    /**
     * Get current traffic stats
     */
    static void getTrafficStats(@NonNull Callback<TrafficStats> callback) {
        UnifiedSdkGlobal unifiedSdkGlobal = UnifiedSdkGlobal.getInstance();

        Task<TrafficStats> statsTask = unifiedSdkGlobal.remoteVpn.getTrafficStats();
        statsTask.continueWith(
                BoltsExtensions.callbackContinue(callback),
                UnifiedSdkGlobal.CALLBACK_EXECUTOR
        );
    }

    /**
     * Get a current state of VPN service
     */
    static void getVpnState(@NonNull Callback<VpnState> callback) {
        UnifiedSdkGlobal unifiedSdkGlobal = UnifiedSdkGlobal.getInstance();

        Task<VpnState> stateTask = unifiedSdkGlobal.remoteVpn.getState();
        stateTask.continueWith(
                BoltsExtensions.callbackContinue(callback),
                UnifiedSdkGlobal.CALLBACK_EXECUTOR
        );
    }

    @NonNull
    Map<String, UnifiedSdk> SDK_MAP = new ConcurrentHashMap<>();

    @NonNull
    static UnifiedSdk getInstance(@NonNull String name) {
        // Throws when no instance is registered under this name.
        return ObjectHelper.requireNonNull(SDK_MAP.get(name), "Cannot find initialized sdk instance with name " + name);
    }

    @NonNull
    static UnifiedSdk getInstance() {
        return getInstance(DEFAULT);
    }

    @NonNull
    static UnifiedSdk getInstance(@NonNull ClientInfo clientInfo, @NonNull UnifiedSdkConfig config) {
        return getInstance(DEFAULT, clientInfo, config);
    }

    /**
     * SDK accepts only one ClientInfo for now.
     * If you try to pass different ClientInfo it will be ignored
     *
     * @param clientInfo - only single instance of non null ClientInfo is supported for now
     * @return {@link UnifiedSdk} instance
     */
    @NonNull
    static UnifiedSdk getInstance(@NonNull ClientInfo clientInfo) {
        return getInstance(DEFAULT, clientInfo, UnifiedSdkConfig.newBuilder().build());
    }


    @NonNull
    static UnifiedSdk getInstance(@NonNull String name, @NonNull ClientInfo clientInfo, @NonNull UnifiedSdkConfig config) {
        // UnifiedSdk.init must have run first, or this throws NotInitializedException.
        if (SdkInitProvider.global == null) {
            throw new NotInitializedException("Call UnifiedSDK.init before using SDK");
        }
        // Creation is done under the lock so each name gets exactly one instance; a later call
        // with a different ClientInfo or config returns the existing instance unchanged.
        synchronized (SDK_MAP) {
            UnifiedSdk sdk = SDK_MAP.get(name);
            if (sdk == null) {
                sdk = new UnifiedSdkConcrete(clientInfo, config);
                UnifiedSdkGlobal.getInstance().registered(name, clientInfo, config);
                SDK_MAP.put(name, sdk);
            }
            return sdk;
        }
    }

    /**
     * This removes from SDK_MAP while iterating over its key set; ConcurrentHashMap iterators
     * tolerate that without throwing.
     */
    static void clearInstances() {
        synchronized (SDK_MAP) {
            Set<String> keys = SDK_MAP.keySet();
            for (String key : keys) {
                clearInstance(key);
            }
        }
    }

    static void clearInstance(@NonNull String name) {
        synchronized (SDK_MAP) {
            UnifiedSdk sdk = SDK_MAP.remove(name);
            if (sdk != null) {
                sdk.clear();
            }
        }
        // The global side is told to unregister even when no instance existed under this name.
        UnifiedSdkGlobal.getInstance().unregister(name);
    }

    /**
     * Switch on fallback server urls usage.
     */
    static void setUseFallbackUrls(boolean value) {
        UnifiedSdkGlobal.getInstance().setUseFallbackUrls(value);
    }

    @NonNull
    Vpn getVpn();

    @NonNull
    RemoteConfig getRemoteConfig();

    @NonNull
    Config getConfig();

    @NonNull
    Backend getBackend();

    void clear();

    void getInfo(@NonNull Callback<SdkInfo> callback);

    @NonNull
    Cnl getCnl();
}
