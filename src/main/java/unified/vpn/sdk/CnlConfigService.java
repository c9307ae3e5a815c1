/*
 * Takes a network status provider and a CNL repository at construction.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

class CnlConfigService {
    CnlConfigService(@NonNull BaseNetworkStatusProvider statusProvider, @NonNull CnlRepository repository) {
    }
}
