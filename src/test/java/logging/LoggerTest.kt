/*
 * Checks that the app's error logging and the shared OkHttp client's request logging both reach
 * android.util.Log, read back through Robolectric's ShadowLog.
 */
package logging

import android.util.Log
import io.valvaro.audiobooks.AppHost
import io.valvaro.audiobooks.MainApplication
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LoggerTest {

    @get:Rule
    val host = AppHost.Rule()

    @Test
    fun diskRequestLinesAndErrorsReachAndroidsLog() {
        val error = IllegalStateException("lost")
        Logger.logError(error)
        // no token: refused; the encoded path carries %
        val url = AppHost.disk.downloadApi() + "%2Fa.mp3"
        MainApplication.client.newCall(Request.Builder().url(url).build()).execute().close()
        val lines = ShadowLog.getLogsForTag("OkHttp")
        // Exactly two lines, the request line and the status line, so neither headers nor bodies
        // are logged.
        assertEquals(listOf(Log.INFO, Log.INFO), lines.map { it.type })
        assertEquals("--> GET $url", lines[0].msg)
        // Only the prefix is fixed; the rest of the status line is not pinned down.
        assertTrue(lines[1].msg, lines[1].msg.startsWith("<-- 401 "))
        val logged = ShadowLog.getLogsForTag("Audiobooks").single()
        assertEquals(Log.ERROR, logged.type)
        // The very Throwable given to logError reaches Log, not a copy.
        assertSame(error, logged.throwable)
    }
}
