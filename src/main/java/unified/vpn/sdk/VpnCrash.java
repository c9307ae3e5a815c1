/*
 * Forwards a crash request to the global instance's remote VPN delegate, passing the given
 * callback along.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

/**
 * Simulates a VPN crash.
 */
public class VpnCrash {

    public static void crash(@NonNull CompletableCallback completableCallback) {
        UnifiedSdkGlobal.getInstance().remoteVpn.delegate.crashVpn(completableCallback);
    }
}
