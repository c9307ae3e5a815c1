/*
 * Builds a URL rotator for a client. It combines the client's backend URLs with shared report-URL
 * preferences, resources and the SDK config source, plus a remote-config repository for the
 * client's carrier.
 */
package unified.vpn.sdk;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

class DefaultUrlRotatorFactory implements UrlRotatorFactory {

    @NonNull
    private final ReportUrlPrefs reportUrlPrefs;
    @NonNull
    private final Gson gson;
    @NonNull
    private final RemoteConfigAccess remoteConfigAccess;
    @NonNull
    private final ResourceReader resourceReader;
    @NonNull
    private UnifiedSdkConfigSource configSource;

    public DefaultUrlRotatorFactory(@NonNull ReportUrlPrefs reportUrlPrefs,
                                    @NonNull Gson gson,
                                    @NonNull RemoteConfigAccess remoteConfigAccess,
                                    @NonNull ResourceReader resourceReader,
                                    @NonNull UnifiedSdkConfigSource unifiedSdkConfigSource) {
        this.reportUrlPrefs = reportUrlPrefs;
        this.gson = gson;
        this.remoteConfigAccess = remoteConfigAccess;
        this.resourceReader = resourceReader;
        this.configSource = unifiedSdkConfigSource;
    }

    @NonNull
    @Override
    public UrlRotator create(@NonNull Context context, @NonNull ClientInfo clientInfo) {
        // Each call returns a new rotator with its own RemoteConfigRepository keyed by
        // clientInfo's carrier id, so rotators for different carriers do not share remote config.
        return new BackendUrlRotatorImpl(
                gson,
                clientInfo.getUrls(),
                reportUrlPrefs,
                new RemoteConfigRepository(gson, remoteConfigAccess, clientInfo.getCarrierId()),
                resourceReader,
                configSource
        );
    }
}
