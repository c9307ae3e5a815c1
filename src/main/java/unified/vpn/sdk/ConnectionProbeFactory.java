/*
 * Takes at construction the probe settings, RemoteVpn, the SDK config source, a connection test, a
 * status provider, a results uploader and a scheduled executor; ConnectionProbeService receives an
 * instance as its first constructor argument.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

import java.util.concurrent.ScheduledExecutorService;

class ConnectionProbeFactory {
    ConnectionProbeFactory(@NonNull ProbeConfig probeConfig,
                           @NonNull RemoteVpn remoteVpn,
                           @NonNull UnifiedSdkConfigSource configSource,
                           @NonNull SdkConnectionTest connectionTest,
                           @NonNull ConnectionStatusProvider statusProvider,
                           @NonNull ProbeResultsUploader resultsUploader,
                           @NonNull ScheduledExecutorService executor) {
    }
}
