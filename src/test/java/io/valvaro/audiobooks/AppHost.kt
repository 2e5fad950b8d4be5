/*
 * Runs the app inside Robolectric for the UI tests and drives it as a user would. start() resets
 * the ad counter and ad loading, starts a local Disk API server that serves files from
 * stubs/data/disk, and points the application's download API at that server. It also registers a
 * created PlayerService, so that every bindService from an activity reaches that one instance.
 * This shared state lives for the whole process: start() must run before any activity is launched,
 * and stop() after the test, which Rule arranges around each test. launch, tap and menu all end in
 * idle(), so a test reads views only after the main looper has taken the results posted by
 * background work.
 */
package io.valvaro.audiobooks

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.Toolbar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.rewarded.RewardedAd
import io.valvaro.audiobaza3.R
import io.valvaro.audiobooks.ads.AdCounter
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import yandex.disk.DiskApiServer
import java.io.File

/**
 * Robolectric's part as the app's host: the Disk API stand-in on a free loopback port, PlayerService
 * bound as Android binds it, simulated media, and activities started as Android starts them.
 */
object AppHost {

    /**
     * Assigned by start(). A helper that touches it before start() throws
     * UninitializedPropertyAccessException.
     */
    lateinit var disk: DiskApiServer

    /**
     * The one service instance that bindService hands out. Tests read its binder and its
     * foreground notification through it.
     */
    lateinit var service: PlayerService

    /**
     * The host around each test.
     */
    class Rule : ExternalResource() {

        /**
         * JUnit calls before() ahead of each test and after() once the test ends, even when it
         * fails, so each test gets a fresh server.
         */
        override fun before() = start()

        override fun after() = stop()
    }

    /**
     * Starts the app's process: the stand-in, the service, a fresh ad counter and ads that load.
     */
    fun start() {
        // Zeroes the counter that the ad gating reads, so taps counted by an earlier test never
        // carry over.
        AdCounter.count = 0
        // Resets ad loading so that ads load. A test that wants failing loads calls this again
        // with its own count after start().
        RewardedAd.failLoadsForTest(-1)
        disk = DiskApiServer(File("stubs/data/disk"), "sample-token").start()
        // The app reads its download endpoint from this static, so every download-link request
        // goes to the local server.
        MainApplication.diskDownloadApi = disk.downloadApi()
        // Every media source reports 600000 ms, so each record lasts ten minutes. PlayerTest
        // relies on this through the seek bar max and the 00:10:00 text.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(600_000, 0) }
        val app = RuntimeEnvironment.getApplication()
        service = Robolectric.buildService(PlayerService::class.java).create().get()
        // bindService on the application now connects to this exact instance, so tests inspect the
        // same service the activities use.
        shadowOf(app).setComponentNameAndServiceForBindService(
                ComponentName(app, PlayerService::class.java), service.onBind(null))
    }

    /**
     * Only the server needs stopping; the next start() replaces the service and resets the
     * counters.
     */
    fun stop() = disk.stop()

    /**
     * Creates the intent's activity up to resumed, then lets what it started run.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> launch(intent: Intent): T {
        // The intent must name its component explicitly; with an implicit intent the !! throws.
        val type = Class.forName(intent.component!!.className) as Class<T>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        idle()
        return activity
    }

    /**
     * Starts each activity that the last one started, until none is left; returns the last.
     */
    fun <T : Activity> follow(activity: Activity): T {
        var current = activity
        while (true) {
            // nextStartedActivity removes each intent it returns. Every launch may queue more
            // intents, and the loop ends once the queue is empty.
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: break
            current = launch(next)
        }
        @Suppress("UNCHECKED_CAST")
        return current as T
    }

    /**
     * Runs the main looper while background work (Rx, OkHttp, Glide) comes back to it: for the
     * given time, and then until done, for ten seconds at most.
     */
    fun idle(millis: Long = 400, done: () -> Boolean = { true }) {
        // The && binds tighter than ||, so the loop runs while under millis, or while done() is
        // false and under 10 s. With the defaults it lasts at least 400 ms, then goes on in 20 ms
        // steps. A timeout does not fail the call; the caller's assertions report it.
        val start = System.currentTimeMillis()
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
            val waited = System.currentTimeMillis() - start
        } while (waited < millis || !done() && waited < 10_000)
        // One last pass runs whatever was posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun demo(): DemoActivity = launch(Intent(RuntimeEnvironment.getApplication(), DemoActivity::class.java))

    fun list(activity: Activity): RecyclerView = activity.findViewById(R.id.recycler_view)

    /**
     * Only laid-out view holders exist, so a position that is not on screen makes the !! throw.
     */
    fun row(activity: Activity, position: Int): View =
            list(activity).findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * From now on an activity must answer each started intent, and only this one has an app.
     */
    fun onlyAnswers(intent: Intent) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).addResolveInfoForIntent(intent, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "other.app"; name = "Other" }
        })
        // With the check on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, so only the registered intent can be started.
        shadowOf(app).checkActivities(true)
    }

    /**
     * Reads every adapter position, so it assumes the whole list is laid out.
     */
    fun names(activity: Activity) = (0 until list(activity).adapter!!.itemCount).map {
        row(activity, it).findViewById<TextView>(R.id.name).text.toString()
    }

    fun tap(view: View) {
        view.performClick()
        idle()
    }

    /**
     * Chooses an entry of the action bar's menu.
     */
    fun menu(activity: Activity, id: Int) {
        activity.findViewById<Toolbar>(androidx.appcompat.R.id.action_bar).menu.performIdentifierAction(id, 0)
        idle()
    }

    /**
     * Opens a book of the catalogue through its category, as a user taps them.
     */
    fun open(activity: MainActivity, category: Int, book: Int): MainActivity {
        tap(row(activity, category))
        tap(row(activity, book))
        // an audio book starts playing
        idle(1000) { activity.playerFragment.binder.let { it != null && (it.book == null || it.isPlaying) } }
        return activity
    }
}
