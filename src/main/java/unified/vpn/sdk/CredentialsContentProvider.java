/*
 * Keeps one process-wide CredentialsSource in a static field; getCredentialsSource returns null
 * until setCredentialsSource runs, and each later set replaces the previous source.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Holds the credentials source that RemoteVpn loads credentials from.
 */
class CredentialsContentProvider {
    @Nullable
    private static CredentialsSource credentialsSource;

    static void setCredentialsSource(@NonNull CredentialsSource source) {
        credentialsSource = source;
    }

    @Nullable
    static CredentialsSource getCredentialsSource() {
        return credentialsSource;
    }
}
