package unified.vpn.sdk;

import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * Hands SDK events on to the app's reporting delegate, when it has set one.
 */
class SdkExternalReportingContract {
    @NonNull
    private final SdkExternalReportingContractProvider provider;

    SdkExternalReportingContract(@NonNull SdkExternalReportingContractProvider provider) {
        this.provider = provider;
    }

    void report(@NonNull String event, @NonNull Bundle params) {
        // Asked on every report, so a delegate set later is picked up. Without one the event is
        // dropped.
        ExternalReportingDelegate delegate = provider.provide();
        if (delegate != null) {
            delegate.report(event, params);
        }
    }
}
