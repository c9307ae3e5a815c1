/*
 * Fans each VPN state change and error out twice: first as an event on the event bus, posted on
 * the caller's thread, then to a fixed list of listeners, called in order inside one task on the
 * given executor.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

import com.anchorfree.bolts.Task;

import java.util.List;
import java.util.concurrent.Executor;

class CompositeVpnListener implements VpnStateListener {

    @NonNull
    private final List<VpnStateListener> vpnStateListeners;
    @NonNull
    private final EventBus eventBus;
    @NonNull
    private final Logger logger;
    @NonNull
    private final Executor executor;

    public CompositeVpnListener(@NonNull List<VpnStateListener> vpnStateListeners,
                                @NonNull EventBus eventBus,
                                @NonNull Logger logger,
                                @NonNull Executor executor) {
        this.vpnStateListeners = vpnStateListeners;
        this.eventBus = eventBus;
        this.logger = logger;
        this.executor = executor;
    }

    @Override
    public void vpnStateChanged(@NonNull VpnState state) {
        // Covers only logging, posting and scheduling. A listener that throws inside the task is
        // caught by the Bolts Task, not here, and the listeners after it in the loop are not
        // called.
        try {
            logger.debug("Vpn state changed to %s", state);
            eventBus.post(new VpnStateEvent(state));
            Task.call(() -> {
                for (VpnStateListener vpnStateListener : vpnStateListeners) {
                    vpnStateListener.vpnStateChanged(state);
                }
                return null;
            }, executor);
        } catch (Throwable t) {
            logger.error(t);
        }
    }

    @Override
    public void vpnError(@NonNull VpnException e) {
        // Unlike vpnStateChanged, this has no guard, so a failure in posting or scheduling
        // propagates to the caller.
        eventBus.post(new VpnErrorEvent(e));
        Task.call(() -> {
            for (VpnStateListener vpnStateListener : vpnStateListeners) {
                vpnStateListener.vpnError(e);
            }
            return null;
        }, executor);
    }
}
