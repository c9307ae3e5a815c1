package unified.vpn.sdk;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Backend and VPN of each carrier, by carrier id.
 */
class CarrierDepsHolder {
    /**
     * Concurrent maps, as carriers are added and removed from different threads; CarrierVpn.clear
     * removes a carrier from both.
     */
    @NonNull
    final Map<String, CarrierBackend> backends = new ConcurrentHashMap<>();
    @NonNull
    final Map<String, CarrierVpn> vpns = new ConcurrentHashMap<>();
}
