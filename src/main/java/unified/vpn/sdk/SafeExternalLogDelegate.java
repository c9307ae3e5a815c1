/*
 * Catching Throwable stops Errors as well as exceptions thrown by the delegate's setLogLevel and
 * log. The failed call simply returns, and the caller sees no sign of it.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Forwards to a delegate and swallows whatever it throws, so logging never breaks the SDK.
 */
public class SafeExternalLogDelegate implements UnifiedLogDelegate {

    @NonNull
    private final UnifiedLogDelegate delegate;

    public SafeExternalLogDelegate(@NonNull UnifiedLogDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void setLogLevel(int level) {
        try {
            delegate.setLogLevel(level);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void log(int priority, @NonNull String tag, @NonNull String message, @Nullable Throwable t) {
        try {
            delegate.log(priority, tag, message, t);
        } catch (Throwable ignored) {
        }
    }
}
