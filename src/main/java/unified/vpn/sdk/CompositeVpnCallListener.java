/*
 * Lets one transport callback reach many. vpnCall schedules a single executor task that hands the
 * same event Bundle to each callback in list order. Since the Bundle instance is shared, a
 * callback that changes it changes what later callbacks see.
 */
package unified.vpn.sdk;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.anchorfree.bolts.Task;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * Fans transport events out to each registered callback on the executor.
 */
class CompositeVpnCallListener implements VpnCallback {

    @NonNull
    private final List<VpnCallback> callbacks;
    @NonNull
    private final Logger logger;
    @NonNull
    private final Executor executor;

    public CompositeVpnCallListener(@NonNull List<VpnCallback> callbacks,
                                    @NonNull Logger logger,
                                    @NonNull Executor executor) {
        this.callbacks = callbacks;
        this.logger = logger;
        this.executor = executor;
    }

    @Override
    public void vpnCall(@NonNull Bundle event) {
        try {
            // An exception from a callback faults this task and ends the loop; the catch below
            // only covers the scheduling call.
            Task.call(() -> {
                for (VpnCallback callback : callbacks) {
                    callback.vpnCall(event);
                }
                return null;
            }, executor);
        } catch (Throwable t) {
            logger.error(t);
        }
    }
}
