/*
 * Each getter reads the RemoteVpn at call time and wraps the value with Task.forResult, an
 * already-completed task, so nothing waits on the executor. Nullable readings, such as credentials
 * or connection status while idle, arrive as completed tasks with a null result.
 */
package unified.vpn.sdk;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.anchorfree.bolts.Task;

/**
 * {@link RemoteVpn}'s readings as Tasks.
 */
public class RemoteVpnBolts {
    @NonNull
    public final RemoteVpn delegate;

    public RemoteVpnBolts(@NonNull RemoteVpn delegate) {
        this.delegate = delegate;
    }

    @NonNull
    public Task<VpnState> getState() {
        return Task.forResult(delegate.getState());
    }

    @NonNull
    public Task<TrafficStats> getTrafficStats() {
        return Task.forResult(delegate.getTrafficStats());
    }

    @NonNull
    public Task<VpnServiceCredentials> getLastCredentials() {
        return Task.forResult(delegate.getLastCredentials());
    }

    @NonNull
    public Task<ConnectionStatus> getConnectionStatus() {
        return Task.forResult(delegate.getConnectionStatus());
    }

    @NonNull
    public Task<Bundle> transportBundleOperation(int operation, @NonNull Bundle args) {
        return Task.forResult(delegate.transportBundleOperation(operation, args));
    }
}
