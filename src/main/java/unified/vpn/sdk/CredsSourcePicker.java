/*
 * Constructed from the SDK config source, an executor, a SwitchableSourceFactory and a
 * RemoteVpnBolts; it exposes no methods.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

class CredsSourcePicker {
    CredsSourcePicker(@NonNull UnifiedSdkConfigSource configSource,
                      @NonNull Executor executor,
                      @NonNull SwitchableSourceFactory sourceFactory,
                      @NonNull RemoteVpnBolts remoteVpn) {
    }
}
