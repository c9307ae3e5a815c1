/*
 * Built over an OkHttpNetworkLayer; declares no other members.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

class IpInfoFetcher {
    IpInfoFetcher(@NonNull OkHttpNetworkLayer networkLayer) {
    }
}
