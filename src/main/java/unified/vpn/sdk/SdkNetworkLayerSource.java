/*
 * create assembles a new network layer on every call. DNS answers come from ProtectedDns, cached
 * through InetAddressesStorage, and client setup comes from the stored configurer.
 */
package unified.vpn.sdk;

import android.content.Context;

import androidx.annotation.NonNull;

class SdkNetworkLayerSource {
    @NonNull
    private final HttpClientConfigurer configurer;

    SdkNetworkLayerSource(@NonNull Context context, @NonNull RouterProvider routerProvider, @NonNull HttpClientConfigurer configurer) {
        this.configurer = configurer;
    }

    @NonNull
    OkHttpNetworkLayer create() {
        // Looked up on each create, so DepsLocator must provide KeyValueStorage by then.
        KeyValueStorage storage = DepsLocator.instance().provide(KeyValueStorage.class);
        return new OkHttpNetworkLayer.Builder()
                .dns(new CachedDns(new ProtectedDns(), new InetAddressesStorage(storage)))
                .configurer(configurer)
                .build();
    }
}
