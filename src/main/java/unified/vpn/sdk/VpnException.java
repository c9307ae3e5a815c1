package unified.vpn.sdk;

import androidx.annotation.NonNull;

public class VpnException extends Exception {

    public VpnException(@NonNull String message) {
        super(message);
    }

    public VpnException(@NonNull Throwable cause) {
        super(cause);
    }

    /**
     * Returns the throwable itself when it is a VpnException, else wraps it.
     */
    @NonNull
    public static VpnException castVpnException(@NonNull Throwable t) {
        // Never wraps twice, so a subclass and its tracker name survive.
        return t instanceof VpnException ? (VpnException) t : new VpnException(t);
    }

    @NonNull
    public String toTrackerName() {
        // The runtime class's simple name, for example "VpnException" for the base class.
        return getClass().getSimpleName();
    }
}
