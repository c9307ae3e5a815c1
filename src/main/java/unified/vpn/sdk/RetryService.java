/*
 * Constructed from an Executor; declares no fields or methods.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

class RetryService {
    RetryService(@NonNull Executor executor) {
    }
}
