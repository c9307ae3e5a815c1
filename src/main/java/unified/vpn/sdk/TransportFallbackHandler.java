/*
 * Class whose constructor takes a SwitcherParametersReader and keeps no state.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

class TransportFallbackHandler {
    TransportFallbackHandler(@NonNull SwitcherParametersReader startHelper) {
    }
}
