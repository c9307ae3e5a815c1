package unified.vpn.sdk

import com.anchorfree.bolts.TaskCompletionSource
import kotlinx.coroutines.CoroutineScope

/**
 * Runs a suspending action and reports its outcome to a Bolts task,
 * converting any failure into a VpnException.
 */
internal class SuspendToTaskRunner(
    private val action: suspend () -> Any?,
    private val task: TaskCompletionSource<Any?>
) {

    suspend fun run(scope: CoroutineScope) {
        // runCatching also catches CancellationException, so a cancelled action is reported to the
        // task as an error.
        val result = runCatching {
            action()
        }
        // Success uses trySetResult, so an already completed task is left unchanged without
        // throwing.
        result.fold(
            onSuccess = {
                task.trySetResult(it)
            },
            onFailure = {
                task.setError(VpnException.castVpnException(it))
            }
        )
    }
}
