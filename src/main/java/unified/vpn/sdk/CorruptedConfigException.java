/*
 * VPN error for a config that could not be used, wrapping the cause and reporting a fixed tracker
 * name.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

public class CorruptedConfigException extends VpnException {
    public CorruptedConfigException(@NonNull Throwable cause) {
        super(cause);
    }

    @NonNull
    @Override
    public String toTrackerName() {
        return "CorruptedConfigException";
    }
}
