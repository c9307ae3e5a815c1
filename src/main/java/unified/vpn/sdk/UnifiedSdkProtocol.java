package unified.vpn.sdk;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Static facade that forwards every call to UnifiedSdk unchanged.
 */
public abstract class UnifiedSdkProtocol {

    /**
     * Initialize SDK instance.
     *
     * @param context - Application or Activity context
     */
    public static void init(@NonNull Context context) {
        // Must run before any other method here that reaches the global instance.
        UnifiedSdk.init(context);
    }

    public static void setLoggingLevel(int level){
        UnifiedSdk.setLoggingLevel(level);
    }

    /**
     * Updates internal transport config.
     *
     * @param transportConfigs transport configs to update
     * @param callback         called when the update is complete
     */
    static public void update(@NonNull List<TransportConfig> transportConfigs, @NonNull CompletableCallback callback) {
        // The callback runs on the callback executor whether or not the store succeeds.
        UnifiedSdk.update(transportConfigs, callback);
    }

    /**
     * Update notification data for presenting after connection established
     *
     * @param notificationConfig to set
     */
    public static void update(@NonNull SdkNotificationConfig notificationConfig) {
        // Subscribers are notified of the change only after the new config is stored.
        UnifiedSdk.update(notificationConfig);
    }

    /**
     * Get current session status
     *
     * @param callback result callback
     */
    public static void getStatus(@NonNull Callback<SessionInfo> callback) {
        UnifiedSdk.getStatus(callback);
    }

    /**
     * Adds callback, which will react on VPN states changing
     *
     * @param callback new callback
     */
    public static void addVpnStateListener(@NonNull VpnStateListener callback) {
        UnifiedSdk.addVpnStateListener(callback);
    }

    /**
     * Removes state listener
     *
     * @param callback callback to remove
     */
    public static void removeVpnStateListener(@NonNull VpnStateListener callback) {
        UnifiedSdk.removeVpnStateListener(callback);
    }

    /**
     * Adds callback, which will react on VPN traffic changing
     *
     * @param callback new callback
     */
    public static void addTrafficListener(@NonNull TrafficListener callback) {
        UnifiedSdk.addTrafficListener(callback);
    }

    /**
     * Removes traffic listener
     *
     * @param callback callback to remove
     */
    public static void removeTrafficListener(@NonNull TrafficListener callback) {
        UnifiedSdk.removeTrafficListener(callback);
    }

    /**
     * Adds vpn call listener
     *
     * @param callback new callback
     */
    public static void addVpnCallListener(@NonNull VpnCallback callback) {
        UnifiedSdk.addVpnCallListener(callback);
    }

    /**
     * Removes vpn call listener
     *
     * @param callback callback to remove
     */
    public static void removeVpnCallListener(@NonNull VpnCallback callback) {
        UnifiedSdk.removeVpnCallListener(callback);
    }

    /**
     * Get current VPN state
     *
     * @param callback result callback
     */
    public static void getVpnState(@NonNull Callback<VpnState> callback) {
        UnifiedSdk.getVpnState(callback);
    }

    /**
     * Get current traffic state
     *
     * @param callback result callback
     */
    public static void getTrafficStats(@NonNull Callback<TrafficStats> callback) {
        UnifiedSdk.getTrafficStats(callback);
    }

    /**
     * Get sdk instance for subscription
     */
    @NonNull
    public static UnifiedSdk getInstance(@NonNull String subscription) {
        return UnifiedSdk.getInstance(subscription);
    }

    /**
     * Get main sdk instance
     */
    @NonNull
    public static UnifiedSdk getInstance() {
        return UnifiedSdk.getInstance();
    }

    /**
     * Get {@link UnifiedSdk} instance for client info and config
     */
    @NonNull
    public static UnifiedSdk getInstance(@NonNull ClientInfo info, @NonNull UnifiedSdkConfig config) {
        return UnifiedSdk.getInstance(info, config);
    }

    /**
     * Get {@link UnifiedSdk} instance for client info
     */
    @NonNull
    public static UnifiedSdk getInstance(@NonNull ClientInfo info) {
        return UnifiedSdk.getInstance(info);
    }

    /**
     * Clear all instances
     */
    public static void clearInstances() {
        // Affects only per-subscription instances, not the process-wide global state.
        UnifiedSdk.clearInstances();
    }

    /**
     * Clear instance with token name
     */
    public static void clearInstance(@NonNull String subscription) {
        UnifiedSdk.clearInstance(subscription);
    }

    /**
     * Overload that chooses the subscription, client info and config together.
     */
    public static @NonNull
    UnifiedSdk getInstance(
            @NonNull String subscription,
            @NonNull ClientInfo info,
            @NonNull UnifiedSdkConfig config) {
        return UnifiedSdk.getInstance(subscription, info, config);
    }
}
