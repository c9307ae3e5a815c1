/*
 * Listeners live in a copy-on-write list, so post iterates a snapshot, and a listener registered
 * or cancelled during delivery leaves the current pass unchanged. register returns a
 * BusSubscription whose cancel removes that listener; a listener registered twice receives each
 * event twice, and one cancel removes only one entry.
 */
package unified.vpn.sdk;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers each posted event synchronously, on the poster's thread, to every registered listener.
 */
public class EventBus {

    @NonNull
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();

    public EventBus(@NonNull Context context) {
    }

    public void post(@NonNull Object event) {
        for (EventListener listener : listeners) {
            // A listener that throws stops delivery to the remaining listeners, and the exception
            // reaches the poster.
            listener.onReceiveEvent(event);
        }
    }

    @NonNull
    public BusSubscription register(@NonNull EventListener listener) {
        listeners.add(listener);
        return new BusSubscription(listener);
    }

    public interface EventListener {
        void onReceiveEvent(@NonNull Object event);
    }

    public class BusSubscription {
        @NonNull
        private final EventListener listener;

        BusSubscription(@NonNull EventListener listener) {
            this.listener = listener;
        }

        public void cancel() {
            listeners.remove(listener);
        }
    }
}
