/*
 * Constructed from location, transport, target country, carrier id and a string map of extras;
 * declares no fields or methods.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

import java.util.Map;

class SdkConnectionInfo {
    SdkConnectionInfo(@NonNull String location,
                      @NonNull String transport,
                      @NonNull String targetCountry,
                      @NonNull String carrierId,
                      @NonNull Map<String, String> extras) {
    }
}
