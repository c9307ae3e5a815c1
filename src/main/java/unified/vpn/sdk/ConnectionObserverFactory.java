/*
 * Creates a ConnectionObserver from a context and a scheduled executor; DEFAULT does so by calling
 * the ConnectionObserver constructor directly.
 */
package unified.vpn.sdk;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.concurrent.ScheduledExecutorService;

interface ConnectionObserverFactory {
    @NonNull
    ConnectionObserverFactory DEFAULT = ConnectionObserver::new;

    @NonNull
    ConnectionObserver create(@NonNull Context context, @NonNull ScheduledExecutorService executor);
}
