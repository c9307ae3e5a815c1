/*
 * Both directions use the same two bundle keys and the injected Gson. write builds a fresh Bundle
 * of JSON strings, and the read methods parse those strings back into objects on every call.
 */
package unified.vpn.sdk;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;

/**
 * Writes and reads the start config and the credentials a VPN start carries in its bundle.
 */
public class SwitcherParametersReader {
    @NonNull
    private static final String EXTRA_START_CONFIG = "extra:start:config";
    @NonNull
    private static final String EXTRA_CREDENTIALS = "extra:credentials";
    @NonNull
    private final Gson gson;

    public SwitcherParametersReader(@NonNull Gson gson) {
        this.gson = gson;
    }

    @NonNull
    public Bundle write(@NonNull SwitcherStartConfig config, @Nullable PartnerApiCredentials credentials) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_START_CONFIG, gson.toJson(config));
        // Null credentials leave the credentials key absent; Gson parses the missing string to
        // null, so credentialsFromResponse then returns null.
        if (credentials != null) {
            bundle.putString(EXTRA_CREDENTIALS, gson.toJson(credentials));
        }
        return bundle;
    }

    /**
     * Reads only the start config key; other entries, such as values merged in by
     * RemoteVpn.updateConfig, are ignored.
     */
    @NonNull
    public SwitcherStartConfig startConfigFromResponse(@NonNull Bundle params) {
        return gson.fromJson(params.getString(EXTRA_START_CONFIG), SwitcherStartConfig.class);
    }

    public PartnerApiCredentials credentialsFromResponse(@NonNull Bundle params) {
        return gson.fromJson(params.getString(EXTRA_CREDENTIALS), PartnerApiCredentials.class);
    }

    @NonNull
    public ClientInfo clientInfo(@NonNull Bundle params) {
        // Parses the whole start config each call and keeps only its client info.
        return startConfigFromResponse(params).getClientInfo();
    }
}
