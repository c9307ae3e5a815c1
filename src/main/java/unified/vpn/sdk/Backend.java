/*
 * Declares the public backend API as callback-based calls, most with overloads that add a Bundle
 * of options or client-context extras. Calls with a result answer through Callback; calls that
 * only succeed or fail answer through CompletableCallback. getAccessToken and isLoggedIn also have
 * synchronous forms that return at once.
 */
package unified.vpn.sdk;

import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * The carrier's partner backend: account, traffic, locations and purchases.
 */
public interface Backend {
    void login(@NonNull AuthMethod authMethod, @NonNull Bundle options, @NonNull Callback<User> callback);

    /**
     * Takes two bundles: options, and separate client-context extras.
     */
    void login(@NonNull AuthMethod authMethod, @NonNull Bundle options, @NonNull Bundle clientContextExtras, @NonNull Callback<User> callback);

    void login(@NonNull AuthMethod authMethod, @NonNull Callback<User> callback);

    void logout(@NonNull Bundle options, @NonNull CompletableCallback callback);

    void logout(@NonNull CompletableCallback callback);

    void currentUser(@NonNull Bundle bundle, @NonNull Callback<User> callback);

    void currentUser(@NonNull Callback<User> callback);

    void remainingTraffic(@NonNull Callback<RemainingTraffic> callback);

    void remainingTraffic(@NonNull Bundle bundle, @NonNull Callback<RemainingTraffic> callback);

    void locations(@NonNull ConnectionType connectionType, @NonNull Callback<AvailableLocations> callback);

    void locations(@NonNull ConnectionType connectionType, @NonNull Bundle clientContextExtras, @NonNull Callback<AvailableLocations> callback);

    void purchase(@NonNull String rawPurchase, @NonNull CompletableCallback callback);

    void purchase(@NonNull String rawPurchase, @NonNull Bundle clientContextExtras, @NonNull CompletableCallback callback);

    void purchase(@NonNull String sku, @NonNull String rawPurchase, @NonNull CompletableCallback callback);

    void purchase(@NonNull String sku, @NonNull String rawPurchase, @NonNull Bundle clientContextExtras, @NonNull CompletableCallback callback);

    void deletePurchase(int purchaseId, @NonNull CompletableCallback callback);

    void deletePurchase(int purchaseId, @NonNull Bundle clientContextExtras, @NonNull CompletableCallback callback);

    /**
     * Same query as the synchronous getAccessToken below, with the result delivered through the
     * callback.
     */
    void getAccessToken(@NonNull Callback<String> callback);

    @NonNull
    String getAccessToken();

    void isLoggedIn(@NonNull Callback<Boolean> callback);

    boolean isLoggedIn();

    /**
     * The returned ObservableSubscription is the handle for this listener registration.
     */
    ObservableSubscription listenIsLoggedIn(@NonNull Callback<Boolean> callback);
}
