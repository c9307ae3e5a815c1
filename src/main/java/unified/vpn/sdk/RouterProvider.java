/*
 * Two constructors take a config source, a tag and a RemoteVpnBolts, and the second adds a raw
 * flag; neither keeps its arguments.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

class RouterProvider {
    RouterProvider(@NonNull UnifiedSdkConfigSource configSource, @NonNull String tag, @NonNull RemoteVpnBolts remoteVpn) {
    }

    RouterProvider(@NonNull UnifiedSdkConfigSource configSource, @NonNull String tag, @NonNull RemoteVpnBolts remoteVpn,
                   boolean raw) {
    }
}
