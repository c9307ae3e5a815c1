/*
 * Delegates are loaded from the config source at construction and again after each
 * ConfigUpdatedEvent on the EventBus. Each track call first asks whether analytics is enabled,
 * then on the executor sends the event to the UCR tracker and every current delegate. Reload and
 * track continuations share the executor, so the list is swapped and iterated in order. An event
 * tracked before the first reload finishes can reach only the UCR tracker.
 */
package unified.vpn.sdk;

import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Sends events to the UCR tracker and the configured delegates while analytics is enabled.
 */
class Telemetry implements SdkTrackerDelegate {
    @NonNull
    private final UnifiedSdkConfigSource configSource;
    @NonNull
    private final SdkTrackerDelegate ucrTracker;
    @NonNull
    private final TelemetryDelegateFactory delegateFactory;
    @NonNull
    private final Executor executor;
    /**
     * Read and written on the single-thread executor only.
     */
    @NonNull
    private List<SdkTrackerDelegate> delegates = Collections.emptyList();

    Telemetry(@NonNull UnifiedSdkConfigSource configSource,
              @NonNull EventBus eventBus,
              @NonNull SdkTrackerDelegate ucrTracker,
              @NonNull TelemetryDelegateFactory delegateFactory,
              @NonNull Executor executor) {
        this.configSource = configSource;
        this.ucrTracker = ucrTracker;
        this.delegateFactory = delegateFactory;
        this.executor = executor;
        reloadDelegates();
        // Only ConfigUpdatedEvent triggers a reload; other events on the bus pass by.
        eventBus.register(event -> {
            if (event instanceof ConfigUpdatedEvent) {
                reloadDelegates();
            }
        });
    }

    private void reloadDelegates() {
        configSource.loadTrackerDelegates().continueWith(task -> {
            // The list is replaced whole, never edited, so a track continuation iterates either
            // the old list or the new one.
            delegates = delegateFactory.create(task.getResult());
            return null;
        }, executor);
    }

    @Override
    public void track(@NonNull String event, @NonNull Bundle params) {
        configSource.isAnalyticsEnabled().continueWith(task -> {
            // A false, null or failed result drops the event for the UCR tracker and the delegates
            // alike.
            if (Boolean.TRUE.equals(task.getResult())) {
                ucrTracker.track(event, params);
                for (SdkTrackerDelegate delegate : delegates) {
                    delegate.track(event, params);
                }
            }
            return null;
        }, executor);
    }
}
