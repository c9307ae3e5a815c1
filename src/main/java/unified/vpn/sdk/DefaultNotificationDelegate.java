/*
 * Implements NotificationDelegate: for any state other than IDLE it builds a notification on the
 * channel id "vpn" with the system lock icon and the config's title and message; IDLE yields null,
 * which means no notification.
 */
package unified.vpn.sdk;

import android.app.Notification;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Shows the configured title and message while the VPN is not idle.
 */
class DefaultNotificationDelegate implements NotificationDelegate {
    @NonNull
    private static final String CHANNEL_ID = "vpn";

    DefaultNotificationDelegate(@NonNull CnlSwitchHandler cnlSwitchHandler) {
    }

    @Nullable
    @Override
    public Notification create(@NonNull Context context, @NonNull SdkNotificationConfig config, @NonNull VpnState state) {
        if (state == VpnState.IDLE) {
            return null;
        }
        // The Notification.Builder constructor taking a channel id needs API 26 or later, and the
        // "vpn" channel has to exist for the notification to appear.
        return new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_lock_lock)
                .setContentTitle(config.getTitle())
                .setContentText(config.getMessage())
                .build();
    }
}
