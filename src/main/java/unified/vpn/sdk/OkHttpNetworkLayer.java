/*
 * Implements INetworkLayer on an OkHttp client made by the nested Builder, which sets a DNS
 * resolver (the system one by default) and then runs the app's HttpClientConfigurer. request puts
 * params into the query string for GET and into a form body for any other method, enqueues the
 * call asynchronously, and reports the outcome to the callback from OkHttp's dispatcher thread.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.Dns;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

class OkHttpNetworkLayer implements INetworkLayer {
    @NonNull
    private static final Logger LOGGER = Logger.create("OkHttpNetworkLayer");
    @NonNull
    private OkHttpClient client;
    private final boolean logs;

    private OkHttpNetworkLayer(@NonNull OkHttpClient client, boolean logs) {
        this.client = client;
        this.logs = logs;
    }

    /**
     * OkHttpClient is immutable, so a derived client with the new pool replaces the field; calls
     * already enqueued keep the client they were made on.
     */
    void setConnectionPool(@NonNull ConnectionPool pool) {
        client = client.newBuilder().connectionPool(pool).build();
    }

    @Override
    public void request(@NonNull String method, @NonNull String url, @NonNull Map<String, String> params, @NonNull Callback<CallbackData> callback) {
        Request.Builder request = new Request.Builder();
        if ("GET".equals(method)) {
            // HttpUrl.get throws IllegalArgumentException for a malformed url, on the caller's
            // thread and before anything is enqueued.
            HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
            params.forEach(query::addQueryParameter);
            request.url(query.build());
        } else {
            FormBody.Builder form = new FormBody.Builder();
            params.forEach(form::add);
            // For POST or DELETE the params become a form-encoded body; an empty map still sends
            // an empty body.
            request.url(url).method(method, form.build());
        }
        client.newCall(request.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Only transport-level problems such as I/O errors or cancellation arrive here;
                // HTTP error statuses go to onResponse.
                callback.failure(new VpnException(e));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // try-with-resources closes the body, which hands the connection back to the pool.
                try (ResponseBody body = response.body()) {
                    if (logs) {
                        LOGGER.debug("%s %s: %d", method, url, response.code());
                    }
                    // Every HTTP status is reported as success with the body text and code, for
                    // example 404 or 500, so the caller decides what counts as an error.
                    callback.success(new CallbackData(body.string(), response.code()));
                }
            }
        });
    }

    static class Builder {
        @NonNull
        private Dns dns = Dns.SYSTEM;
        @NonNull
        private HttpClientConfigurer configurer = HttpClientConfigurer.EMPTY;
        /**
         * Logging is on by default; withoutLogs turns off the debug line written for each
         * response.
         */
        private boolean logs = true;

        @NonNull
        Builder withoutLogs() {
            logs = false;
            return this;
        }

        @NonNull
        Builder dns(@NonNull Dns dns) {
            this.dns = dns;
            return this;
        }

        @NonNull
        Builder configurer(@NonNull HttpClientConfigurer configurer) {
            this.configurer = configurer;
            return this;
        }

        @NonNull
        OkHttpNetworkLayer build() {
            // DNS is set before the configurer runs, so a configurer that sets its own Dns
            // replaces this one.
            OkHttpClient.Builder builder = new OkHttpClient.Builder().dns(dns);
            configurer.configure(builder);
            return new OkHttpNetworkLayer(builder.build(), logs);
        }
    }
}
