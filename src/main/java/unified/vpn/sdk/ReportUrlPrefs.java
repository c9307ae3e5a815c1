/*
 * Counts backend URL failures in one JSON map stored under a single key. Each write loads the
 * whole map, changes one entry and writes the map back. failure and success are synchronized, so
 * two writers on one instance cannot lose an update.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

class ReportUrlPrefs {
    @NonNull
    private static final String KEY = "backend_url_failures";
    @NonNull
    private final Gson gson = SwitchableCredentialsSource.getGson();
    @NonNull
    private final KeyValueStorage storage;

    ReportUrlPrefs(@NonNull KeyValueStorage storage) {
        this.storage = storage;
    }

    /**
     * URLs without an entry read 0, including after success or clear.
     */
    long failures(@NonNull String url) {
        return load().getOrDefault(url, 0L);
    }

    synchronized void failure(@NonNull String url) {
        Map<String, Long> failures = load();
        // merge starts an absent URL at 1 and adds 1 otherwise: 0 → 1 → 2.
        failures.merge(url, 1L, Long::sum);
        storage.edit().putString(KEY, gson.toJson(failures)).apply();
    }

    synchronized void success(@NonNull String url) {
        Map<String, Long> failures = load();
        failures.remove(url);
        storage.edit().putString(KEY, gson.toJson(failures)).apply();
    }

    void clear() {
        storage.edit().remove(KEY).apply();
    }

    @NonNull
    private Map<String, Long> load() {
        return gson.fromJson(storage.getString(KEY, "{}"), new TypeToken<Map<String, Long>>() {
        }.getType());
    }
}
