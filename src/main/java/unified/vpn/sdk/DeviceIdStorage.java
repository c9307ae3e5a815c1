/*
 * Persists the installation's device id under the key "device_id"; get() returns an empty string
 * when none is stored, and DeviceIDProvider then generates one.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

class DeviceIdStorage {
    @NonNull
    private static final String KEY = "device_id";
    @NonNull
    private final KeyValueStorage storage;

    DeviceIdStorage(@NonNull KeyValueStorage storage) {
        this.storage = storage;
    }

    @NonNull
    String get() {
        return storage.getString(KEY, "");
    }

    void store(@NonNull String deviceId) {
        storage.edit().putString(KEY, deviceId).apply();
    }
}
