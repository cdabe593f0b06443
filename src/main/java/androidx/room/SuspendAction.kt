/*
 * The suspending call that SuspendActionBlock runs.
 */
package androidx.room

interface SuspendAction {
    suspend fun run()
}
