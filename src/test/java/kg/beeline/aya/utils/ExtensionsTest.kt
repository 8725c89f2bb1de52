/*
 * Robolectric tests of the utils extensions: getHash on a colon-separated hex fingerprint, the
 * JSONArray iteration and emptiness helpers, isNotNull, and View show and hide.
 */
package kg.beeline.aya.utils

import android.view.View
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ExtensionsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun getHashTurnsAHexFingerprintIntoBase64() {
        // AB and 01 become the bytes 0xAB and 0x01, whose Base64 is qwE= followed by a newline. A
        // non-hex pair yields an empty string instead of throwing.
        assertEquals("qwE=\n", app.getHash("AB:01"))
        assertEquals("", app.getHash("AB:zz"))
    }

    @Test
    fun jsonArrayAndViewHelpers() {
        val array = JSONArray("""["a", "b"]""")
        val seen = mutableListOf<String>()
        array.forEach<String> { seen.add(it) }
        array.forEachIndexed<String> { index, item -> seen.add("$index$item") }
        assertEquals(listOf("a", "b", "0a", "1b"), seen)
        assertTrue(array.isNotEmpty() && JSONArray().isEmpty())
        // A key that holds JSON null counts as not set.
        assertFalse(JSONObject("""{"k": null}""").isNotNull("k"))

        val view = View(app)
        view.hide()
        assertEquals(View.GONE, view.visibility)
        view.show()
        assertEquals(View.VISIBLE, view.visibility)
    }
}
