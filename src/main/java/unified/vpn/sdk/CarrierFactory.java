/*
 * Builds one carrier's CarrierBackend from services registered in DepsLocator: network layer, URL
 * rotator, device info, event bus and reporting. The token store is keyed by the carrier id. Every
 * backend callback runs on the executor passed in.
 */
package unified.vpn.sdk;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

class CarrierFactory {

    @NonNull
    static CarrierBackend createBackend(@NonNull Context context,
                                        @NonNull ClientInfo clientInfo,
                                        @NonNull String sdkVersion,
                                        @NonNull String appVersion,
                                        @NonNull RouterProvider routerProvider,
                                        @NonNull Executor executor) {
        DepsLocator deps = DepsLocator.instance();
        KeyValueStorage prefs = deps.provide(KeyValueStorage.class);
        return new CarrierBackend(
                clientInfo,
                new SdkNetworkLayerSource(context, routerProvider, deps.provide(HttpClientConfigurer.class)).create(),
                deps.provide(UrlRotatorFactory.class).create(context, clientInfo),
                new AccessTokenRepository(prefs, clientInfo.getCarrierId()),
                DeviceInfo.from(context, deps.provide(DeviceIDProvider.class)),
                deps.provide(EventBus.class),
                deps.provide(SdkExternalReportingContract.class),
                executor);
    }
}
