package unified.vpn.sdk;

import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * What a transport connects with: the connect config and the parameters of the start.
 */
public class VpnServiceCredentials {
    @NonNull
    public final String config;
    /**
     * Both fields are final and non-null, but the Bundle itself stays mutable.
     */
    @NonNull
    public final Bundle customParams;

    public VpnServiceCredentials(@NonNull String config, @NonNull Bundle customParams) {
        this.config = config;
        this.customParams = customParams;
    }
}
