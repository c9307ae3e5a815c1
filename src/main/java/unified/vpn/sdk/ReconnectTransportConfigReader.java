/*
 * Built over a ResourceReader; declares no other members.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

class ReconnectTransportConfigReader {
    ReconnectTransportConfigReader(@NonNull ResourceReader resourceReader) {
    }
}
