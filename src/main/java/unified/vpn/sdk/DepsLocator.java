package unified.vpn.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide registry of the SDK's dependencies by type; registering a type again replaces it.
 */
public class DepsLocator {

    @NonNull
    private static final DepsLocator INSTANCE = new DepsLocator();

    /**
     * A concurrent map, so registration and lookup may happen on different threads without extra
     * locking.
     */
    @NonNull
    private final Map<Class<?>, DepsFactory<?>> factories = new ConcurrentHashMap<>();

    @NonNull
    public static DepsLocator instance() {
        return INSTANCE;
    }

    public <T> void registerSingleton(@NonNull Class<T> type, @NonNull T value) {
        // The same value is returned on every provide, and any opts are ignored.
        factories.put(type, opts -> value);
    }

    /**
     * Registers value, or fallback when value is null, and returns the registered one.
     */
    @NonNull
    public <T> T registerSingletonOr(@NonNull Class<T> type, @Nullable T value, @NonNull T fallback) {
        T registered = value != null ? value : fallback;
        registerSingleton(type, registered);
        return registered;
    }

    /**
     * The factory is called on each provide().
     */
    public <T> void registerFactory(@NonNull Class<T> type, @NonNull DepsFactory<T> factory) {
        factories.put(type, factory);
    }

    @NonNull
    public <T> T provide(@NonNull Class<T> type) {
        return provide(type, null);
    }

    public <T> T provide(@NonNull Class<T> type, @Nullable Map<String, Object> opts) {
        DepsFactory<?> factory = factories.get(type);
        if (factory == null) {
            // An unregistered type fails at once instead of yielding null.
            throw new IllegalStateException("Nothing registered for " + type.getName());
        }
        // cast throws ClassCastException if the factory stored for this type returns an object of
        // another type.
        return type.cast(factory.create(opts));
    }

    public interface DepsFactory<T> {
        @Nullable
        T create(@Nullable Map<String, Object> opts);
    }
}
