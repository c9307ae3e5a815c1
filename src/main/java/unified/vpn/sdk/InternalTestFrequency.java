/*
 * Built over the KeyValueStorage; declares no other members.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

class InternalTestFrequency {
    InternalTestFrequency(@NonNull KeyValueStorage storage) {
    }
}
