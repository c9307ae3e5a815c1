/*
 * Wraps a VpnStateListener so it only hears about a state when it differs from the last one passed
 * on, while errors pass through unfiltered. Equality and hash code follow the wrapped listener, so
 * UnifiedSdk.removeVpnStateListener can remove a stored wrapper by building a new one around the
 * same listener.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class StateVpnListener implements VpnStateListener {

    @Nullable
    private VpnState lastState = null;
    @NonNull
    private final VpnStateListener delegate;

    public StateVpnListener(@NonNull VpnStateListener listener) {
        this.delegate = listener;
    }

    @Override
    public void vpnStateChanged(@NonNull VpnState vpnState) {
        // Check and update share one lock, so two threads reporting the same new state deliver it
        // once; the delegate runs while the lock is held.
        synchronized (this) {
            if (lastState != vpnState) {
                lastState = vpnState;
                delegate.vpnStateChanged(vpnState);
            }
        }
    }

    @Override
    public void vpnError(@NonNull VpnException e) {
        delegate.vpnError(e);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof StateVpnListener) {
            StateVpnListener second = (StateVpnListener) o;
            return delegate.equals(second.delegate);
        }
        if (o instanceof VpnStateListener) {
            return delegate == o;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return delegate.hashCode();
    }

}
