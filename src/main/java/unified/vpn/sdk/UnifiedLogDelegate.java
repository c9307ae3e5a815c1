package unified.vpn.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Receives the SDK's log lines; priorities are those of android.util.Log.
 */
public interface UnifiedLogDelegate {
    void setLogLevel(int level);

    /**
     * t is null when the line carries no throwable.
     */
    void log(int priority, @NonNull String tag, @NonNull String message, @Nullable Throwable t);
}
