package unified.vpn.sdk

import com.anchorfree.bolts.Continuation
import com.anchorfree.bolts.Task
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Resumes a suspended coroutine with the result or error of a completed Bolts task.
 */
internal class TaskToSuspendCallback(private val cont: CancellableContinuation<Any?>) : Continuation<Any?, Unit> {
    override fun then(task: Task<Any?>) {
        // A cancelled task is not faulted, so it resumes with its result rather than an error.
        if (task.isFaulted) {
            cont.resumeWithException(task.error)
        } else {
            cont.resume(task.result)
        }
    }
}
