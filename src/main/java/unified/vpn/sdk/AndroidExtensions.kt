/*
 * Exposes getAppVersion to Java as the static method AndroidExtensions.getAppVersion(Context).
 */
@file:JvmName("AndroidExtensions")

package unified.vpn.sdk

import android.content.Context

/** The app's versionName, "" when unknown. */
fun Context.getAppVersion(): String = try {
    packageManager.getPackageInfo(packageName, 0).versionName ?: ""
} catch (e: Exception) {
    ""
}
