/*
 * Session control: start, restart, stop with a reason, config update and start timestamp, each
 * answering through an asynchronous callback.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

public interface Vpn {

    void start(@NonNull SessionConfig cfg, @NonNull CompletableCallback callback);

    void getStartTimestamp(@NonNull Callback<Long> callback);

    void restart(@NonNull SessionConfig cfg, @NonNull CompletableCallback callback);

    void stop(@NonNull String errorReason, @NonNull CompletableCallback callback);

    void updateConfig(@NonNull SessionConfig sessionConfig, @NonNull CompletableCallback callback);
}
