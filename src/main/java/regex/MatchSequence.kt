/*
 * The ranges of input between the matches nextFunction finds from startIndex, at most limit of
 * them when limit is positive; RegexMatchIterator works them out lazily.
 */
package regex

internal class MatchSequence(
    val input: CharSequence,
    val startIndex: Int,
    val limit: Int,
    val nextFunction: CharSequence.(currentIndex: Int) -> Pair<Int, Int>?
) : Sequence<IntRange> {
    override fun iterator(): Iterator<IntRange> = RegexMatchIterator(this)
}
