package unified.vpn.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Persistent key-value store; a value applied is visible to reads in the same process at once.
 */
public interface KeyValueStorage {
    @NonNull
    Editor edit();

    /**
     * Returns def when the key is absent.
     */
    String getString(@NonNull String key, String def);

    /**
     * Returns def when the key is absent, as getString does.
     */
    long getLong(@NonNull String key, long def);

    boolean getBoolean(@NonNull String key, boolean def);

    interface Editor {
        @NonNull
        Editor putString(@NonNull String key, @Nullable String value);

        @NonNull
        Editor putLong(@NonNull String key, long value);

        @NonNull
        Editor putBoolean(@NonNull String key, boolean value);

        @NonNull
        Editor remove(@NonNull String key);

        /**
         * Nothing is written until apply; all puts made on one editor before it go in one batch.
         */
        void apply();
    }
}
