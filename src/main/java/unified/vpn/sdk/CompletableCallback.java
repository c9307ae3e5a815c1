/*
 * Receives the outcome of a call without a result value: complete on success, or error with a
 * VpnException on failure.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

public interface CompletableCallback {
    /**
     * Ignores both outcomes.
     */
    @NonNull
    CompletableCallback EMPTY = new CompletableCallback() {
        @Override
        public void complete() {
        }

        @Override
        public void error(@NonNull VpnException e) {
        }
    };

    void complete();

    void error(@NonNull VpnException e);
}
