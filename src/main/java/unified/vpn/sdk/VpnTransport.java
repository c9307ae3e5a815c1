/*
 * Starting a transport hands it credentials, a traffic listener, an event callback and a callback
 * for the ConnectionStatus. Stop takes no arguments.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

/**
 * A tunnel implementation; apps register subclasses as {@link TransportConfig}s.
 */
public abstract class VpnTransport {

    public abstract void start(@NonNull VpnServiceCredentials credentials,
                               @NonNull TrafficListener traffic,
                               @NonNull VpnCallback calls,
                               @NonNull Callback<ConnectionStatus> callback);

    public abstract void stop();
}
