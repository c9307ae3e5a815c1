/*
 * Each carrier's list is a single JSON array string under "cnl:list:" plus the carrier id; load,
 * store and clear all address that one key.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Keeps each carrier's connection-network list as JSON in the key-value storage.
 */
class CnlLocalRepository implements CnlRepository {
    @NonNull
    private static final String KEY = "cnl:list:";
    /**
     * TypeToken keeps the List<CnlConfig> element type that erasure would drop, so Gson builds
     * CnlConfig objects rather than maps.
     */
    @NonNull
    private static final Type LIST_TYPE = new TypeToken<List<CnlConfig>>() {
    }.getType();

    @NonNull
    private final Gson gson;
    @NonNull
    private final KeyValueStorage storage;

    CnlLocalRepository(@NonNull Gson gson, @NonNull KeyValueStorage storage) {
        this.gson = gson;
        this.storage = storage;
    }

    @NonNull
    List<CnlConfig> load(@NonNull String carrier) {
        // A carrier with nothing stored reads "[]", so load returns an empty list, not null.
        // Example: carrier "example" uses the key "cnl:list:example".
        return gson.fromJson(storage.getString(KEY + carrier, "[]"), LIST_TYPE);
    }

    void store(@NonNull String carrier, @NonNull List<CnlConfig> items) {
        storage.edit().putString(KEY + carrier, gson.toJson(items)).apply();
    }

    void clear(@NonNull String carrier) {
        // Once the key is removed, load falls back to the empty list.
        storage.edit().remove(KEY + carrier).apply();
    }
}
