/*
 * Registers itself on the event bus when built and redraws the notification on two kinds of event.
 * A VPN state event records the new state and redraws. A notification update event redraws with
 * the last recorded state. A redraw loads the notification config as a task, then on the executor
 * asks the app's delegate for a notification, then the default delegate. It cancels the
 * notification when there is no config or neither delegate builds one.
 */
package unified.vpn.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.Executor;

/**
 * Keeps one notification in step with the VPN state and the stored notification config.
 */
class UnifiedSDKNotificationService implements EventBus.EventListener {
    /**
     * Fixed id, so every update replaces or cancels the same single notification.
     */
    private static final int NOTIFICATION_ID = 1;

    @NonNull
    private final Context context;
    @NonNull
    private final UnifiedSdkConfigSource configSource;
    @NonNull
    private final NotificationDelegate notificationDelegate;
    @NonNull
    private final DefaultNotificationDelegate defaultNotificationDelegate;
    @NonNull
    private final Executor executor;
    /**
     * Last state seen on the bus, starting at IDLE; a config change redraws with it instead of
     * resetting what is shown.
     */
    @NonNull
    private volatile VpnState lastState = VpnState.IDLE;

    UnifiedSDKNotificationService(@NonNull Context context,
                                  @NonNull EventBus eventBus,
                                  @NonNull UnifiedSdkConfigSource configSource,
                                  @NonNull NotificationDelegate notificationDelegate,
                                  @NonNull DefaultNotificationDelegate defaultNotificationDelegate,
                                  @NonNull RemoteDaemonService remoteDaemonService,
                                  @NonNull Executor executor) {
        this.context = context;
        this.configSource = configSource;
        this.notificationDelegate = notificationDelegate;
        this.defaultNotificationDelegate = defaultNotificationDelegate;
        this.executor = executor;
        // Registration comes after every field is assigned, because an event may reach
        // onReceiveEvent as soon as the listener is on the bus.
        eventBus.register(this);
    }

    @Override
    public void onReceiveEvent(@NonNull Object event) {
        if (event instanceof VpnStateEvent) {
            lastState = ((VpnStateEvent) event).getState();
            update(lastState);
        } else if (event instanceof NotificationUpdateEvent) {
            update(lastState);
        }
    }

    private void update(@NonNull VpnState state) {
        // The state is passed by value, so the redraw shows the state from when the event arrived
        // even if lastState changes before the load finishes.
        configSource.loadNotification().continueWith(task -> {
            show(task.getResult(), state);
            return null;
        }, executor);
    }

    private void show(@Nullable SdkNotificationConfig config, @NonNull VpnState state) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = null;
        if (config != null) {
            notification = notificationDelegate.create(context, config, state);
            // A null from the app's delegate falls back to the default delegate with the same
            // config and state.
            if (notification == null) {
                notification = defaultNotificationDelegate.create(context, config, state);
            }
        }
        if (notification == null) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        String channel = notification.getChannelId();
        // The channel takes its own id as its name, at low importance. It is created only the
        // first time that id is seen.
        if (manager.getNotificationChannel(channel) == null) {
            manager.createNotificationChannel(new NotificationChannel(channel, channel, NotificationManager.IMPORTANCE_LOW));
        }
        manager.notify(NOTIFICATION_ID, notification);
    }
}
