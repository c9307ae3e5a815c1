/*
 * Stores one carrier's PartnerApiCredentials as Gson JSON plus a separate expiry timestamp in
 * KeyValueStorage; credentials() hands them back only while that timestamp is still in the future.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Caches one carrier's VPN credentials until their expiry time.
 */
public class CredentialsStorage {
    @NonNull
    private final KeyValueStorage prefs;
    @NonNull
    private final String credentialsKey;
    @NonNull
    private final String expiryKey;

    public CredentialsStorage(@NonNull KeyValueStorage prefs, @NonNull String carrier) {
        this.prefs = prefs;
        // The carrier prefix keeps each carrier's two entries apart in the shared storage.
        this.credentialsKey = carrier + "_com.anchorfree.hydrasdk.credentials.CREDS";
        this.expiryKey = carrier + "_com.anchorfree.hydrasdk.credentials.EXP_DATE";
    }

    /**
     * JSON and expiry go into one editor, so a single apply writes both together.
     */
    public void store(@NonNull PartnerApiCredentials credentials) {
        prefs.edit()
                .putString(credentialsKey, SwitchableCredentialsSource.getGson().toJson(credentials))
                .putLong(expiryKey, credentials.getExpireTime())
                .apply();
    }

    @Nullable
    public PartnerApiCredentials credentials() {
        String json = prefs.getString(credentialsKey, null);
        // A missing expiry reads as 0 and counts as expired; an expireTime equal to the current
        // millis also returns null.
        if (json == null || prefs.getLong(expiryKey, 0) <= System.currentTimeMillis()) {
            return null;
        }
        return SwitchableCredentialsSource.getGson().fromJson(json, PartnerApiCredentials.class);
    }
}
