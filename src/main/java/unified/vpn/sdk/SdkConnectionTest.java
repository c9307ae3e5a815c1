/*
 * Built from a connection probe, a full network probe and a status provider; declares nothing
 * else.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

class SdkConnectionTest {
    SdkConnectionTest(@NonNull SdkConnectionProbe connectionProbe,
                      @NonNull NetworkFullProbe networkProbe,
                      @NonNull ConnectionStatusProvider statusProvider) {
    }
}
