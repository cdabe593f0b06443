/*
 * The suspending call that m_2 runs.
 */
package androidx.room

interface n_2 {
    suspend fun b()
}
