/*
 * Bridges Bolts tasks to the SDK's callback interfaces. Each continuation checks isFaulted first
 * and converts the error with VpnException.castVpnException; otherwise it passes the result on.
 * CarrierBackend chains these with continueWith on its executor.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

import com.anchorfree.bolts.Continuation;

/**
 * Continuations that hand a finished task to an SDK callback.
 */
public final class BoltsExtensions {

    @NonNull
    public static <T> Continuation<T, Object> callbackContinue(@NonNull Callback<T> callback) {
        return task -> {
            if (task.isFaulted()) {
                callback.failure(VpnException.castVpnException(task.getError()));
            } else {
                callback.success(task.getResult());
            }
            // The continuation's own result is null, because the callback is its only output.
            return null;
        };
    }

    @NonNull
    public static <T> Continuation<T, Object> callbackContinue(@NonNull CompletableCallback callback) {
        return task -> {
            if (task.isFaulted()) {
                callback.error(VpnException.castVpnException(task.getError()));
            } else {
                callback.complete();
            }
            return null;
        };
    }
}
