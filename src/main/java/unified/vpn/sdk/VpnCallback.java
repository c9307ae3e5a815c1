package unified.vpn.sdk;

import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * Hears the events a VPN transport reports during a connection.
 */
public interface VpnCallback {
    /**
     * Each event a transport reports arrives as one Bundle.
     */
    void vpnCall(@NonNull Bundle event);
}
