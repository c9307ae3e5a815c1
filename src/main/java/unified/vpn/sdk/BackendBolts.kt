package unified.vpn.sdk

import com.anchorfree.bolts.Task
import com.anchorfree.bolts.TaskCompletionSource

/** The carrier backend's calls as Tasks. */
internal class BackendBolts(private val backend: CarrierBackend) {
    fun isLoggedIn(): Task<Boolean> = Task.forResult(backend.isLoggedIn())

    fun remoteConfig(): Task<CallbackData> = task { backend.remoteConfig(it) }

    fun credentials(location: String, type: ConnectionType): Task<PartnerApiCredentials> =
        task { backend.credentials(location, type, it) }

    private fun <T : Any> task(call: (Callback<T>) -> Unit): Task<T> {
        val source = TaskCompletionSource<T>()
        call(object : Callback<T> {
            override fun success(value: T) = source.setResult(value)

            override fun failure(e: VpnException) = source.setError(e)
        })
        return source.task
    }
}
