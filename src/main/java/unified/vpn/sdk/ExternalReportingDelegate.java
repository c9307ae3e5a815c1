/*
 * Receives a named event with a Bundle of parameters for reporting outside the SDK.
 */
package unified.vpn.sdk;

import android.os.Bundle;

import androidx.annotation.NonNull;

public interface ExternalReportingDelegate {
    void report(@NonNull String event, @NonNull Bundle params);
}
