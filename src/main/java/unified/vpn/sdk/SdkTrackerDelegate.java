/*
 * Telemetry implements it and forwards each allowed event to its own delegates.
 */
package unified.vpn.sdk;

import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * Receives analytics events.
 */
public interface SdkTrackerDelegate {
    void track(@NonNull String event, @NonNull Bundle params);
}
