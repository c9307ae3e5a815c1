/*
 * Constructed from Gson, remote config access, key-value storage, the SDK config source, a remote
 * file handler factory and an executor; declares no fields or methods.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.util.concurrent.Executor;

class RemoteFileListener {
    RemoteFileListener(@NonNull Gson gson,
                       @NonNull RemoteConfigAccess remoteConfigAccess,
                       @NonNull KeyValueStorage storage,
                       @NonNull UnifiedSdkConfigSource configSource,
                       @NonNull DefaultRemoteFileHandlerFactory handlerFactory,
                       @NonNull Executor executor) {
    }
}
