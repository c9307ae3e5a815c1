/*
 * Constructed from an OkHttpNetworkLayer; declares no fields or methods.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

class SdkConnectionProbe {
    SdkConnectionProbe(@NonNull OkHttpNetworkLayer networkLayer) {
    }
}
