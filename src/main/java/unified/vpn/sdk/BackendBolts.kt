/*
 * Wraps CarrierBackend for Task-based callers. isLoggedIn becomes an already-finished task, and
 * remoteConfig bridges the callback into a TaskCompletionSource that fails on failure.
 */
package unified.vpn.sdk

import com.anchorfree.bolts.Task
import com.anchorfree.bolts.TaskCompletionSource

/** The carrier backend's calls as Tasks. */
internal class BackendBolts(private val backend: CarrierBackend) {
    /**
     * The value is read from the stored token at call time, so the task does not follow later
     * logins or logouts.
     */
    fun isLoggedIn(): Task<Boolean> = Task.forResult(backend.isLoggedIn())

    fun remoteConfig(): Task<CallbackData> {
        val source = TaskCompletionSource<CallbackData>()
        backend.remoteConfig(object : Callback<CallbackData> {
            override fun success(value: CallbackData) = source.setResult(value)

            override fun failure(e: VpnException) = source.setError(e)
        })
        return source.task
    }
}
