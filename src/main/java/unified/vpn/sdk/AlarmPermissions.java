package unified.vpn.sdk;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

/**
 * Static helpers around the exact-alarm permission, using the context held by UnifiedSdkGlobal.
 */
public class AlarmPermissions {

    /**
     * Checks if the application has permission to schedule an exact alarm.
     * <p>
     * On Android S (31) or higher, it checks the status of the {@link AlarmManager#canScheduleExactAlarms()}
     * permission. Returns true if the permission is granted, otherwise false.
     * </p>
     * <p>
     * Returns true for all versions before Android S, indicating that
     * exact alarm scheduling is allowed.
     * </p>
     *
     * @return {@code true} if the permission is granted or not applicable for the current Android version,
     *         {@code false} if the permission is required but not granted.
     */
    public static boolean granted() {
        // The service is looked up even on older releases, where it is never used.
        AlarmManager am = (AlarmManager) UnifiedSdkGlobal.getContext().getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From Android S (API 31) on, exact alarms need a user grant, so the result can change
            // at runtime and should be re-read each time rather than cached.
            return am.canScheduleExactAlarms();
        } else {
            // Before API 31 there is no such grant to check, so callers can treat it as always
            // allowed.
            return true;
        }
    }

    /**
     * Requests the permission to schedule exact alarms.
     * <p>
     * This action opens the appropriate settings for the user to grant the
     * {@code android.settings.REQUEST_SCHEDULE_EXACT_ALARM} permission.
     * Only applicable for Android S (31) and above.
     * </p>
     */
    public static void request() {
        // On releases below API 31 this does nothing and opens no screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
            // The SDK context may not be an activity, and starting an activity from a non-activity
            // context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            UnifiedSdkGlobal.getContext().startActivity(intent);
        }
    }
}
