package unified.vpn.sdk;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * Results arrive only through callback, never as a return value.
 */
interface INetworkLayer {
    /**
     * Sends the params as query (GET) or form body (POST, DELETE); any HTTP answer is a success,
     * an I/O failure a failure.
     */
    void request(@NonNull String method, @NonNull String url, @NonNull Map<String, String> params, @NonNull Callback<CallbackData> callback);
}
