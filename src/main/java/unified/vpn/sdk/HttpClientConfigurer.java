package unified.vpn.sdk;

import androidx.annotation.NonNull;

import okhttp3.OkHttpClient;

/**
 * Lets the app adjust the OkHttp client the backend uses.
 */
public interface HttpClientConfigurer {
    /**
     * No-op default that OkHttpNetworkLayer.Builder uses unless another configurer is set.
     */
    HttpClientConfigurer EMPTY = builder -> {
    };

    void configure(@NonNull OkHttpClient.Builder builder);
}
