/*
 * Keeps one carrier's access token in key-value storage under a key built from the carrier id, so
 * carriers sharing one storage keep separate tokens.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

/**
 * The carrier's access token; "" when not logged in.
 */
class AccessTokenRepository {
    @NonNull
    private final KeyValueStorage storage;
    @NonNull
    private final String key;

    AccessTokenRepository(@NonNull KeyValueStorage storage, @NonNull String carrier) {
        this.storage = storage;
        // Example: carrier "example" gives the key "example_access_token".
        this.key = carrier + "_access_token";
    }

    void store(@NonNull String token) {
        storage.edit().putString(key, token).apply();
    }

    @NonNull
    String getAccessToken() {
        // A missing key reads as "", which CarrierBackend.isLoggedIn treats as logged out.
        return storage.getString(key, "");
    }
}
