/*
 * Constructed from a ConnectionProbeFactory, the EventBus, a ConnectionStatusProvider and an
 * IpInfoFetcher; it exposes no methods.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

class ConnectionProbeService {
    ConnectionProbeService(@NonNull ConnectionProbeFactory probeFactory,
                           @NonNull EventBus eventBus,
                           @NonNull ConnectionStatusProvider statusProvider,
                           @NonNull IpInfoFetcher ipInfoFetcher) {
    }
}
