/*
 * Each Logger carries its own tag, while the delegate is static and shared by every Logger. Every
 * method formats the message with String.format under Locale.US and sends it with its priority
 * either to the delegate or to Logcat. The error variants attach the Throwable, which the Logcat
 * path appends as a stack trace.
 */
package unified.vpn.sdk;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * Writes to android.util.Log until a delegate is set, then only to the delegate.
 */
public class Logger {

    @Nullable
    private static volatile UnifiedLogDelegate delegate;

    @NonNull
    private final String tag;

    private Logger(@NonNull String tag) {
        this.tag = tag;
    }

    @NonNull
    public static Logger create(@NonNull String tag) {
        return new Logger(tag);
    }

    public static void setLogDelegate(@NonNull UnifiedLogDelegate logDelegate) {
        delegate = logDelegate;
    }

    public void verbose(@NonNull String format, @NonNull Object... args) {
        log(Log.VERBOSE, null, format, args);
    }

    public void debug(@NonNull String format, @NonNull Object... args) {
        log(Log.DEBUG, null, format, args);
    }

    public void error(@NonNull Throwable t) {
        // The throwable also becomes the message through %s, its toString, and is passed along for
        // the stack trace.
        log(Log.ERROR, t, "%s", t);
    }

    public void error(@NonNull Throwable t, @NonNull String format, @NonNull Object... args) {
        log(Log.ERROR, t, format, args);
    }

    private void log(int priority, @Nullable Throwable t, @NonNull String format, @NonNull Object... args) {
        // Locale.US keeps number formatting stable across devices; a format with more specifiers
        // than args throws MissingFormatArgumentException before anything is logged.
        String message = String.format(Locale.US, format, args);
        // The volatile field is read once, so the check and the call use the same delegate even if
        // setLogDelegate runs concurrently.
        UnifiedLogDelegate logDelegate = delegate;
        if (logDelegate != null) {
            logDelegate.log(priority, tag, message, t);
        } else {
            Log.println(priority, tag, t == null ? message : message + '\n' + Log.getStackTraceString(t));
        }
    }
}
