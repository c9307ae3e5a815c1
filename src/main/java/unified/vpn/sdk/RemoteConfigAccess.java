/*
 * Keeps each carrier's JSON under "remote_config_" followed by the carrier name; load returns
 * "{}", an empty JSON object, for a carrier with nothing stored.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

/**
 * The raw remote config JSON of each carrier.
 */
class RemoteConfigAccess {
    @NonNull
    private final KeyValueStorage storage;

    RemoteConfigAccess(@NonNull KeyValueStorage storage) {
        this.storage = storage;
    }

    void store(@NonNull String carrier, @NonNull String json) {
        storage.edit().putString("remote_config_" + carrier, json).apply();
    }

    @NonNull
    String load(@NonNull String carrier) {
        return storage.getString("remote_config_" + carrier, "{}");
    }
}
