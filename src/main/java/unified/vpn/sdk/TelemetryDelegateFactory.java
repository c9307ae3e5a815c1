/*
 * Turns a list of stored class specs into live tracker delegates, inflating each one with the held
 * context through UnifiedSdkDeps. The result is always a new mutable list in input order: a null
 * spec list gives an empty list, and a spec whose inflation returns null is dropped, so the output
 * can be shorter than the input.
 */
package unified.vpn.sdk;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.anchorfree.toolkit.clz.ClassSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * Inflates tracker delegates from their stored class specs, skipping those that fail.
 */
class TelemetryDelegateFactory {
    @NonNull
    private final Context context;

    TelemetryDelegateFactory(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    List<SdkTrackerDelegate> create(@Nullable List<ClassSpec<? extends SdkTrackerDelegate>> specs) {
        List<SdkTrackerDelegate> delegates = new ArrayList<>();
        if (specs != null) {
            for (ClassSpec<? extends SdkTrackerDelegate> spec : specs) {
                SdkTrackerDelegate delegate = UnifiedSdkDeps.safeInflateWithContextOptional(context, spec);
                if (delegate != null) {
                    delegates.add(delegate);
                }
            }
        }
        return delegates;
    }
}
