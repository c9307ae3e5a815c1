/*
 * Loads VPN service credentials for the given params and delivers them through the callback.
 */
package unified.vpn.sdk;

import android.os.Bundle;

import androidx.annotation.NonNull;

public interface CredentialsSource {

    void load(@NonNull Bundle params, @NonNull Callback<VpnServiceCredentials> callback);
}
