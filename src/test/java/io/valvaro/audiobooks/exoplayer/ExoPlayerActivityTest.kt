/*
 * Runs the video player screen under Robolectric. Each test opens AppHost.demo() through AppHost,
 * taps the first row and builds ExoPlayerActivity from the intent that tap started. The tests
 * check which address the player gets and that pausing writes progress to the books database. They
 * also check that a lookup finishing after the screen is gone sends nothing to RxJava's global
 * error handler, and what the cast button starts.
 */
package io.valvaro.audiobooks.exoplayer

import android.content.Intent
import android.net.Uri
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import io.valvaro.audiobaza3.R
import io.valvaro.audiobooks.AppHost
import io.valvaro.audiobooks.database.BookDatabase
import io.valvaro.audiobooks.models.Book
import io.valvaro.audiobooks.state.CurrentBookHolder
import io.valvaro.audiobooks.utils.db.CursorMapper
import org.junit.Rule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ExoPlayerActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    @get:Rule
    val host = AppHost.Rule()

    /**
     * Taps the video book's record in the catalogue, then starts the screen that it asks for.
     */
    private fun video(): ActivityController<ExoPlayerActivity> {
        val activity = AppHost.open(AppHost.demo(), 2, 0)
        AppHost.tap(AppHost.row(activity, 0).findViewById(R.id.name))
        val controller = Robolectric.buildActivity(ExoPlayerActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        // Waits until the player holds a media item, because playing() dereferences it.
        AppHost.idle { controller.get().player.currentMediaItem != null }
        return controller
    }

    @Test
    fun leavingBeforeTheLinkComesKeepsThePositionAndDropsTheLink() {
        val activity = AppHost.open(AppHost.demo(), 2, 0)
        AppHost.tap(AppHost.row(activity, 0).findViewById(R.id.name))
        // Set before the screen starts, so pause has a known position that it must keep.
        CurrentBookHolder.currentBook!!.playPosition = 120_000
        // the Disk lookup waits until the screen has gone; what would crash the app is kept
        val io = TestScheduler()
        val errors = ArrayList<Throwable>()
        // Installed before setup() so the screen's io() work queues on this scheduler until
        // triggerActions.
        RxJavaPlugins.setIoSchedulerHandler { io }
        RxJavaPlugins.setErrorHandler { errors.add(it) }
        try {
            val controller = Robolectric.buildActivity(ExoPlayerActivity::class.java, shadowOf(app).nextStartedActivity).setup()
            controller.pause()
            assertEquals(120_000, controller.get().book.playPosition)
            controller.stop().destroy()
            // Runs the queued lookup only after destroy, so its result finds no screen, and
            // anything it can't deliver goes to the handler above.
            io.triggerActions()
        } finally {
            // Resetting in finally keeps these hooks out of later tests even when an assertion
            // fails.
            RxJavaPlugins.reset()
        }
        assertEquals(listOf<Throwable>(), errors)
    }

    private fun playing(controller: ActivityController<ExoPlayerActivity>) =
            controller.get().player.currentMediaItem!!.playbackProperties!!.uri.toString()

    @Test
    fun playsTheDiskLinkAndSavesProgressOnPause() {
        val controller = video()
        // substringBefore keeps what precedes the first /v1/, or the whole string if there is
        // none: <base>/v1/x gives <base>/files/, then the percent-encoded folder and lecture.mp4.
        assertEquals(AppHost.disk.downloadApi().substringBefore("/v1/") + "/files/%D0%92%D0%B8%D0%B4%D0%B5%D0%BE%20" +
                "%D0%BB%D0%B5%D0%BA%D1%86%D0%B8%D0%B8/lecture.mp4", playing(controller))
        controller.pause()
        // Reads the app's own database file; single() also fails if the pause stored no row or
        // several rows.
        val saved = CursorMapper.map(BookDatabase().apply { open(app, "audiobooks.db", 1) }
                .query("SELECT rowid, * from books").blockingGet(), Book::class.java).single()
        assertEquals("b5", saved.id)
        assertEquals("r8", saved.record)
        assertTrue(saved.lastRead > 0)
    }

    @Test
    fun aDownloadedFileWinsOverTheLink() {
        // Written before video() opens the screen; only the chosen URI is compared, so the
        // contents need not be real video.
        val file = File(app.getExternalFilesDir(null), "lecture.mp4").apply { writeText("video") }
        assertEquals(Uri.fromFile(file).toString(), playing(video()))
    }

    @Test
    fun castShowsTheAdThenSendsTheLinkToVegaCastOrItsStorePage() {
        val activity = video().get()
        AppHost.tap(activity.findViewById(R.id.media_route_button))
        // The first tap sends the book's current link as plain text to the cast app's package.
        val send = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("dkc.video.vcast", send.`package`)
        assertEquals(activity.book.current.link, send.getStringExtra(Intent.EXTRA_TEXT))

        // without Vega Cast installed, only the store answers
        val store = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=dkc.video.vcast"))
        AppHost.onlyAnswers(store)
        AppHost.tap(activity.findViewById(R.id.media_route_button))
        assertEquals(store.data, shadowOf(app).nextStartedActivity.data)
        assertEquals("Установите Vega Cast, что бы транслировать", ShadowToast.getTextOfLatestToast())
    }
}
