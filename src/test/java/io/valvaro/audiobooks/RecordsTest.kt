/*
 * Tests the records screen of a book: which record is current and highlighted, playing by tap,
 * video books, the overview mode, downloads and deletion, and restoring the screen from saved
 * state. A download first asks the local Disk server for a link. It then requests
 * WRITE_EXTERNAL_STORAGE, which download() answers by calling the fragment's handler with request
 * code 54654. Tests read what was enqueued through Robolectric's DownloadManager shadow, and they
 * use the toast and dialog shadows for the messages shown.
 */
package io.valvaro.audiobooks

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.gms.ads.rewarded.RewardedAd
import io.valvaro.audiobaza3.R
import io.valvaro.audiobooks.ads.AdCounter
import io.valvaro.audiobooks.exoplayer.ExoPlayerActivity
import io.valvaro.audiobooks.state.CurrentBookHolder
import org.junit.Rule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RecordsTest {

    private val app = RuntimeEnvironment.getApplication()

    @get:Rule
    val host = AppHost.Rule()

    /**
     * Opens a new DemoActivity by default; the overview test passes its own MainActivity instead.
     */
    private fun open(category: Int, book: Int, activity: MainActivity = AppHost.demo()) =
            AppHost.open(activity, category, book)

    private fun background(view: View) = (view.background as ColorDrawable).color

    @Test
    fun openingABookPlaysItsSavedRecordHighlighted() {
        // Presets r2 as book b1's last record under the key the app reads.
        AppPreferences(app).putValue("book_b1_last_record", "r2")
        val activity = open(0, 0)
        val binder = activity.playerFragment.binder!!
        assertTrue(binder.isPlaying)
        assertEquals("r2", binder.book.current.id)
        assertEquals("zvezdny_put_02.mp3", activity.findViewById<TextView>(R.id.current_track).text.toString())
        // Row 1 holds r2 and is highlighted, while row 0 is not.
        assertEquals(ContextCompat.getColor(app, R.color.selectedColor), background(AppHost.row(activity, 1)))
        assertEquals(ContextCompat.getColor(app, R.color.unselectedColor), background(AppHost.row(activity, 0)))
    }

    @Test
    fun tappingARecordPlaysIt() {
        val activity = open(1, 0)
        AppHost.tap(AppHost.row(activity, 2).findViewById(R.id.name))
        AppHost.idle { activity.playerFragment.binder!!.isPlaying }
        // Row 2 of category 1's first book is r6.
        assertEquals("r6", activity.playerFragment.binder!!.book.current.id)
        assertTrue(activity.playerFragment.binder!!.isPlaying)
    }

    @Test
    fun aVideoBookOpensTheVideoPlayer() {
        val activity = open(2, 0)
        // A video book leaves the player without a book.
        assertNull(activity.playerFragment.binder!!.book)
        AppHost.tap(AppHost.row(activity, 0).findViewById(R.id.name))
        // A record of a video book starts ExoPlayerActivity and hands the book over through
        // CurrentBookHolder.
        assertEquals(ExoPlayerActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertEquals("b5", CurrentBookHolder.currentBook!!.id)
    }

    @Test
    fun theOverviewIgnoresTapsOnBooks() {
        // In the overview, tapping a book leaves the book list in place and plays nothing.
        val activity = open(0, 0, AppHost.launch(Intent(app, ContentOverviewActivity::class.java)))
        assertTrue(activity.listFragment is BookListFragment)
        assertNull(activity.playerFragment.binder!!.book)
    }

    private val downloads get() = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

    /**
     * Taps a record's download icon, waits for its link and grants the storage permission asked.
     */
    private fun download(activity: MainActivity, row: Int): BookRecordsFragment {
        val fragment = activity.listFragment as BookRecordsFragment
        AppHost.tap(AppHost.row(activity, row).findViewById(R.id.download))
        // Waits at least one second, and up to ten, for the fragment to hold the link from the
        // server.
        AppHost.idle(1000) { fragment.downloadUrl != null }
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        fragment.onRequestPermissionsResult(54654, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                intArrayOf(PackageManager.PERMISSION_GRANTED))
        AppHost.idle()
        return fragment
    }

    /**
     * Takes the first entry in the queue and looks up its shadow request, which exposes the url
     * and the destination.
     */
    private fun firstRequest() = downloads.query(DownloadManager.Query()).let { enqueued ->
        enqueued.moveToFirst()
        shadowOf(shadowOf(downloads).getRequest(enqueued.getLong(enqueued.getColumnIndex(DownloadManager.COLUMN_ID))))
    }

    @Test
    fun downloadAsksThePermissionShowsTheAdAndEnqueuesTheLink() {
        // Reports external storage as mounted for the download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val activity = open(0, 1)
        // the records screen kept for back gets a new view
        AppHost.menu(activity, R.id.history)
        activity.onBackPressed()
        AppHost.idle()
        val fragment = download(activity, 0)
        assertEquals(1, shadowOf(downloads).requestCount)
        val request = firstRequest()
        assertEquals(fragment.downloadUrl, request.uri.toString())
        // The link starts with the local server's address, the part of its API url before /v1/.
        assertTrue(request.uri.toString().startsWith(AppHost.disk.downloadApi().substringBefore("/v1/")))
        // The file is saved under the record's name in the app's external files folder.
        assertEquals(File(activity.getExternalFilesDir(null), "gorod_01.mp3").path, request.destination.path)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(File(Environment.getExternalStorageDirectory(), "Relax").isDirectory)

        // a record the Disk lacks, after that success: the toast, and nothing more is enqueued
        AppHost.tap(AppHost.row(activity, 1).findViewById(R.id.download))
        AppHost.idle(1000) { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Аудиофайл не найден", ShadowToast.getTextOfLatestToast())
        // The failed lookup also clears the earlier link.
        assertNull(fragment.downloadUrl)
        assertEquals(1, shadowOf(downloads).requestCount)
    }

    @Test
    fun aRecordBesideTheCurrentOneDownloadsItsOwnFile() {
        val activity = open(0, 0)
        download(activity, 1)
        val request = firstRequest()
        // The path is /files/ followed by the book's folder and the file name of the tapped
        // record, not the current one.
        assertEquals("/files/Фантастика/zvezdny_put_02.mp3", request.uri.path)
        assertEquals(File(activity.getExternalFilesDir(null), "zvezdny_put_02.mp3").path, request.destination.path)
    }

    @Test
    fun aDownloadedRecordCanBeDeleted() {
        val file = File(app.getExternalFilesDir(null), "gorod_01.mp3").apply { writeText("audio") }
        val activity = open(0, 1)
        val row = AppHost.row(activity, 0)
        // An existing file hides the download icon.
        assertEquals(View.GONE, row.findViewById<View>(R.id.download).visibility)
        AppHost.tap(row.findViewById(R.id.delete))
        assertFalse(file.exists())
        assertEquals("Удалено", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, AppHost.row(activity, 0).findViewById<View>(R.id.download).visibility)

        // a records screen that Android restores from its saved state
        file.writeText("audio")
        val state = Bundle()
        // Opens the same book in a second activity, then saves its state while tearing it down as
        // Android does.
        Robolectric.buildActivity(DemoActivity::class.java).setup().also { AppHost.open(it.get(), 0, 1) }
                .pause().stop().saveInstanceState(state).destroy()
        // Builds a new activity from that state, and the restored screen must still delete the
        // file and refresh its row.
        val restored = Robolectric.buildActivity(DemoActivity::class.java).setup(state).get()
        AppHost.idle()
        AppHost.tap(AppHost.row(restored, 0).findViewById(R.id.delete))
        assertFalse(file.exists())
        assertEquals(View.VISIBLE, AppHost.row(restored, 0).findViewById<View>(R.id.download).visibility)
    }

    @Test
    fun adsThatFailToLoadLetTheCategoryTheBookAndTheDownloadThrough() {
        // Makes ad loads fail for the category tap, the book tap and the download.
        RewardedAd.failLoadsForTest(3)
        val activity = AppHost.demo()
        // A count of 2 puts the next category tap on the ad path.
        AdCounter.count = 2
        AppHost.tap(AppHost.row(activity, 0))
        assertEquals(listOf("Звёздный путь домой", "Город под куполом"), AppHost.names(activity))
        // Set again so that the book tap also goes through the ad.
        AdCounter.count = 2
        AppHost.tap(AppHost.row(activity, 1))
        assertTrue(activity.listFragment is BookRecordsFragment)
        download(activity, 0)
        assertEquals(1, shadowOf(downloads).requestCount)
        // the loading dialogs are gone, only the download's progress stays
        assertEquals(1, ShadowDialog.getShownDialogs().count { it.isShowing })
    }

    @Test
    fun aRefusedLinkEndsInNotFound() {
        val activity = open(0, 1)
        // A wrong token makes the server refuse the link request.
        AppPreferences(app).putValue("token", "wrong")
        AppHost.tap(AppHost.row(activity, 0).findViewById(R.id.download))
        AppHost.idle(1000) { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Аудиофайл не найден", ShadowToast.getTextOfLatestToast())
        // No permission request with the download request code was made.
        assertNull(shadowOf(activity).lastRequestedPermission?.requestCode?.takeIf { it == 54654 })
    }
}
