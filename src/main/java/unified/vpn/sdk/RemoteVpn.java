/*
 * Runs a VPN session through the states IDLE, CONNECTING_CREDENTIALS, CONNECTING_VPN and
 * CONNECTED, then back through DISCONNECTING to IDLE. start loads credentials. connect then
 * resolves the session's transport by name, inflates its class and starts it. Each credential and
 * transport completion callback is re-posted to the executor, so state fields change in the order
 * requests arrived. fail, crashVpn and any stop made outside IDLE all end in toIdle, which stops
 * the transport and resets session fields. crashVpn keeps the lost state and client for
 * performReconnection, which posts them on the EventBus when reconnection is enabled.
 */
package unified.vpn.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.anchorfree.bolts.Task;
import com.anchorfree.toolkit.clz.ClassInflator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's VPN controller: runs sessions through the registered transports and reports states,
 * traffic and transport events to its listeners, all on one executor so they arrive in order.
 */
public class RemoteVpn {
    @NonNull
    private static final Logger LOGGER = Logger.create("RemoteVpn");
    /**
     * Shared zero snapshot that getTrafficStats returns before the first traffic report and after
     * each toIdle.
     */
    @NonNull
    private static final TrafficStats NO_TRAFFIC = new TrafficStats(0, 0);

    @NonNull
    private final Context context;
    /**
     * A new single-thread executor in BACKGROUND mode, the main-thread executor in UI mode.
     */
    @NonNull
    private final Executor executor;
    /**
     * Notified only by crashVpn, with the state held just before the session was dropped.
     */
    @NonNull
    private final RemoteVpnListener listener;
    /**
     * Uses the static Gson of SwitchableCredentialsSource to parse the start config out of params
     * and credential bundles.
     */
    @NonNull
    private final SwitcherParametersReader reader = new SwitcherParametersReader(SwitchableCredentialsSource.getGson());
    /**
     * Copy-on-write lists let the add methods run on any thread while listeners are iterated over
     * a stable snapshot.
     */
    @NonNull
    private final List<VpnStateListener> vpnListeners = new CopyOnWriteArrayList<>();
    @NonNull
    private final List<VpnCallback> vpnCallbacks = new CopyOnWriteArrayList<>();
    @NonNull
    private final List<TrafficListener> trafficListeners = new CopyOnWriteArrayList<>();

    /**
     * Volatile because the public getters read these fields from any thread. They are written on
     * the executor, except traffic, which onTraffic writes.
     */
    @NonNull
    private volatile VpnState state = VpnState.IDLE;
    @Nullable
    private volatile Bundle params;
    @Nullable
    private volatile VpnServiceCredentials credentials;
    @Nullable
    private volatile ConnectionStatus connectionStatus;
    @Nullable
    private volatile String transportConfig;
    @NonNull
    private volatile TrafficStats traffic = NO_TRAFFIC;
    /**
     * Epoch milliseconds at which CONNECTED was reached. A value of 0 marks no connected session,
     * and toIdle relies on that to decide end tracking.
     */
    private volatile long startTime;
    /**
     * Not volatile: only connect and toIdle touch it, and both run on the executor.
     */
    @Nullable
    private VpnTransport transport;
    /**
     * Set by crashVpn and cleared by performReconnection, so a saved session is handed out at most
     * once.
     */
    @Nullable
    private volatile Pair<VpnState, ClientInfo> lostSession;

    /**
     * Private, so instances come only from Builder, which chooses the executor.
     */
    private RemoteVpn(@NonNull Context context, @NonNull Executor executor, @NonNull RemoteVpnListener listener) {
        this.context = context;
        this.executor = executor;
        this.listener = listener;
    }

    public void addVpnListener(@NonNull VpnStateListener vpnListener) {
        vpnListeners.add(vpnListener);
    }

    public void addVpnCallback(@NonNull VpnCallback vpnCallback) {
        vpnCallbacks.add(vpnCallback);
    }

    public void addTrafficListener(@NonNull TrafficListener trafficListener) {
        trafficListeners.add(trafficListener);
    }

    /**
     * params is set first because track and crashVpn read the start config from it. Both
     * credential outcomes are re-posted to the executor rather than handled on the callback's
     * thread.
     */
    public void start(@NonNull Bundle startParams, @NonNull CompletableCallback callback) {
        executor.execute(() -> {
            params = startParams;
            setState(VpnState.CONNECTING_CREDENTIALS);
            CredentialsContentProvider.getCredentialsSource().load(startParams, new Callback<VpnServiceCredentials>() {
                @Override
                public void success(@NonNull VpnServiceCredentials serviceCredentials) {
                    executor.execute(() -> connect(serviceCredentials, callback));
                }

                @Override
                public void failure(@NonNull VpnException e) {
                    executor.execute(() -> fail(e, callback));
                }
            });
        });
    }

