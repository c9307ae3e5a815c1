package unified.vpn.sdk;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

public final class ProcessUtils {

    /**
     * The main process is named after the package.
     */
    public static boolean isMainProcess(@NonNull Context context) {
        // Application.getProcessName needs API 28; the match is exact, so any suffixed process
        // such as ":vpn" gives false.
        return context.getPackageName().equals(Application.getProcessName());
    }

    /**
     * The VPN process is the package's ":vpn" process.
     */
    public static boolean isVpnProcess(@NonNull Context context) {
        return (context.getPackageName() + ":vpn").equals(Application.getProcessName());
    }
}
