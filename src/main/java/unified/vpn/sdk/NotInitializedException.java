/*
 * Unchecked exception carrying a message, thrown where the SDK is used before it is initialized.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

public class NotInitializedException extends RuntimeException {
    public NotInitializedException(@NonNull String message) {
        super(message);
    }
}
