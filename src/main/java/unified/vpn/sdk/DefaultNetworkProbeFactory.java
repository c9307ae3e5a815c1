/*
 * Creates a new NetworkFullProbe on each call to createNetworkFullProbe, given a context, a VPN
 * router and a network type source.
 */
package unified.vpn.sdk;

import android.content.Context;

import androidx.annotation.NonNull;

class DefaultNetworkProbeFactory {

    @NonNull
    NetworkFullProbe createNetworkFullProbe(@NonNull Context context,
                                            @NonNull VpnRouter vpnRouter,
                                            @NonNull NetworkTypeSource networkTypeSource) {
        return new NetworkFullProbe();
    }
}
