/*
 * The level is a volatile field read from the storage at construction and written back by
 * setLogLevel, so it survives process restarts. The log handler is created by reflection from a
 * ClassSpec; if inflation fails, the error is logged and the previous handler stays in place.
 */
package unified.vpn.sdk;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.anchorfree.toolkit.clz.ClassInflator;
import com.anchorfree.toolkit.clz.ClassSpec;
import com.google.gson.Gson;

/**
 * Default log delegate: writes to android.util.Log lines at or above the level kept in the
 * storage (everything until a level is set), and hands each written line to the log handler.
 */
public class HydraLogDelegate implements UnifiedLogDelegate {

    @NonNull
    private static final String KEY_LEVEL = "hydra:log:level";

    @NonNull
    private final KeyValueStorage storage;
    private volatile int level;
    @Nullable
    private volatile LogHandler logHandler;

    public HydraLogDelegate(@NonNull Gson gson, @NonNull KeyValueStorage storage) {
        this.storage = storage;
        // Kept as a long in storage and cast back to int; the default VERBOSE (2) is the lowest
        // Log priority, so every line passes.
        level = (int) storage.getLong(KEY_LEVEL, Log.VERBOSE);
    }

    @Override
    public void setLogLevel(int level) {
        this.level = level;
        storage.edit().putLong(KEY_LEVEL, level).apply();
    }

    @Override
    public void log(int priority, @NonNull String tag, @NonNull String message, @Nullable Throwable t) {
        // Priorities compare as numbers: with the level at WARN (5), DEBUG (3) is dropped and
        // ERROR (6) is written.
        if (priority < level) {
            return;
        }
        // The stack trace is appended once here, so the handler receives exactly the line sent to
        // Logcat.
        String line = t == null ? message : message + '\n' + Log.getStackTraceString(t);
        Log.println(priority, tag, line);
        // The volatile field is read once into a local, so a concurrent setLogHandler cannot
        // change it between the null check and the call.
        LogHandler handler = logHandler;
        if (handler != null) {
            handler.log(priority, tag, line);
        }
    }

    public void setLogHandler(@NonNull ClassSpec<? extends LogHandler> spec) {
        try {
            logHandler = ClassInflator.getInstance().inflateClass(spec);
        } catch (ReflectiveOperationException e) {
            Log.e("HydraLogDelegate", "Cannot create log handler " + spec.getType(), e);
        }
    }

    public interface LogHandler {
        void log(int priority, @NonNull String tag, @NonNull String line);
    }
}
