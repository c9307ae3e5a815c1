package unified.vpn.sdk;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.UUID;

/**
 * One random id for this installation, made on first use and kept.
 */
class DeviceIDProvider {
    @NonNull
    private final DeviceIdStorage storage;

    DeviceIDProvider(@NonNull Context context, @NonNull DeviceIdStorage storage) {
        this.storage = storage;
    }

    /**
     * Synchronized so two concurrent first calls cannot each make and store a different id; later
     * calls return the stored one.
     */
    @NonNull
    synchronized String getDeviceId() {
        String id = storage.get();
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            storage.store(id);
        }
        return id;
    }
}
