/*
 * Checks three library pieces: generated view bindings, TileGrid's equals and hashCode, and
 * MatchSequence splitting. Bindings are inflated under the app theme, and their roots and a chosen
 * child each must be present. Each TileGrid case changes one field of an otherwise equal grid.
 * split() builds a MatchSequence whose nextFunction reports each regex match as its start and
 * length, then turns the ranges between matches into substrings.
 */
package com.qualavo.app

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import app.tile.TileGrid
import com.qualavo.app.databinding.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import regex.MatchSequence

@RunWith(RobolectricTestRunner::class)
class LibraryPiecesTest : AppTestBase() {

    @Test
    fun everyBindingInflatesAndBinds() {
        // ContextThemeWrapper gives the inflater the app's theme.
        val inflater = LayoutInflater.from(ContextThemeWrapper(app, R.style.Theme_Qualavo))
        val bound: List<ViewBinding> = listOf(ActivityLoginBinding.inflate(inflater), ActivityMainBinding.inflate(inflater),
            ActivityMupdfBinding.inflate(inflater), ActivityPdfReaderBinding.inflate(inflater),
            BookMenuBottomSheetBinding.inflate(inflater), DialogDownloadProgressBinding.inflate(inflater),
            DialogUpdateAvailableBinding.inflate(inflater), FragmentContentBinding.inflate(inflater))
        bound.forEach { assertNotNull(it.root) }
        assertNotNull(FragmentMybooksBinding.inflate(inflater).recyclerMyBooks)
        assertNotNull(FragmentProfileBinding.inflate(inflater).Itemversion)
        assertNotNull(ItemBookBinding.inflate(inflater).btnDelete)
        assertNotNull(ItemBookListBinding.inflate(inflater).bookTitle2)
        assertNotNull(ItemContentBinding.inflate(inflater).bookCover)
        assertNotNull(PopupDeleteBinding.inflate(inflater).deleteText)
        // Binding a view that lacks the expected children throws NullPointerException, and the
        // message ends with the missing id; bookCover is the one named.
        val missing = assertThrows(NullPointerException::class.java) { ItemBookBinding.bind(LinearLayout(app)) }
        assertTrue(missing.message!!.endsWith("id/bookCover"))
    }

    /**
     * Two grids built by the same arguments must be equal; b changes only the table entry.
     */
    private fun grid(x: Int, b: Short = 5) = TileGrid().apply {
        originX = x; originY = 2; originZ = 3
        layersA = arrayOf(arrayOf(shortArrayOf(1, 2)), arrayOf(shortArrayOf(3)))
        layersB = arrayOf(arrayOf(shortArrayOf(4)))
        table = arrayOf(shortArrayOf(b)); index = shortArrayOf(6, 7)
    }

    @Test
    fun tileGridEqualityAndHash() {
        assertEquals(grid(1), grid(1))
        assertEquals(grid(1).hashCode(), grid(1).hashCode())
        assertNotEquals(grid(1), grid(2))
        assertNotEquals(grid(1), grid(1, b = 9))
        // Swapping layersA's two inner arrays breaks equality, so nested arrays are compared by
        // content and order.
        assertNotEquals(grid(1), grid(1).apply { layersA = arrayOf(layersA[1], layersA[0]) })
        assertNotEquals(grid(1), grid(1).apply { layersB = arrayOf() })
        assertNotEquals(grid(1), "grid")
        val empty = TileGrid().apply {
            originX = 1; originY = 2; originZ = 3
            layersA = arrayOf(); layersB = arrayOf(); table = arrayOf(); index = shortArrayOf()
        }
        // The hash of a grid with all arrays empty is fixed at an exact value, so any change to
        // the hash formula fails here.
        assertEquals((53502 * 37 * 37 + 1) * 37 + 1, empty.hashCode())
    }

    /**
     * nextFunction returns the next match's start and length from the given index, or null once
     * nothing matches.
     */
    private fun split(input: String, pattern: String, start: Int = 0, limit: Int = 0) =
        MatchSequence(input, start, limit) { from ->
            Regex(pattern).find(this, from)?.let { it.range.first to it.value.length }
        }.map { input.substring(it) }.toList()

    @Test
    fun rangeSplitting() {
        assertEquals(listOf("a", "b", "", "c"), split("a,b,,c", ","))
        // With limit 2, the first piece is cut off and the remainder stays one range, separators
        // included.
        assertEquals(listOf("a", "b,,c"), split("a,b,,c", ",", limit = 2))
        // Starting at index 2 skips "a,".
        assertEquals(listOf("b", "", "c"), split("a,b,,c", ",", start = 2))
        // An empty pattern matches at every index, which gives empty pieces at both ends.
        assertEquals(listOf("", "a", "b", ""), split("ab", ""))
        // With no match, the whole input is one piece.
        assertEquals(listOf("abc"), split("abc", ","))
    }
}
