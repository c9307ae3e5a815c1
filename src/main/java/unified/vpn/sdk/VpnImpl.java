/*
 * Implements Vpn by forwarding each call, with the same arguments and callback, to a CarrierVpn
 * given at construction. It keeps no state besides that delegate, so all session behavior and
 * callback timing come from CarrierVpn.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

class VpnImpl implements Vpn {

    private final @NonNull
    CarrierVpn delegate;

    VpnImpl(@NonNull CarrierVpn delegate) {
        this.delegate = delegate;
    }

    @Override
    public void start(@NonNull SessionConfig cfg, @NonNull CompletableCallback callback) {
        delegate.start(cfg, callback);
    }

    @Override
    public void getStartTimestamp(@NonNull Callback<Long> callback) {
        delegate.getStartTimestamp(callback);
    }

    @Override
    public void restart(@NonNull SessionConfig cfg, @NonNull CompletableCallback callback) {
        delegate.restart(cfg, callback);
    }

    @Override
    public void stop(@NonNull String errorReason, @NonNull CompletableCallback callback) {
        delegate.stop(errorReason, callback);
    }

    @Override
    public void updateConfig(@NonNull SessionConfig sessionConfig, @NonNull CompletableCallback callback) {
        delegate.updateConfig(sessionConfig, callback);
    }

    /**
     * Package-private, so it cannot implement a Vpn interface method; it lets package code clear
     * the delegate directly.
     */
    void clear(){
        delegate.clear();
    }
}
