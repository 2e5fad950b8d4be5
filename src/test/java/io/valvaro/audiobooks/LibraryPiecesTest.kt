/*
 * Checks single pieces the app builds on, without AppHost, so neither the local Disk server nor
 * the player service is running. The pieces are the Firebase observable wrapper, the streaming
 * category reader, tag-based cancellation of OkHttp calls, the Cast options provider named in the
 * manifest, link taps in flowing text, and the book table's saving. Each test creates its own
 * objects, and the one that redirects the catalogue file clears the property again before it
 * asserts.
 */
package io.valvaro.audiobooks

import android.content.pm.PackageManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.firebase.database.DatabaseException
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import firebase.rx.FirebaseObservables
import io.valvaro.audiobooks.database.BookDatabase
import io.valvaro.audiobooks.models.Book
import io.valvaro.audiobooks.models.Main
import io.valvaro.audiobooks.util.CategoryJsonReader
import io.valvaro.audiobooks.util.RequestCanceller
import io.valvaro.audiobooks.utils.db.CursorMapper
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uk.co.deanwild.flowtextview.helpers.ClickHandler
import uk.co.deanwild.flowtextview.helpers.SpanParser
import uk.co.deanwild.flowtextview.models.HtmlLink
import java.net.InetAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class LibraryPiecesTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun firebaseObservablesEmitTheTreeOrItsErrorAndDetachOnDisposal() {
        val main = FirebaseObservables.observe(FirebaseDatabase.getInstance().reference).test()
        shadowOf(Looper.getMainLooper()).idle()
        // The default catalogue holds three categories.
        assertEquals(3, main.values().single().getValue(Main::class.java)!!.categories.size)

        // A missing file makes the read fail with a DatabaseException. The property is cleared
        // right after, so nothing else reads the wrong file.
        System.setProperty("firebase.database.file", "missing.json")
        val error = FirebaseObservables.observe(FirebaseDatabase.getInstance().reference).test()
        shadowOf(Looper.getMainLooper()).idle()
        System.clearProperty("firebase.database.file")
        error.assertError(DatabaseException::class.java)

        val attached = ArrayList<ValueEventListener>()
        // This query only records listeners. It shows that subscribing attaches exactly one
        // listener and that disposing removes that same one.
        val query = object : Query() {
            override fun addValueEventListener(listener: ValueEventListener) = listener.also { attached.add(it) }
            override fun removeEventListener(listener: ValueEventListener) { attached.remove(listener) }
        }
        val subscription = FirebaseObservables.observe(query).subscribe()
        assertEquals(1, attached.size)
        subscription.dispose()
        assertTrue(attached.isEmpty())
    }

    @Test
    fun categoryJsonReaderParsesAStream() {
        val json = """[{"id": "c1", "name": "Фантастика",
            "books": [{"id": "b1", "name": "Книга", "records": [{"id": "r1", "filename": "01.mp3"}]}]}]"""
        val categories = CategoryJsonReader(json.byteInputStream(), "UTF-8").parseCategories()
        assertEquals("Фантастика", categories.single().name)
        // With a single record, current is that record.
        assertEquals("01.mp3", categories.single().books.single().current.filename)
    }

    @Test
    fun requestCancellerCancelsQueuedAndRunningCallsOfOneTag() {
        // a server that never answers keeps the calls running or queued
        val server = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        // With maxRequests at 2, the first two calls run and the third waits in the queue, which
        // the next assertion checks.
        val client = OkHttpClient().apply { dispatcher().maxRequests = 2 }
        val ignore = object : Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {}
            override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {}
        }
        // The queued call is the second AUDIO one, so cancelling AUDIO must reach both a running
        // call and a queued one while leaving VIDEO alone.
        val calls = listOf("AUDIO", "VIDEO", "AUDIO").map { tag ->
            client.newCall(Request.Builder().url("http://127.0.0.1:${server.localPort}/").tag(tag as Any).build())
                    .also { it.enqueue(ignore) }
        }
        assertEquals(1, client.dispatcher().queuedCallsCount())
        RequestCanceller.cancelByTag(client, "AUDIO")
        assertEquals(listOf(true, false, true), calls.map { it.isCanceled })
        // Cancels the remaining call, so no call is left waiting on the socket when it closes.
        RequestCanceller.cancelByTag(client, "VIDEO")
        server.close()
    }

    @Test
    fun castFrameworkLoadsTheOptionsProviderNamedInTheManifest() {
        // Reads the provider's class name from the application's meta-data and builds it through
        // its no-argument constructor, which the Cast framework requires.
        val metaData = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA).metaData
        val provider = Class.forName(metaData.getString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME"))
                .getDeclaredConstructor().newInstance() as OptionsProvider
        assertNotNull(provider.getCastOptions(app))
    }

    @Test
    fun flowingTextTouchClicksTheLinkUnderAShortTapOnly() {
        // The link box spans x 10 to 110 and y 10 to 30.
        val link = HtmlLink().apply { xOffset = 10f; yOffset = 10f; width = 100f; height = 20f; url = "https://example.org" }
        val clicked = ArrayList<String>()
        val touch = ClickHandler(SpanParser { listOf(link) }).apply { setOnLinkClickListener { clicked.add(it) } }
        fun event(action: Int, x: Float, y: Float) =
                touch.onTouch(null, MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0))
        // The point (50, 20) lies inside the box, so down and up there count as a click and both
        // return true.
        assertTrue(event(MotionEvent.ACTION_DOWN, 50f, 20f))
        assertTrue(event(MotionEvent.ACTION_UP, 50f, 20f))
        assertEquals(listOf("https://example.org"), clicked)
        // an edge is outside the box
        event(MotionEvent.ACTION_DOWN, 10f, 20f)
        // x = 10 lies on the left edge, which counts as outside, so the up event reports no click.
        assertFalse(event(MotionEvent.ACTION_UP, 10f, 20f))
        // a move of 10px or more is no tap
        event(MotionEvent.ACTION_DOWN, 50f, 20f)
        // A move of 6 px across and 8 px down is 10 px in a straight line, so the tap is dropped.
        assertFalse(event(MotionEvent.ACTION_MOVE, 56f, 28f))
        assertFalse(event(MotionEvent.ACTION_UP, 56f, 28f))
        // Only the first tap added its url.
        assertEquals(1, clicked.size)
    }

    @Test
    fun bookDatabaseKeepsOneRowPerBook() {
        // Opens or creates audiobooks.db at schema version 1.
        val database = BookDatabase().apply { open(app, "audiobooks.db", 1) }
        val book = Book().apply { id = "b1"; favourite = true }
        // subscribe() runs the save. The second save of the same id must update the row, not add
        // one.
        database.save(book).subscribe()
        book.lastRead = 5
        database.save(book).subscribe()
        // single() fails if the second save inserted another row.
        val rows = CursorMapper.map(database.query("SELECT rowid, * from books").blockingGet(), Book::class.java)
        assertEquals(5L, rows.single().lastRead)
        // The favourite flag from the first save survives the second, which changed only lastRead.
        assertTrue(rows.single().favourite)
    }
}
