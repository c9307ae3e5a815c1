package unified.vpn.sdk

import android.os.Bundle

/**
 * Process-wide entry point for analytics events; hands each to the installed delegate.
 */
object Tracker {
    /**
     * Volatile so a delegate set on one thread is seen by track() on another.
     */
    @Volatile
    var trackerDelegate: SdkTrackerDelegate? = null

    fun track(event: String, params: Bundle) {
        // While no delegate is installed, events are dropped.
        trackerDelegate?.track(event, params)
    }
}
