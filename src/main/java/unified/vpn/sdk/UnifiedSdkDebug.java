/*
 * Debug hooks that change stored SDK state directly: fallback URL use, URL rotator stats, a
 * carrier's access token, credential expiry and stored username/password. Each method looks up its
 * dependency from DepsLocator when it is called, so UnifiedSdkDeps.configure must have registered
 * these types beforehand. All credential and token changes are scoped by the carrier string, so
 * other carriers' stored data is left alone.
 */
package unified.vpn.sdk;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.concurrent.TimeUnit;

@Keep
class UnifiedSdkDebug {

    @NonNull
    private static final Logger LOGGER = Logger.create("UnifiedSdkDebug");

    void setUseFallbackUrls(boolean use) {
        LOGGER.debug("#DEBUG setUseFallbackUrls: %s", use);
        UnifiedSdkConfigSource configSource =
                DepsLocator.instance().provide(UnifiedSdkConfigSource.class);
        configSource.setUseFallbackUrls(use);
    }

    void clearUrlRotatorStats() {
        ReportUrlPrefs prefs = DepsLocator.instance().provide(ReportUrlPrefs.class);
        prefs.clear();
    }

    void updateAccessToken(@NonNull String carrier, @NonNull String token) {
        LOGGER.debug("#DEBUG updateAccessToken: %s", carrier);
        KeyValueStorage prefs =
                DepsLocator.instance().provide(KeyValueStorage.class);

        // The repository is bound to this carrier, so the token overwrites only that carrier's
        // stored token.
        AccessTokenRepository tokenRepository = new AccessTokenRepository(prefs, carrier);
        tokenRepository.store(token);
    }

    /**
     * Stores an expiry timestamp 30 minutes in the past, e.g. now = 10,000,000 ms gives 10,000,000
     * − 1,800,000 = 8,200,000, so the saved expiry is already behind the clock.
     */
    void expireCredentials(@NonNull String carrier) {
        LOGGER.debug("#DEBUG expireCredentials: %s", carrier);
        KeyValueStorage prefs =
                DepsLocator.instance().provide(KeyValueStorage.class);

        // The key is the carrier followed by an underscore and a fixed suffix, which gives each
        // carrier its own expiry entry.
        prefs.edit()
                .putLong(carrier + "_com.anchorfree.hydrasdk.credentials.EXP_DATE",
                        System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(30))
                .apply();
    }

    /**
     * Same key as expireCredentials, but the value is now plus 1,800,000 ms, so the stored expiry
     * lies 30 minutes ahead.
     */
    void notExpireCredentials(@NonNull String carrier) {
        LOGGER.debug("#DEBUG notExpireCredentials: %s", carrier);
        KeyValueStorage prefs =
                DepsLocator.instance().provide(KeyValueStorage.class);

        prefs.edit()
                .putLong(carrier + "_com.anchorfree.hydrasdk.credentials.EXP_DATE",
                        System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(30))
                .apply();
    }

    /**
     * Despite the name, this only swaps username and password; every other field is copied from
     * the stored credentials, including the expire time.
     */
    void expireCredentialsUserNamePassword(@NonNull String carrier,
                                           @NonNull String userName,
                                           @NonNull String password) {
        LOGGER.debug("#DEBUG expireCredentialsUserNamePassword: %s username: %s", carrier, userName);
        KeyValueStorage prefs =
                DepsLocator.instance().provide(KeyValueStorage.class);

        CredentialsStorage credentialsStorage = new CredentialsStorage(prefs, carrier);
        PartnerApiCredentials storedCredentials = credentialsStorage.credentials();
        // With no stored credentials, nothing is written and only a debug line is logged, because
        // there are no other fields to copy.
        if (storedCredentials != null) {
            PartnerApiCredentials modifiedCreds = new PartnerApiCredentials(
                    storedCredentials.getProtocol(),
                    userName,
                    password,
                    storedCredentials.getCert(),
                    storedCredentials.getIpaddr(),
                    storedCredentials.getOpenVpnCert(),
                    storedCredentials.getClientIp(),
                    storedCredentials.getCreateTime(),
                    storedCredentials.getExpireTime(),
                    storedCredentials.getHydraCert(),
                    storedCredentials.getUserCountry(),
                    storedCredentials.getUserCountryRegion(),
                    storedCredentials.getServers(),
                    storedCredentials.getProxy(),
                    storedCredentials.getConfig(),
                    storedCredentials.getHydraRoutes()
            );
            credentialsStorage.store(modifiedCreds);
        } else {
            LOGGER.debug("#DEBUG expireCredentialsUserNamePassword stored creds are empty. Connect first time");
        }
    }

}
