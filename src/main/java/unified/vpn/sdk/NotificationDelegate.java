package unified.vpn.sdk;

import android.app.Notification;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Builds the notification shown for a VPN state; null means no notification.
 */
public interface NotificationDelegate {
    /**
     * Called for any state, IDLE included; returning null means no notification is shown.
     */
    @Nullable
    Notification create(@NonNull Context context, @NonNull SdkNotificationConfig config, @NonNull VpnState state);
}