    private void connect(@NonNull VpnServiceCredentials serviceCredentials, @NonNull CompletableCallback callback) {
        try {
            credentials = serviceCredentials;
            setState(VpnState.CONNECTING_VPN);
            // The start config is parsed from the credentials' customParams. Its session transport
            // name selects a registered TransportConfig, and that config's getTransport() names
            // the class ClassInflator instantiates.
            TransportConfig config = findTransport(reader.startConfigFromResponse(serviceCredentials.customParams).getSessionConfig().getTransport());
            // Kept as JSON for transportBundleOperation operation 1; toIdle resets it to null.
            transportConfig = SwitchableCredentialsSource.getGson().toJson(config);
            // Assigned before start, so a later toIdle from failure, stop or crash can stop a
            // transport that is still connecting.
            transport = ClassInflator.getInstance().inflateClass(config.getTransport());
            // The traffic and event method references are not posted to the executor. Listeners
            // receive them on whatever thread the transport calls from, while the completion
            // callbacks go through the executor.
            transport.start(serviceCredentials, this::onTraffic, this::onVpnCall, new Callback<ConnectionStatus>() {
                @Override
                public void success(@NonNull ConnectionStatus status) {
                    executor.execute(() -> {
                        connectionStatus = status;
                        // Set only on success. Because toIdle tracks connection_end only when this
                        // is non-zero, a start that never connects records no end event.
                        startTime = System.currentTimeMillis();
                        setState(VpnState.CONNECTED);
                        // Listeners hear CONNECTED before connection_start is tracked and before
                        // the caller's callback completes.
                        track("connection_start");
                        callback.complete();
                    });
                }

                @Override
                public void failure(@NonNull VpnException e) {
                    executor.execute(() -> fail(e, callback));
                }
            });
        } catch (Exception e) {
            // Covers parsing, lookup, inflation and transport start errors, converted to
            // VpnException. fail runs inline because connect already runs on the executor.
            fail(VpnException.castVpnException(e), callback);
        }
    }

    /**
     * Blocks up to 10 seconds for the config source's transport list. A task not done by then, or
     * done without a result, leaves getResult null and ends in the same VpnException as an unknown
     * name. Names match case-sensitively, and with duplicate names the first in the list wins.
     */
    @NonNull
    private TransportConfig findTransport(@NonNull String name) throws Exception {
        Task<List<TransportConfig>> task = DepsLocator.instance().provide(UnifiedSdkConfigSource.class).loadTransports();
        task.waitForCompletion(10, TimeUnit.SECONDS);
        if (task.getResult() != null) {
            for (TransportConfig config : task.getResult()) {
                if (config.getName().equals(name)) {
                    return config;
                }
            }
        }
        throw new VpnException("Transport not registered: " + name);
    }

    /**
     * toIdle runs first, so listeners hear IDLE through vpnStateChanged before vpnError, and the
     * caller's error comes last.
     */
    private void fail(@NonNull VpnException e, @NonNull CompletableCallback callback) {
        LOGGER.error(e, "start failed");
        toIdle();
        for (VpnStateListener vpnListener : vpnListeners) {
            vpnListener.vpnError(e);
        }
        callback.error(e);
    }

    /**
     * From IDLE, only the callback completes and no listener is told. From any other state,
     * listeners see two changes, for example CONNECTED → DISCONNECTING → IDLE.
     */
    public void stop(@NonNull String reason, @NonNull CompletableCallback callback) {
        executor.execute(() -> {
            LOGGER.debug("stop: %s", reason);
            if (state != VpnState.IDLE) {
                setState(VpnState.DISCONNECTING);
                toIdle();
            }
            callback.complete();
        });
    }

    /**
     * Replaces params, which later tracking and crashVpn read. Merges the new values into the live
     * credentials' customParams, overwriting equal keys, without restarting the transport. When
     * idle, credentials is null and only params changes.
     */
    public void updateConfig(@NonNull Bundle newParams, @NonNull CompletableCallback callback) {
        executor.execute(() -> {
            params = newParams;
            VpnServiceCredentials current = credentials;
            if (current != null) {
                current.customParams.putAll(newParams);
            }
            callback.complete();
        });
    }

    /**
     * Loses the session as if the VPN process died, then tells the listener.
     */
    public void crashVpn(@NonNull CompletableCallback callback) {
        // before is read ahead of toIdle, which sets IDLE. Without params no lostSession is saved,
        // so a later performReconnection posts nothing. The callback completes before the listener
        // hears of the loss.
        executor.execute(() -> {
            VpnState before = state;
            Bundle lost = params;
            if (lost != null) {
                lostSession = new Pair<>(before, reader.clientInfo(lost));
            }
            toIdle();
            callback.complete();
            listener.onServiceDisconnected(this, before);
        });
    }

