/*
 * Stores each SDK setting as a Gson JSON string under its own fixed key in the KeyValueStorage.
 * Every read and write runs as a task on the executor. A read decodes with the given type and
 * falls back to a default that differs per key. Storage and Gson are taken from the DepsLocator at
 * construction, so both must be registered there first. Per-client entries append the client name
 * to a prefix. The tracker list grows by a read, append and write done inside one task.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.anchorfree.bolts.Task;
import com.anchorfree.toolkit.clz.ClassSpec;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * The SDK's settings, kept as JSON in the KeyValueStorage; every read and write is a task on the
 * executor.
 */
public class UnifiedSdkConfigSource {

    @NonNull
    private static final String KEY_TRANSPORTS = "sdk:config:transports";
    @NonNull
    private static final String KEY_NOTIFICATION = "sdk:config:notification";
    @NonNull
    private static final String KEY_BACKEND_URLS = "sdk:config:backend:urls";
    @NonNull
    private static final String KEY_USE_FALLBACK = "sdk:config:use:fallback";
    @NonNull
    private static final String KEY_RECONNECTION = "sdk:config:reconnection";
    @NonNull
    private static final String KEY_ANALYTICS = "sdk:config:analytics";
    @NonNull
    private static final String KEY_TRACKERS = "sdk:config:trackers";
    @NonNull
    private static final String KEY_LAST_START = "sdk:config:last:start";
    /**
     * Prefix for per-client entries; registerClient and removeClient append the client name to
     * this and the config prefix below.
     */
    @NonNull
    private static final String KEY_CLIENT = "sdk:config:client:";
    @NonNull
    private static final String KEY_CLIENT_CONFIG = "sdk:config:client:config:";

    /**
     * Built once and shared by internalConfigure and loadTrackerDelegates, so both decode the same
     * ArrayList of class specs.
     */
    @NonNull
    private static final Type TRACKERS_TYPE = new TypeToken<ArrayList<ClassSpec<? extends SdkTrackerDelegate>>>() {
    }.getType();

    @NonNull
    private final Executor executor;
    @NonNull
    private final KeyValueStorage storage;
    @NonNull
    private final Gson gson;

    public UnifiedSdkConfigSource(@NonNull Executor executor, @NonNull ResourceReader resourceReader) {
        this.executor = executor;
        storage = DepsLocator.instance().provide(KeyValueStorage.class);
        gson = DepsLocator.instance().provide(Gson.class);
    }

    @NonNull
    public Task<List<TransportConfig>> loadTransports() {
        // With nothing stored, the result is an empty list.
        return read(KEY_TRANSPORTS, new TypeToken<ArrayList<TransportConfig>>() {
        }.getType(), new ArrayList<>());
    }

    @NonNull
    public Task<Void> storeTransports(@NonNull List<TransportConfig> transports) {
        return write(KEY_TRANSPORTS, transports);
    }

    @NonNull
    public Task<Void> storeNotification(@NonNull SdkNotificationConfig config) {
        return write(KEY_NOTIFICATION, config);
    }

    @NonNull
    public Task<SdkNotificationConfig> loadNotification() {
        // Null default: when no notification config was stored the task answers null, and the
        // notification service then cancels its notification.
        return read(KEY_NOTIFICATION, SdkNotificationConfig.class, null);
    }

    @NonNull
    public Task<Void> saveBackendUrls(@NonNull List<String> urls) {
        return write(KEY_BACKEND_URLS, urls);
    }

    @NonNull
    public Task<List<String>> getBackendUrls() {
        return read(KEY_BACKEND_URLS, new TypeToken<List<String>>() {
        }.getType(), new ArrayList<>());
    }

    @NonNull
    public Task<Void> setUseFallbackUrls(boolean use) {
        return write(KEY_USE_FALLBACK, use);
    }

    @NonNull
    public Task<Boolean> isUseFallbackUrls() {
        // Fallback URLs default to off, while reconnection and analytics below default to on.
        return read(KEY_USE_FALLBACK, Boolean.class, false);
    }

    @NonNull
    public Task<Void> setReconnectionEnabled(boolean enabled) {
        return write(KEY_RECONNECTION, enabled);
    }

    @NonNull
    public Task<Boolean> isReconnectionEnabled() {
        return read(KEY_RECONNECTION, Boolean.class, true);
    }

    @NonNull
    public Task<Void> setAnalyticsEnabled(boolean enabled) {
        return write(KEY_ANALYTICS, enabled);
    }

    @NonNull
    public Task<Boolean> isAnalyticsEnabled() {
        return read(KEY_ANALYTICS, Boolean.class, true);
    }

    /**
     * Adds a tracker delegate to the stored ones.
     */
    @NonNull
    public Task<Void> internalConfigure(@NonNull ClassSpec<? extends SdkTrackerDelegate> trackerDelegate) {
        return Task.call(() -> {
            // The new spec is appended without a duplicate check, so configuring the same spec
            // twice stores two entries and TelemetryDelegateFactory then inflates two delegates.
            List<ClassSpec<? extends SdkTrackerDelegate>> specs = get(KEY_TRACKERS, TRACKERS_TYPE, new ArrayList<>());
            specs.add(trackerDelegate);
            storage.edit().putString(KEY_TRACKERS, gson.toJson(specs)).apply();
            return null;
        }, executor);
    }

    @NonNull
    public Task<List<ClassSpec<? extends SdkTrackerDelegate>>> loadTrackerDelegates() {
        return read(KEY_TRACKERS, TRACKERS_TYPE, new ArrayList<>());
    }

    @NonNull
    public Task<Void> storeLastStart(@NonNull SessionConfig config) {
        return write(KEY_LAST_START, config);
    }

    @NonNull
    public Task<SessionConfig> loadLastStart() {
        // Answers null when no start was stored.
        return read(KEY_LAST_START, SessionConfig.class, null);
    }

    @NonNull
    public Task<Void> registerClient(@NonNull String name, @NonNull ClientInfo info, @NonNull UnifiedSdkConfig config) {
        return Task.call(() -> {
            // Client info and client config go in one edit, so they are applied together.
            storage.edit()
                    .putString(KEY_CLIENT + name, gson.toJson(info))
                    .putString(KEY_CLIENT_CONFIG + name, gson.toJson(config))
                    .apply();
            return null;
        }, executor);
    }

    @NonNull
    public Task<Void> removeClient(@NonNull String name) {
        return Task.call(() -> {
            // Removes both per-client entries in one edit.
            storage.edit().remove(KEY_CLIENT + name).remove(KEY_CLIENT_CONFIG + name).apply();
            return null;
        }, executor);
    }

    @NonNull
    private Task<Void> write(@NonNull String key, @NonNull Object value) {
        return Task.call(() -> {
            // Every value, booleans and lists included, is stored as its JSON string.
            storage.edit().putString(key, gson.toJson(value)).apply();
            return null;
        }, executor);
    }

    @NonNull
    private <T> Task<T> read(@NonNull String key, @NonNull Type type, @Nullable T def) {
        // get runs inside the task, so a decoding error fails the returned task instead of
        // throwing to the caller.
        return Task.call(() -> get(key, type, def), executor);
    }

    /**
     * Answers def when nothing is stored under the key.
     */
    private <T> T get(@NonNull String key, @NonNull Type type, @Nullable T def) {
        // Malformed stored JSON makes Gson throw and fails the read instead of giving def; a
        // stored JSON null gives def.
        T value = gson.fromJson(storage.getString(key, ""), type);
        return value == null ? def : value;
    }
}
