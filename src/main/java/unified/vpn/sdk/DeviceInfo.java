package unified.vpn.sdk;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * What the backend learns about this device with each request.
 */
class DeviceInfo {
    @NonNull
    private final String deviceId;

    private DeviceInfo(@NonNull String deviceId) {
        this.deviceId = deviceId;
    }

    @NonNull
    static DeviceInfo from(@NonNull Context context, @NonNull DeviceIDProvider provider) {
        return new DeviceInfo(provider.getDeviceId());
    }

    /**
     * The extras, then {@code device_id} (the id itself when clearDeviceId, else a hex digest of
     * carrier and id) and {@code carrier_id}.
     */
    @NonNull
    Map<String, String> asMap(@Nullable Bundle extras, @NonNull String carrierId, boolean clearDeviceId) {
        Map<String, String> map = new HashMap<>();
        if (extras != null) {
            for (String key : extras.keySet()) {
                // Each value is stringified; a null value becomes the text "null".
                map.put(key, String.valueOf(extras.get(key)));
            }
        }
        // Put after the extras, so device_id and carrier_id overwrite extras of the same name. The
        // digest is the MD5 name-based UUID of carrier plus id with its four dashes dropped: 36
        // characters become 32 hex digits, stable for one carrier.
        map.put("device_id", clearDeviceId ? deviceId
                : UUID.nameUUIDFromBytes((carrierId + deviceId).getBytes(StandardCharsets.UTF_8)).toString().replace("-", ""));
        map.put("carrier_id", carrierId);
        return map;
    }
}
