/*
 * loadConfig checks the persisted time of the last successful load, then asks the source whether
 * it can load, and only then loads; store writes the result to the repository, records the time
 * and posts the event. Only a successful load moves the timestamp forward, so a failed load is
 * tried again on the next call.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

import com.anchorfree.bolts.Task;

/**
 * Loads the carrier's remote config from the source into the repository and announces it with
 * a ConfigUpdatedEvent.
 */
class RemoteConfigLoader {
    @NonNull
    private static final Logger LOGGER = Logger.create("RemoteConfigLoader");
    @NonNull
    private final KeyValueStorage storage;
    @NonNull
    private final RemoteConfigSource source;
    @NonNull
    private final String lastLoadKey;
    @NonNull
    private final RemoteConfigRepository repository;
    @NonNull
    private final EventBus eventBus;

    RemoteConfigLoader(@NonNull KeyValueStorage storage,
                       @NonNull RemoteConfigSource source,
                       @NonNull String carrier,
                       @NonNull RemoteConfigRepository repository,
                       @NonNull EventBus eventBus) {
        this.storage = storage;
        this.source = source;
        this.lastLoadKey = "remote_config_loaded_" + carrier;
        this.repository = repository;
        this.eventBus = eventBus;
    }

    /**
     * Loads when the source can and the last load is older than maxAgeMs (0: always).
     */
    void loadConfig(long maxAgeMs) {
        // With no earlier load the stored time is 0, so the age is huge and loading goes ahead;
        // with maxAgeMs of 3600000, calls within an hour of the last success return here.
        if (System.currentTimeMillis() - storage.getLong(lastLoadKey, 0) < maxAgeMs) {
            return;
        }
        source.canLoad().continueWith(canLoad -> {
            // A faulted canLoad task has a null result, which Boolean.TRUE.equals treats as false,
            // so nothing is loaded.
            if (Boolean.TRUE.equals(canLoad.getResult())) {
                // The load's task is not awaited, so loadConfig returns before the config arrives.
                source.load().continueWith(this::store);
            }
            return null;
        });
    }

    private Void store(@NonNull Task<CallbackData> loaded) {
        if (loaded.isFaulted()) {
            LOGGER.error(loaded.getError(), "Remote config not loaded");
        } else {
            repository.store(loaded.getResult().getBody());
            // The time is recorded only after the repository store returns, so if that store
            // throws, the next loadConfig still loads.
            storage.edit().putLong(lastLoadKey, System.currentTimeMillis()).apply();
            eventBus.post(new ConfigUpdatedEvent());
        }
        return null;
    }
}
