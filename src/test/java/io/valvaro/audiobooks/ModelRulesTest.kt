/*
 * Checks Book's record navigation, disk path and matching, and AppPreferences' saved record,
 * position and strings, all on the two-record book that book() builds.
 */
package io.valvaro.audiobooks

import io.valvaro.audiobooks.models.Book
import io.valvaro.audiobooks.models.Record
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ModelRulesTest {

    private fun book() = Book().apply {
        id = "7"
        folder = " Детективы "
        records = arrayListOf(Record().apply { id = "1" }, Record().apply { id = "2" })
        // Writes the filename field by reflection, giving the records /00.mp3 and /01.mp3.
        records.forEachIndexed { i, record -> Record::class.java.getDeclaredField("filename").apply { isAccessible = true }.set(record, "/0$i.mp3") }
    }

    @Test
    fun recordsWrapAndFormTheDiskPath() {
        val book = book()
        // The folder's surrounding spaces are dropped before it joins the current record's file
        // name.
        assertEquals("/Детективы/00.mp3", book.currentAudio)
        // Previous from the first record wraps to the last; next from the last wraps back to the
        // first.
        book.setPrevious()
        assertEquals("2", book.current.id)
        book.setNext()
        assertEquals("1", book.current.id)
        assertTrue(book.matches("01.mp3"))
        // The folder's text does not count as a match.
        assertFalse(book.matches("ДЕТЕКТИВ"))
    }

    @Test
    fun preferencesTellAMissingRecordFromASavedOne() {
        val preferences = AppPreferences(RuntimeEnvironment.getApplication())
        val book = book()
        // With nothing saved, the record is null and the position is 0.
        assertNull(preferences.getLastRecordId(book))
        assertEquals(0, preferences.getPosition(book.current))
        book.setNext()
        preferences.saveLastRecord(book)
        preferences.savePosition(book.current, 1500)
        assertEquals("2", preferences.getLastRecordId(book))
        assertEquals(1500, preferences.getPosition(book.current))
        // The string is read back without its surrounding space and newline.
        preferences.putValue("token", " sample-token\n")
        assertEquals("sample-token", preferences.getString("token"))
    }
}
