/*
 * Constructed from a context, a ManagerProvider and a ConnectionObserverFactory; create, given a
 * scheduled executor, returns a new NetworkTypeSource on each call.
 */
package unified.vpn.sdk;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.concurrent.ScheduledExecutorService;

class NetworkTypeSourceFactory {
    NetworkTypeSourceFactory(@NonNull Context context,
                             @NonNull ManagerProvider managerProvider,
                             @NonNull ConnectionObserverFactory observerFactory) {
    }

    @NonNull
    NetworkTypeSource create(@NonNull ScheduledExecutorService executor) {
        return new NetworkTypeSource();
    }
}
