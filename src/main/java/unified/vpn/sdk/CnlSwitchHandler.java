/*
 * Constructed with the CNL config service, connection observer, event bus, SDK config source and
 * an executor.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

class CnlSwitchHandler {
    CnlSwitchHandler(@NonNull CnlConfigService cnlConfigService,
                     @NonNull ConnectionObserver connectionObserver,
                     @NonNull EventBus eventBus,
                     @NonNull UnifiedSdkConfigSource configSource,
                     @NonNull Executor executor) {
    }
}
