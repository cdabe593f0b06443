/*
 * Wraps a call to b() on the held l as a coroutine block of type suspend (CoroutineScope) -> Unit;
 * the scope is ignored.
 */
package androidx.room

import kotlinx.coroutines.CoroutineScope

// Suspend block that runs the suspending call on the given n_2.
class m_2(
    @JvmField val l: n_2
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        l.b()
    }
}
