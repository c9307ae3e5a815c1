/*
 * Forwards every Backend call, with its arguments and callback unchanged, to the CarrierBackend
 * given at construction. Nothing is added in between: no checks, no threading and no state of its
 * own. Which overload the caller picks decides which CarrierBackend overload runs, so any default
 * values for missing options or client-context extras come from the carrier side.
 */
package unified.vpn.sdk;

import android.os.Bundle;

import androidx.annotation.NonNull;

class BackendImpl implements Backend {

    /**
     * The only state; all results, errors and login-state changes come from this object.
     */
    @NonNull
    private final CarrierBackend carrierBackend;

    /**
     * The same carrier backend serves every call for the life of this instance, so its session and
     * token state is shared across all of them.
     */
    BackendImpl(@NonNull CarrierBackend carrierBackend) {
        this.carrierBackend = carrierBackend;
    }

    @Override
    public void login(@NonNull AuthMethod authMethod, @NonNull Bundle options, @NonNull Callback<User> completableCallback) {
        carrierBackend.login(authMethod, options, completableCallback);
    }

    @Override
    public void login(@NonNull AuthMethod authMethod, @NonNull Bundle options, @NonNull Bundle clientContextExtras, @NonNull Callback<User> completableCallback) {
        carrierBackend.login(authMethod, options, clientContextExtras, completableCallback);
    }

    @Override
    public void login(@NonNull AuthMethod authMethod, @NonNull Callback<User> completableCallback) {
        carrierBackend.login(authMethod, completableCallback);
    }

    @Override
    public void logout(@NonNull Bundle options, @NonNull CompletableCallback completableCallback) {
        carrierBackend.logout(options, completableCallback);
    }

    @Override
    public void logout(@NonNull CompletableCallback completableCallback) {
        carrierBackend.logout(completableCallback);
    }

    @Override
    public void currentUser(@NonNull Bundle bundle, @NonNull Callback<User> completableCallback) {
        carrierBackend.currentUser(bundle, completableCallback);
    }

    @Override
    public void currentUser(@NonNull Callback<User> completableCallback) {
        carrierBackend.currentUser(completableCallback);
    }

    @Override
    public void remainingTraffic(@NonNull Callback<RemainingTraffic> completableCallback) {
        carrierBackend.remainingTraffic(completableCallback);
    }

    @Override
    public void remainingTraffic(@NonNull Bundle bundle, @NonNull Callback<RemainingTraffic> completableCallback) {
        carrierBackend.remainingTraffic(bundle, completableCallback);
    }

    @Override
    public void locations(@NonNull ConnectionType connectionType, @NonNull Callback<AvailableLocations> availableLocationsCallback) {
        carrierBackend.locations(connectionType, availableLocationsCallback);
    }

    @Override
    public void locations(@NonNull ConnectionType connectionType, @NonNull Bundle clientContextExtras, @NonNull Callback<AvailableLocations> availableLocationsCallback) {
        carrierBackend.locations(connectionType, clientContextExtras, availableLocationsCallback);
    }

    @Override
    public void purchase(@NonNull String rawPurchase, @NonNull CompletableCallback completableCallback) {
        carrierBackend.purchase(rawPurchase, completableCallback);
    }

    @Override
    public void purchase(@NonNull String rawPurchase, @NonNull Bundle clientContextExtras, @NonNull CompletableCallback completableCallback) {
        carrierBackend.purchase(rawPurchase, clientContextExtras, completableCallback);
    }

    @Override
    public void purchase(@NonNull String sku, @NonNull String rawPurchase, @NonNull CompletableCallback completableCallback) {
        carrierBackend.purchase(sku, rawPurchase, completableCallback);
    }

    @Override
    public void purchase(@NonNull String sku, @NonNull String rawPurchase, @NonNull Bundle clientContextExtras, @NonNull CompletableCallback completableCallback) {
        carrierBackend.purchase(sku, rawPurchase, clientContextExtras, completableCallback);
    }

    @Override
    public void deletePurchase(int purchaseId, @NonNull CompletableCallback completableCallback) {
        carrierBackend.deletePurchase(purchaseId, completableCallback);
    }

    @Override
    public void deletePurchase(int purchaseId, @NonNull Bundle clientContextExtras, @NonNull CompletableCallback completableCallback) {
        carrierBackend.deletePurchase(purchaseId, clientContextExtras, completableCallback);
    }

    @Override
    public void getAccessToken(@NonNull Callback<String> accessTokenCallback) {
        carrierBackend.getAccessToken(accessTokenCallback);
    }

    @NonNull
    @Override
    public String getAccessToken() {
        return carrierBackend.getAccessToken();
    }

    @Override
    public void isLoggedIn(@NonNull Callback<Boolean> loggedInCallback) {
        carrierBackend.isLoggedIn(loggedInCallback);
    }

    @Override
    public boolean isLoggedIn() {
        return carrierBackend.isLoggedIn();
    }

    @Override
    public ObservableSubscription listenIsLoggedIn(@NonNull Callback<Boolean> loggedInCallback) {
        return carrierBackend.listenIsLoggedIn(loggedInCallback);
    }
}
