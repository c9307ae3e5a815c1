package unified.vpn.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Returns Object, so the value's type depends on the config content.
 */
public interface RemoteConfig {
    /**
     * The value the backend gave for this key in the carrier's config, null when absent.
     */
    @Nullable
    Object get(@NonNull String key);
}
