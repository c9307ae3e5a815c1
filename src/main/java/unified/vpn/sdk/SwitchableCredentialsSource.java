/*
 * load parses the start config out of params, then looks for credentials stored under the start's
 * carrier. Stored credentials that serve the requested location answer synchronously on the
 * caller's thread. Otherwise the carrier's backend from CarrierDepsHolder is asked for HYDRA_TCP
 * credentials, which are stored before answering. The answer pairs the credentials' config with a
 * bundle holding the start config and the credentials. getGson exposes one static Gson that
 * RemoteVpn and ReportUrlPrefs also use.
 */
package unified.vpn.sdk;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

/**
 * Answers a VPN start with the carrier's credentials: the cached ones while they are valid for
 * the location, else fresh ones from the carrier's backend.
 */
public class SwitchableCredentialsSource implements CredentialsSource {
    @NonNull
    private static final Gson GSON = new Gson();
    @NonNull
    private final KeyValueStorage prefs;
    @NonNull
    private final SwitcherParametersReader startHelper;

    public SwitchableCredentialsSource(@NonNull Gson gson,
                                       @NonNull KeyValueStorage prefs,
                                       @NonNull UnifiedSdkConfigSource configSource,
                                       @NonNull SwitcherParametersReader startHelper,
                                       @NonNull SwitchableSourceFactory sourceFactory,
                                       @NonNull CredsSourcePicker sourcePicker,
                                       @NonNull RemoteFileListener remoteFileListener) {
        this.prefs = prefs;
        this.startHelper = startHelper;
    }

    @NonNull
    public static Gson getGson() {
        return GSON;
    }

    @Override
    public void load(@NonNull Bundle params, @NonNull Callback<VpnServiceCredentials> callback) {
        SwitcherStartConfig startConfig = startHelper.startConfigFromResponse(params);
        String carrier = startConfig.getClientInfo().getCarrierId();
        String location = startConfig.getSessionConfig().getLocation();
        // Keyed by carrier, so each carrier keeps its own cached credentials.
        CredentialsStorage storage = new CredentialsStorage(prefs, carrier);
        PartnerApiCredentials stored = storage.credentials();
        if (stored != null && servesLocation(stored, location)) {
            callback.success(answer(startConfig, stored));
            return;
        }
        CarrierBackend backend = DepsLocator.instance().provide(CarrierDepsHolder.class).backends.get(carrier);
        backend.credentials(location, ConnectionType.HYDRA_TCP, new Callback<PartnerApiCredentials>() {
            @Override
            public void success(@NonNull PartnerApiCredentials credentials) {
                // Stored before answering, so a later start for a location these servers serve
                // takes the cached path.
                storage.store(credentials);
                callback.success(answer(startConfig, credentials));
            }

            @Override
            public void failure(@NonNull VpnException e) {
                // Backend errors pass through unchanged and nothing is stored.
                callback.failure(e);
            }
        });
    }

    /**
     * && binds tighter than ||. An empty location accepts any credentials; otherwise the first
     * server's country must equal it ignoring case, so "de" matches "DE". No servers means a
     * mismatch, and fresh credentials are fetched.
     */
    private boolean servesLocation(@NonNull PartnerApiCredentials credentials, @NonNull String location) {
        return location.isEmpty() || !credentials.getServers().isEmpty()
                && location.equalsIgnoreCase(credentials.getServers().get(0).getCountry());
    }

    /**
     * The bundle from startHelper.write becomes customParams, which RemoteVpn.connect parses for
     * the session's transport name.
     */
    @NonNull
    private VpnServiceCredentials answer(@NonNull SwitcherStartConfig startConfig, @NonNull PartnerApiCredentials credentials) {
        return new VpnServiceCredentials(credentials.getConfig(), startHelper.write(startConfig, credentials));
    }
}
