/*
 * Schedules a reconnection two seconds after the VPN service disconnects, unless the state at that
 * moment was IDLE.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RemoteVpnListenerImpl implements RemoteVpnListener {
    private final ScheduledExecutorService executorService =
            Executors.newSingleThreadScheduledExecutor();
    private static final long DEFAULT_RECONNECT_DELAY_SECONDS = 2;

    @Override
    public boolean onServiceDisconnected(@NonNull RemoteVpn remoteVpn, @NonNull VpnState vpnState) {
        // The return value tells the caller whether a reconnect was scheduled; the single-thread
        // scheduler starts these scheduled tasks one at a time.
        if (vpnState != VpnState.IDLE) {
            executorService.schedule(remoteVpn::performReconnection, DEFAULT_RECONNECT_DELAY_SECONDS, TimeUnit.SECONDS);
        }
        return vpnState != VpnState.IDLE;
    }
}
