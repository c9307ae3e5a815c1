/*
 * Builds a URL rotator from a context and client info.
 */
package unified.vpn.sdk;

import android.content.Context;

import androidx.annotation.NonNull;

public interface UrlRotatorFactory {
    @NonNull
    UrlRotator create(@NonNull Context context, @NonNull ClientInfo clientInfo);
}
