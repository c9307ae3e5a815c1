/*
 * Gates VPN starts on the carrier's login, then converts session configs with
 * SwitcherParametersReader and hands them to the remote VPN. Each outcome goes back to the caller
 * through onExecutor rather than on the thread where the remote VPN answers. restart chains stop
 * and then start, so a restart rechecks login too. clear drops this carrier from the shared
 * CarrierDepsHolder.
 */
package unified.vpn.sdk;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

/**
 * One carrier's VPN: starts sessions for its client once it is logged in; callbacks on the
 * executor the instance was configured with.
 */
class CarrierVpn {
    @NonNull
    private final RemoteVpnBolts remoteVpn;
    @NonNull
    private final BackendBolts backend;
    @NonNull
    private final ClientInfo clientInfo;
    @NonNull
    private final UnifiedSdkConfigSource configSource;
    @NonNull
    private final SwitcherParametersReader startHelper;
    @NonNull
    private final Executor executor;

    CarrierVpn(@NonNull Context context,
               @NonNull RemoteVpnBolts remoteVpn,
               @NonNull BackendBolts backend,
               @NonNull ClientInfo clientInfo,
               @NonNull UnifiedSdkConfigSource configSource,
               @NonNull EventBus eventBus,
               @NonNull SwitcherParametersReader startHelper,
               @NonNull Executor executor) {
        this.remoteVpn = remoteVpn;
        this.backend = backend;
        this.clientInfo = clientInfo;
        this.configSource = configSource;
        this.startHelper = startHelper;
        this.executor = executor;
    }

    void start(@NonNull SessionConfig config, @NonNull CompletableCallback callback) {
        CompletableCallback onExecutor = onExecutor(callback);
        backend.isLoggedIn().continueWith(t -> {
            // When not logged in, nothing is stored and the remote VPN is not called; the caller
            // just gets VpnException "Not logged in".
            if (!Boolean.TRUE.equals(t.getResult())) {
                onExecutor.error(new VpnException("Not logged in"));
            } else {
                // Stored before the start is sent, so the config is kept even if the remote start
                // then fails.
                configSource.storeLastStart(config);
                remoteVpn.delegate.start(startHelper.write(new SwitcherStartConfig(config, clientInfo), null), onExecutor);
            }
            return null;
        });
    }

    void stop(@NonNull String reason, @NonNull CompletableCallback callback) {
        remoteVpn.delegate.stop(reason, onExecutor(callback));
    }

    void restart(@NonNull SessionConfig config, @NonNull CompletableCallback callback) {
        // Stops with the new config's reason, then runs the full start, including its login check.
        remoteVpn.delegate.stop(config.getReason(), new CompletableCallback() {
            @Override
            public void complete() {
                start(config, callback);
            }

            @Override
            public void error(@NonNull VpnException e) {
                // A failed stop ends the restart here; start is not attempted.
                onExecutor(callback).error(e);
            }
        });
    }

    void updateConfig(@NonNull SessionConfig config, @NonNull CompletableCallback callback) {
        remoteVpn.delegate.updateConfig(startHelper.write(new SwitcherStartConfig(config, clientInfo), null), onExecutor(callback));
    }

    void getStartTimestamp(@NonNull Callback<Long> callback) {
        // The timestamp is read on the executor thread, not the caller's.
        executor.execute(() -> callback.success(remoteVpn.delegate.getStartTimestamp()));
    }

    void clear() {
        CarrierDepsHolder holder = DepsLocator.instance().provide(CarrierDepsHolder.class);
        // Removal is by carrier id, so any entries stored under that id go, whichever instance put
        // them there.
        holder.backends.remove(clientInfo.getCarrierId());
        holder.vpns.remove(clientInfo.getCarrierId());
    }

    @NonNull
    private CompletableCallback onExecutor(@NonNull CompletableCallback callback) {
        return new CompletableCallback() {
            @Override
            public void complete() {
                executor.execute(callback::complete);
            }

            @Override
            public void error(@NonNull VpnException e) {
                executor.execute(() -> callback.error(e));
            }
        };
    }
}
