package unified.vpn.sdk;

import androidx.annotation.NonNull;

public class VpnPermissions {

    /**
     * check that vpn permissions is granted
     * @return true if granted
     */
    public static boolean granted() {
        // Throws if the SDK has not been initialized, rather than returning false.
        return UnifiedSdkGlobal.getInstance().remoteVpn.delegate.hasVpnPermissions();
    }

    /**
     * Requests VPN permission from the user if needed
     * @param completableCallback notified with the result of the request
     */
    public static void request(@NonNull CompletableCallback completableCallback) {
        // The outcome reaches the caller only through the callback.
        UnifiedSdkGlobal.getInstance().remoteVpn.delegate.requestVpnPermission(completableCallback);
    }
}
