/*
 * Answers config lookups by key straight from the RemoteConfigRepository it was given, returning
 * null wherever the repository does.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

class CarrierRemoteConfig implements RemoteConfig {
    @NonNull
    private final RemoteConfigRepository repository;

    CarrierRemoteConfig(@NonNull RemoteConfigRepository repository, @NonNull RemoteConfigLoader loader) {
        this.repository = repository;
    }

    @Nullable
    @Override
    public Object get(@NonNull String key) {
        return repository.get(key);
    }
}
