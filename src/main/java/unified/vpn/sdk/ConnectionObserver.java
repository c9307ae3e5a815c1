/*
 * Built from a context and a scheduled executor, as ConnectionObserverFactory.DEFAULT does through
 * its constructor reference.
 */
package unified.vpn.sdk;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.concurrent.ScheduledExecutorService;

class ConnectionObserver {
    ConnectionObserver(@NonNull Context context, @NonNull ScheduledExecutorService executor) {
    }
}
