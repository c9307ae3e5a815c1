/*
 * Binds RemoteConfigAccess to one carrier. store saves a JSON string under that carrier. Each get
 * reloads that JSON, parses it into an untyped Map and returns the entry for key, or null when the
 * key is absent. Gson yields JSON numbers in such a Map as Double.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;

import java.util.Map;

class RemoteConfigRepository {
    @NonNull
    private final Gson gson;
    @NonNull
    private final RemoteConfigAccess access;
    @NonNull
    private final String carrier;

    RemoteConfigRepository(@NonNull Gson gson, @NonNull RemoteConfigAccess access, @NonNull String carrier) {
        this.gson = gson;
        this.access = access;
        this.carrier = carrier;
    }

    void store(@NonNull String json) {
        access.store(carrier, json);
    }

    @Nullable
    Object get(@NonNull String key) {
        return gson.fromJson(access.load(carrier), Map.class).get(key);
    }
}
