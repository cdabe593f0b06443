/*
 * Splits the sequence's input into the ranges that lie between successive matches from
 * nextFunction, working out one range ahead of the caller. hasNext and next share the state, so
 * either may call calculateNext first. After the last range, which runs to the end of the input,
 * searchPos becomes -1 and iteration ends.
 */
package regex

internal class RegexMatchIterator(
    val sequence: MatchSequence
) : Iterator<IntRange> {
    /**
     * -1 means no range has been worked out yet, 1 means nextRange holds one waiting to be
     * returned, and 0 means the input is used up.
     */
    private var state: Int = -1

    private var nextRange: IntRange? = null

    private var nextIndex: Int = sequence.startIndex.coerceAtMost(sequence.input.length)

    private var searchPos: Int = nextIndex

    private var matchCount: Int = 0

    private fun calculateNext() {
        if (searchPos < 0) {
            state = 0
            nextRange = null
            return
        }
        val localSelf = sequence

        val limit = localSelf.limit
        val input = localSelf.input

        // With limit 2, the second call reaches the limit and returns the rest of the input, so at
        // most limit ranges are produced.
        if ((limit > 0 && ++matchCount >= limit) || searchPos > input.length) {
            nextRange = nextIndex..input.lastIndex
            searchPos = -1
            // do not reenter this method again
        } else {
            val match = localSelf.nextFunction(input, searchPos)

            if (match == null) {
                nextRange = nextIndex..input.lastIndex
                searchPos = -1
            } else {
                val (index, length) = match
                nextRange = nextIndex until index
                nextIndex = index + length
                searchPos = nextIndex + if (length == 0) 1 else 0 // Step over an empty match
            }
        }

        state = 1
    }

    override fun hasNext(): Boolean {
        if (state == -1)
            calculateNext()
        return state == 1
    }


    override fun next(): IntRange {
        if (state == -1)
            calculateNext()

        if (state == 0)
            throw NoSuchElementException()

        val result = nextRange!!
        nextRange = null
        state = -1
        return result
    }
}
