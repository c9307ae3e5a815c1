/*
 * Receives an asynchronous result, either as a value through success or as a VpnException through
 * failure.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

public interface Callback<T> {
    void success(@NonNull T value);

    void failure(@NonNull VpnException e);
}
