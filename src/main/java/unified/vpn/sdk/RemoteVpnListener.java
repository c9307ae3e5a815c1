package unified.vpn.sdk;

import androidx.annotation.NonNull;

/**
 * RemoteVpn.crashVpn ignores the value this method returns.
 */
public interface RemoteVpnListener {
    /**
     * Called when the VPN session is lost; state is the one it was in. Returns whether a
     * reconnection was scheduled.
     */
    boolean onServiceDisconnected(@NonNull RemoteVpn remoteVpn, @NonNull VpnState state);
}