    /**
     * The continuation runs on the executor. The saved session is cleared whether or not
     * reconnection is enabled. Only a TRUE result with a saved session posts StateSwitchEvent.
     */
    public void performReconnection() {
        DepsLocator.instance().provide(UnifiedSdkConfigSource.class).isReconnectionEnabled().continueWith(t -> {
            Pair<VpnState, ClientInfo> lost = lostSession;
            lostSession = null;
            if (Boolean.TRUE.equals(t.getResult()) && lost != null) {
                DepsLocator.instance().provide(EventBus.class).post(new StateSwitchEvent(lost));
            }
            return null;
        }, executor);
    }

    /**
     * VpnService.prepare returns null once the user has consented, so no Intent means the
     * permission is held.
     */
    public boolean hasVpnPermissions() {
        return VpnService.prepare(context) == null;
    }

    /**
     * When consent is needed, the system dialog is launched and the callback errors at once; the
     * user's answer is not reported here. FLAG_ACTIVITY_NEW_TASK is required because the context
     * need not be an Activity.
     */
    public void requestVpnPermission(@NonNull CompletableCallback callback) {
        executor.execute(() -> {
            Intent intent = VpnService.prepare(context);
            if (intent == null) {
                callback.complete();
            } else {
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                callback.error(new VpnException("VPN permission not granted"));
            }
        });
    }

    @NonNull
    public VpnState getState() {
        return state;
    }

    @NonNull
    public TrafficStats getTrafficStats() {
        return traffic;
    }

    @Nullable
    public VpnServiceCredentials getLastCredentials() {
        return credentials;
    }

    @Nullable
    public ConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }

    /**
     * Start time of the connected session, 0 when not connected.
     */
    public long getStartTimestamp() {
        return startTime;
    }

    /**
     * Operation 1 answers the last transport config under "extra:last:config".
     */
    @NonNull
    public Bundle transportBundleOperation(int operation, @NonNull Bundle args) {
        // Any other operation number returns an empty Bundle. While idle, operation 1 stores a
        // null string.
        Bundle result = new Bundle();
        if (operation == 1) {
            result.putString("extra:last:config", transportConfig);
        }
        return result;
    }

    /**
     * Invoked by the transport directly, not through the executor. The volatile swap publishes the
     * new totals to getTrafficStats.
     */
    private void onTraffic(long bytesTx, long bytesRx) {
        traffic = new TrafficStats(bytesTx, bytesRx);
        for (TrafficListener trafficListener : trafficListeners) {
            trafficListener.onTrafficUpdate(bytesTx, bytesRx);
        }
    }

    private void onVpnCall(@NonNull Bundle event) {
        for (VpnCallback vpnCallback : vpnCallbacks) {
            vpnCallback.vpnCall(event);
        }
    }

    /**
     * Stops the transport before tracking connection_end, and tracks while params still holds the
     * start config; params is never cleared here. A second call stops nothing, tracks nothing and
     * notifies no one.
     */
    private void toIdle() {
        if (transport != null) {
            transport.stop();
            transport = null;
        }
        if (startTime != 0) {
            track("connection_end");
        }
        credentials = null;
        connectionStatus = null;
        transportConfig = null;
        traffic = NO_TRAFFIC;
        startTime = 0;
        setState(VpnState.IDLE);
    }

    /**
     * Re-parses the start config from params on every event and takes the carrier and reason from
     * it.
     */
    private void track(@NonNull String event) {
        SwitcherStartConfig startConfig = reader.startConfigFromResponse(params);
        Bundle bundle = new Bundle();
        bundle.putString("carrier", startConfig.getClientInfo().getCarrierId());
        bundle.putString("reason", startConfig.getSessionConfig().getReason());
        Tracker.INSTANCE.track(event, bundle);
    }

    /**
     * Listeners hear only real changes, so toIdle reached from IDLE notifies nobody.
     */
    private void setState(@NonNull VpnState newState) {
        if (state != newState) {
            state = newState;
            for (VpnStateListener vpnListener : vpnListeners) {
                vpnListener.vpnStateChanged(newState);
            }
        }
    }

    /**
     * Defaults to UI-thread callbacks and a listener that returns false.
     */
    public static class Builder {
        @NonNull
        private final Context context;
        @NonNull
        private CallbackMode mode = CallbackMode.UI;
        @NonNull
        private RemoteVpnListener listener = (remoteVpn, state) -> false;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        @NonNull
        public Builder runCallbacksOn(@NonNull CallbackMode callbackMode) {
            mode = callbackMode;
            return this;
        }

        @NonNull
        public Builder withListener(@NonNull RemoteVpnListener remoteVpnListener) {
            listener = remoteVpnListener;
            return this;
        }

        @NonNull
        public RemoteVpn build() {
            // BACKGROUND creates a new single-thread executor on each build; UI reuses the shared
            // main-thread executor.
            Executor executor = mode == CallbackMode.BACKGROUND ? Executors.newSingleThreadExecutor() : Task.UI_THREAD_EXECUTOR;
            return new RemoteVpn(context, executor, listener);
        }

        public enum CallbackMode { UI, BACKGROUND }
    }
}
