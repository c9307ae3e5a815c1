/*
 * Constructed from key-value storage, a FileDownloader, a RetryService, the EventBus and an
 * executor; it has no methods of its own.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

class DefaultRemoteFileHandlerFactory {
    DefaultRemoteFileHandlerFactory(@NonNull KeyValueStorage storage,
                                    @NonNull FileDownloader fileDownloader,
                                    @NonNull RetryService retryService,
                                    @NonNull EventBus eventBus,
                                    @NonNull Executor executor) {
    }
}
