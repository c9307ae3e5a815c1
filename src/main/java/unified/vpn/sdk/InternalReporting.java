/*
 * Constructed from the SDK config source, a telemetry delegate factory, a LatencyCalculator, a
 * tracker, an InternalTestFrequency, Gson, the EventBus, a callable yielding a Task of
 * SessionInfo, and a scheduled executor; it exposes no methods.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

import com.anchorfree.bolts.Task;
import com.google.gson.Gson;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;

class InternalReporting {
    InternalReporting(@NonNull UnifiedSdkConfigSource configSource,
                      @NonNull TelemetryDelegateFactory delegateFactory,
                      @NonNull LatencyCalculator latencyCalculator,
                      @NonNull SdkTrackerDelegate tracker,
                      @NonNull InternalTestFrequency testFrequency,
                      @NonNull Gson gson,
                      @NonNull EventBus eventBus,
                      @NonNull Callable<Task<SessionInfo>> status,
                      @NonNull ScheduledExecutorService executor) {
    }
}
