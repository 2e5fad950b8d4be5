/*
 * Keeps playback state in the app's default SharedPreferences: the last opened category, book and
 * record under three fixed keys, the last record of each book, and a position for each record.
 * String values go through putValue and positions through saveInt, each written with apply().
 * Reads fall back to null, an empty string or zero when a key is missing.
 */
package io.valvaro.audiobooks

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import io.valvaro.audiobooks.models.Book
import io.valvaro.audiobooks.models.Record

class AppPreferences(context: Context) {

    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * The key is built from the book id. It returns null rather than an empty string when nothing
     * was saved for this book, so callers can tell that case apart.
     */
    fun getLastRecordId(book: Book): String? {
        val key = "book_${book.id}_last_record"
        if (hasKey(key)) {
            return getString(key)
        }
        return null
    }

    /**
     * These are the three keys that clearLastBook removes. All three are stored as text by
     * putValue, so they are read back with getString and not getInt.
     */
    fun saveBook(book: Book) {
        putValue("category", book.category)
        putValue("book", book.id)
        putValue("record", book.current.id)
    }

    fun saveLastRecord(book: Book) {
        val key = "book_${book.id}_last_record"
        if (hasKey(key)) {
            removeKey(key)
        }
        putValue(key, book.current.id)
    }

    fun removeKey(name: String) {
        if (hasKey(name)) {
            prefs.edit().remove(name).apply()
        }
    }

    /**
     * The position is stored as an Int under a per-record key; getPosition reads it back and gives
     * 0 when the key is absent.
     */
    fun savePosition(record: Record, position: Int) {
        val key = "record_${record.id}_position"
        if (hasKey(key)) {
            removeKey(key)
        }
        saveInt(key, position)
    }

    /**
     * A missing key yields an empty string, and the stored text is trimmed before it is returned.
     */
    fun getString(name: String): String {
        return prefs.getString(name, "")!!.trim()
    }

    fun saveInt(name: String, value: Int) {
        prefs.edit().putInt(name, value).apply()
    }

    fun hasKey(name: String): Boolean {
        return prefs.contains(name)
    }

    fun getPosition(record: Record): Int {
        val key = "record_${record.id}_position"
        if (hasKey(key)) {
            return getInt(key)
        }
        return 0
    }

    fun clearLastBook() {
        removeKey("category")
        removeKey("book")
        removeKey("record")
    }

    fun getInt(name: String): Int {
        return prefs.getInt(name, 0)
    }

    fun getIntOrDefault(name: String, defValue: Int): Int {
        return prefs.getInt(name, defValue)
    }

    /**
     * Any value is stored as its toString() text, so an Int 7 is saved as the string "7".
     */
    fun <T> putValue(name: String, value: T) {
        prefs.edit().putString(name, value.toString()).apply()
    }
}
