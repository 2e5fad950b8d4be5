/*
 * Plays books through the real PlayerService that AppHost binds, with simulated media that lasts
 * ten minutes per record. Controls in MainActivity's player fragment act on the binder, and the
 * tests check the binder's state, the texts in the views and the service's foreground
 * notification. later() moves the main looper's clock forward, so playback position, the seek-bar
 * poller and the sleep timer advance without real waiting. History tests play two books across
 * several activities, because the service and preferences outlive each activity.
 */
package io.valvaro.audiobooks

import android.app.Activity
import android.app.Notification
import android.content.ComponentName
import android.os.Looper
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.SeekBar
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import io.reactivex.subjects.BehaviorSubject
import io.valvaro.SubscribeActivity
import io.valvaro.audiobaza3.R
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
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlayerTest {

    @get:Rule
    val host = AppHost.Rule()

    private fun demo() = AppHost.demo()

    /**
     * Advances the main looper's clock and runs every task that falls due in that span.
     */
    private fun later(minutes: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes))

    private fun text(activity: MainActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Turns a picker as a finger does, which tells its listener.
     */
    private fun pick(picker: NumberPicker, value: Int) = ReflectionHelpers.callInstanceMethod<Any>(picker, "setValueInternal",
            ClassParameter.from(Int::class.java, value), ClassParameter.from(Boolean::class.java, true))

    @Test
    fun playPauseNextAndPreviousActOnTheBook() {
        val activity = AppHost.open(demo(), 1, 0)
        val binder = activity.playerFragment.binder!!
        val toggle = activity.findViewById<ImageView>(R.id.play_pause_toggle)
        assertTrue(binder.isPlaying)
        assertEquals(R.drawable.ic_pause_white_48dp, shadowOf(toggle.drawable).createdFromResId)
        AppHost.tap(toggle)
        assertFalse(binder.isPlaying)
        assertEquals(R.drawable.ic_play_arrow_white_48dp, shadowOf(toggle.drawable).createdFromResId)
        AppHost.tap(toggle)
        assertTrue(binder.isPlaying)
        AppHost.tap(activity.findViewById(R.id.next_button))
        AppHost.idle { binder.isPlaying }
        assertEquals("most_02.mp3", text(activity, R.id.current_track))
        AppHost.tap(activity.findViewById(R.id.previous_button))
        // From the second record, previous goes to the first and then wraps to the last, most_03.
        AppHost.tap(activity.findViewById(R.id.previous_button))
        AppHost.idle { binder.isPlaying }
        assertEquals("most_03.mp3", text(activity, R.id.current_track))
        assertTrue(binder.isPlaying)
        // The notification title follows the current record.
        val notification = shadowOf(AppHost.service).lastForegroundNotification
        assertEquals("most_03.mp3", notification.extras.getString(Notification.EXTRA_TITLE))
    }

    @Test
    fun rewindForwardAndTheSeekBarMoveThePosition() {
        val activity = AppHost.open(demo(), 1, 0)
        val binder = activity.playerFragment.binder!!
        later(3)
        val seekBar = activity.findViewById<SeekBar>(R.id.seek_bar)
        // the poller follows the position; its last tick may lag behind the simulated clock
        val progress = seekBar.progress
        assertTrue(progress in 150_000..binder.position)
        assertEquals(600_000, seekBar.max)
        // For example, 180000 ms gives minutes 180000 / 60000 = 3 and seconds 180000 / 1000 % 60 =
        // 0, so the text is 00:03:00.
        assertEquals("00:%02d:%02d".format(progress / 60_000, progress / 1000 % 60), text(activity, R.id.currentTime))
        assertEquals("00:10:00", text(activity, R.id.fullTime))
        val position = binder.position
        AppHost.tap(activity.findViewById(R.id.rewind_button))
        // Rewind moves back 60 s, within 1 s of tolerance.
        assertEquals(position - 60_000.0, binder.position.toDouble(), 1000.0)
        AppHost.tap(activity.findViewById(R.id.forward_button))
        AppHost.tap(activity.findViewById(R.id.forward_button))
        // Two forwards after one rewind leave the position 60 s past where it was.
        assertEquals(position + 60_000.0, binder.position.toDouble(), 1000.0)
        val listener = shadowOf(seekBar).onSeekBarChangeListener
        // Progress set between the start and the stop of tracking is taken as the seek position
        // when tracking stops.
        listener.onStartTrackingTouch(seekBar)
        seekBar.progress = 420_000
        listener.onStopTrackingTouch(seekBar)
        AppHost.idle()
        assertEquals(420_000, binder.position)
    }

    @Test
    fun speedPickerAndSleepTimer() {
        val activity = AppHost.open(demo(), 1, 0)
        val binder = activity.playerFragment.binder!!
        // Picker index 5 sets speed 1.5 and is stored on the book as its speed position.
        pick(activity.findViewById(R.id.number_picker), 5)
        assertEquals(1.5f, binder.speed)
        assertEquals(5, binder.book.speedPosition)
        // Sleep value 1, once turned on, stops playback at ten minutes: still playing after 9,
        // stopped after 10, and the activity finishes.
        pick(activity.findViewById(R.id.number_picker_sleep), 1)
        AppHost.tap(activity.findViewById(R.id.button_turn_on))
        later(9)
        assertTrue(binder.isPlaying)
        later(1)
        assertFalse(binder.isPlaying)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun controlsWaitForTheServiceAndAClosedScreenLetsItGo() {
        val app = RuntimeEnvironment.getApplication()
        // Builds the activity without launch() and keeps the controller for the destroy() below.
        val controller = Robolectric.buildActivity(DemoActivity::class.java).setup()
        AppHost.idle()
        val activity = controller.get()
        // Android drops the connection, say when the service's process dies
        shadowOf(app).boundServiceConnections.single().onServiceDisconnected(ComponentName(app, PlayerService::class.java))
        // Every control is pressed while no binder exists; none of them may throw.
        listOf(R.id.play_pause_toggle, R.id.next_button, R.id.previous_button, R.id.rewind_button, R.id.forward_button)
                .forEach { AppHost.tap(activity.findViewById(it)) }
        pick(activity.findViewById(R.id.number_picker), 5)
        val seekBar = activity.findViewById<SeekBar>(R.id.seek_bar)
        shadowOf(seekBar).onSeekBarChangeListener.onStopTrackingTouch(seekBar)
        assertNull(activity.playerFragment.binder)

        controller.destroy()
        val binder = AppHost.service.onBind(null) as PlayerService.PlayerBinder
        // onBind returns the service's binder, and destroying the activity must have dropped its
        // observer of the result subject.
        assertFalse((binder.resultSubject as BehaviorSubject<Boolean>).hasObservers())
    }

    /**
     * Opens the history, which lists both books played, newest first, and resumes the row's book.
     */
    private fun resumeFromHistory(activity: MainActivity, row: Int): PlayerService.PlayerBinder {
        AppHost.menu(activity, R.id.history)
        // Both books played earlier appear, the latest first.
        assertEquals(listOf("Тайна старого моста", "Город под куполом"), AppHost.names(activity))
        AppHost.tap(AppHost.row(activity, row))
        val binder = activity.playerFragment.binder!!
        AppHost.idle { binder.isPlaying }
        return binder
    }

    @Test
    fun historyResumesTheLastBooksAtTheirSavedRecordPositionAndSpeed() {
        // Plays category 0's second book, then pauses it from a new activity.
        AppHost.open(demo(), 0, 1)
        AppHost.tap(demo().findViewById(R.id.play_pause_toggle))
        val activity = AppHost.open(demo(), 1, 0)
        // Next moves to r5, two minutes play at normal speed, the speed is set to 1.5, and
        // playback pauses. This is the state that history must restore.
        AppHost.tap(activity.findViewById(R.id.next_button))
        AppHost.idle { activity.playerFragment.binder!!.isPlaying }
        later(2)
        pick(activity.findViewById(R.id.number_picker), 5)
        AppHost.tap(activity.findViewById(R.id.play_pause_toggle))

        val next = demo()
        // a heart in the catalogue keeps the book's place and progress
        AppHost.tap(AppHost.row(next, 1))
        // Tapping the heart of the played book must not reset its saved record, position or speed.
        AppHost.tap(AppHost.row(next, 0).findViewById(R.id.favourite))
        val binder = resumeFromHistory(next, 0)
        assertEquals("r5", binder.book.current.id)
        assertEquals(120_000.0, binder.position.toDouble(), 1000.0)
        assertEquals(1.5f, binder.speed)
    }

    @Test
    fun playingAnotherBookKeepsTheOneLeftInTheHistory() {
        AppHost.open(demo(), 0, 1)
        // One minute on the first book gives the 60000 ms expected when it resumes.
        later(1)
        val activity = AppHost.open(demo(), 1, 0)
        AppHost.tap(activity.findViewById(R.id.play_pause_toggle))

        // Row 1 is the older book, since history lists the newest first.
        val binder = resumeFromHistory(demo(), 1)
        assertEquals("r3", binder.book.current.id)
        assertEquals(60_000.0, binder.position.toDouble(), 1000.0)
    }

    @Test
    fun theNotificationGoesBackThroughTheSubscriptionCheck() {
        AppHost.open(demo(), 1, 0)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).clearNextStartedActivities()
        // Sends the notification's content intent as a tap would.
        shadowOf(AppHost.service).lastForegroundNotification.contentIntent.send()
        val tap = shadowOf(app).nextStartedActivity
        assertEquals(SubscribeActivity::class.java.name, tap.component!!.className)
        assertTrue(tap.getBooleanExtra("resume", false))
        // unpaid, the plans stay; paid, the full app opens
        assertEquals(SubscribeActivity::class.java, AppHost.follow<Activity>(AppHost.launch(tap)).javaClass)
        // Records a monthly subscription purchase, so the same intent now goes past the plans.
        BillingClient.recordPurchaseForTest("subscribe_month")
        val paid = AppHost.follow<Activity>(AppHost.launch(tap)).javaClass
        // Cleared right away, so the purchase does not reach later tests.
        BillingClient.clearPurchasesForTest()
        assertEquals(MainActivity::class.java, paid)
    }
}
