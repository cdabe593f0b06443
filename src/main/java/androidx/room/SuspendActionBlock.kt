/*
 * Wraps a call to run() on the held action as a coroutine block of type
 * suspend (CoroutineScope) -> Unit; the scope is ignored.
 */
package androidx.room

import kotlinx.coroutines.CoroutineScope

// Suspend block that runs the suspending call on the given SuspendAction.
class SuspendActionBlock(
    @JvmField val action: SuspendAction
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        action.run()
    }
}
