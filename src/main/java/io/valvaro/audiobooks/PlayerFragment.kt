/*
 * Drives an audiobook player screen that binds to PlayerService and mirrors its state. Attaching
 * builds a media-controller callback and a service connection, then binds. Once connected, the
 * controller pushes play/pause and track changes into the views, while a 300 ms main-thread poll
 * copies position and duration from the binder into the seek bar and time labels. View listeners
 * send play, skip, seek, speed and sleep-timer commands back through the binder or the
 * controller's transport controls, each guarded by the binder being present or ready. Detaching
 * saves the current position, unregisters the callback and unbinds.
 */
package io.valvaro.audiobooks

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.text.TextUtils
import android.view.View
import android.widget.SeekBar
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import core.support.base.fragments.BaseFragment
import io.valvaro.audiobaza3.R
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.fragment_player.*
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class PlayerFragment : BaseFragment() {
	override val layoutId: Int
		get() = R.layout.fragment_player
	/**
	 * One minute in milliseconds. It is the rewind/forward step, the unit of the sleep timer, and
	 * the base of zoneOffsetMillis, where 30 * 6 * 60,000 = 10,800,000 ms, which is three hours.
	 */
	private val stepMillis = 60 * 1000
	private val zoneOffsetMillis: Int
		get() {
			return 30 * 6 * stepMillis
		}
	// zoneOffsetMillis is the offset of GMT+3: formatted in that zone, 0 ms reads 00:00:00 on every device.
	private val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone("GMT+3") }
	/**
	 * True while a sleep shutdown is posted; button_turn_on flips it to start or cancel the timer.
	 */
	private var sleepTimerActive = false
	private lateinit var handler: Handler
	/**
	 * Posted by the sleep timer: it stops the service through the binder, if still bound, and
	 * closes the host activity.
	 */
	val sleepRunnable = object : Runnable {

		override fun run() {
			binder?.service?.shutdown()
			activity?.finish()
		}
	}
	private var mediaController: MediaControllerCompat? = null
	private lateinit var callback: MediaControllerCompat.Callback
	private lateinit var connection: ServiceConnection
	/**
	 * Set on connection and nulled on disconnect or detach; every command checks it first, so
	 * while it is null nothing reaches the service.
	 */
	var binder: PlayerService.PlayerBinder? = null
	/**
	 * True while the user drags the seek bar, so the poll leaves the thumb where the finger put
	 * it.
	 */
	private var seeking = false

	private lateinit var preferences: AppPreferences

	/**
	 * Puts the progress views into their empty state; used on stop and whenever the binder reports
	 * it is not ready.
	 */
	@SuppressLint("SetTextI18n")
	private fun resetProgressViews() {
		seek_bar.progress = 0
		seek_bar.max = 1
		currentTime.text = "00:00:00"
		fullTime.text = "00:00:00"
	}

	private fun requireMainActivity(): MainActivity = activity as MainActivity

	/**
	 * Reads the picker entry as whole minutes, e.g. "15" gives 15 * 60,000 = 900,000 ms. A null
	 * entry schedules nothing, and removing the old post first keeps at most one shutdown pending.
	 */
	private fun scheduleSleepTimer(units: String?) {
		units?.let {
			handler.removeCallbacks(sleepRunnable)
			handler.postDelayed(sleepRunnable, it.toLong() * stepMillis)
		}
	}

	override fun onAttach(context: Context) {
		super.onAttach(context)
		preferences = AppPreferences(context)
	}

	override fun onAttach(activity: Activity) {
		super.onAttach(activity)
		handler = Handler(Looper.getMainLooper())
		// The callback only touches views after checking that view is non-null, since it can fire
		// after the view is destroyed.
		callback = object : MediaControllerCompat.Callback() {


			override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
				if (view == null) {
					return
				}
				when (state?.state) {
					PlaybackStateCompat.STATE_PLAYING -> {

						play_pause_toggle?.setImageResource(R.drawable.ic_pause_white_48dp)


					}

					PlaybackStateCompat.STATE_PAUSED -> {

						play_pause_toggle?.setImageResource(R.drawable.ic_play_arrow_white_48dp)


					}
					PlaybackStateCompat.STATE_STOPPED -> {
						play_pause_toggle?.setImageResource(R.drawable.ic_play_arrow_white_48dp)
						resetProgressViews()
					}
				}
			}

			@SuppressLint("SetTextI18n")
			override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
				// Switches to the main thread before touching views. An empty or missing title
				// shows the placeholder text, and a non-empty media id is selected in the list
				// fragment.
				activity.runOnUiThread {
					if (view == null) {
						return@runOnUiThread
					}
					val media_id = metadata?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)
					val title = metadata?.getString(MediaMetadataCompat.METADATA_KEY_TITLE)
					if (!TextUtils.isEmpty(title)) {

						current_track.text = title
					} else {
						current_track.text = "Не выбрана аудиозапись для воспроизведения"
					}
					if (!TextUtils.isEmpty(media_id)) {
						requireMainActivity().listFragment.onItemSelected(media_id!!)
					}
					if (metadata != null) {
						val speed = binder?.speed ?: 1.00f
						// Inverts the listener's speed mapping: speed 1.0 gives (1.0 - 0.25) /
						// 0.25 = 3, and index 3 maps back to 0.25 * 4 = 1.0; without a binder, 1.0
						// is assumed.
						number_picker.value = Math.round((speed - 0.25f) / 0.25f)

					}
				}
			}
		}
		connection = object : ServiceConnection {


			override fun onServiceConnected(name: ComponentName, service: IBinder) {
				try {
					val binder2 = service as PlayerService.PlayerBinder
					binder = binder2
					// Feeding the current state and metadata to the callback right after
					// registering fills the screen without waiting for the next change.
					mediaController = MediaControllerCompat(activity, binder2.sessionToken).apply {
						registerCallback(callback)
						callback.onPlaybackStateChanged(playbackState)
						callback.onMetadataChanged(metadata)
					}
					// Clearing first drops subscriptions from an earlier connection, so a
					// reconnect does not run two polls.
					compositeDisposable.clear()
					// Each value from resultSubject enables or disables the play/pause toggle.
					compositeDisposable.add(binder2.resultSubject
						.subscribe {
							activity.runOnUiThread {
								if (play_pause_toggle != null) {
									play_pause_toggle?.isEnabled = it

								}


							}
						})
					// Starts at once and ticks every 300 ms on the main thread; when the binder is
					// not ready, the views fall back to the empty state.
					compositeDisposable.add(Flowable.interval(0L, 300L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
						.subscribe({
							if (view == null || binder == null) {
								return@subscribe
							}
							if (binder!!.isReady) {
								if (seek_bar.max != binder!!.duration) {
									seek_bar.max = binder!!.duration
								}
								if (!seeking) {
									seek_bar.progress = binder!!.position
								}
								// Both labels subtract zoneOffsetMillis first, so a progress of
								// 10,800,000 ms formats the same as a zero offset.
								currentTime.text = timeFormat.format(seek_bar.progress - zoneOffsetMillis)
								fullTime.text = timeFormat.format(seek_bar.max - zoneOffsetMillis)
							} else {
								resetProgressViews()
							}

						}, {
						}))
				} catch (e: Exception) {
				}
			}

			override fun onServiceDisconnected(name: ComponentName) {
				if (!compositeDisposable.isDisposed) {
					compositeDisposable.clear()
				}
				binder = null
				mediaController?.unregisterCallback(callback)
				mediaController = null
			}
		}
		// BIND_AUTO_CREATE creates the service if needed; the connection above receives the
		// binder.
		val intent = Intent(activity.applicationContext, PlayerService::class.java)
		activity.bindService(intent, connection, Context.BIND_AUTO_CREATE)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		number_picker.displayedValues = PlayerSpeed.speeds
		number_picker.maxValue = PlayerSpeed.speeds.size - 1
		// Index n sets speed 0.25 * (n + 1), so 0 is 0.25x and 3 is 1.0x; changes are ignored
		// until the binder is ready.
		number_picker.setOnValueChangedListener { picker, oldVal, newVal ->
			if (binder?.isReady == true) {
				binder!!.setSpeed(0.25f * (newVal + 1))
			}
		}
		mAdView = view.findViewById(R.id.adBanner)
		val adRequest = AdRequest.Builder().build()
		mAdView.loadAd(adRequest)

		number_picker_sleep.displayedValues = PlayerSpeed.quantity
		number_picker_sleep.maxValue = PlayerSpeed.quantity.size - 1
		current_track.text = "Автоотключение через n минут: "
		seek_bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

			override fun onStartTrackingTouch(seekBar: SeekBar) {
				seeking = true
			}

			// The seek is sent only when the finger lifts, using the bar's value in milliseconds,
			// and then the poll takes over again.
			override fun onStopTrackingTouch(seekBar: SeekBar) {
				if (binder?.isReady == true) {
					binder!!.seekTo(seekBar.progress)
				}
				seeking = false
			}

			override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

			}
		})
		// Play/pause and skip require a loaded book; the toggle chooses by the binder's isPlaying
		// rather than by the icon shown.
		play_pause_toggle?.setOnClickListener {
			if (binder?.book != null) {
				if (binder!!.isPlaying) {
					mediaController!!.transportControls.pause()
				} else {
					mediaController!!.transportControls.play()
				}
			}
		}
		next_button.setOnClickListener {
			if (binder?.book != null) {
				mediaController!!.transportControls.skipToNext()
			}
		}
		previous_button.setOnClickListener {
			if (binder?.book != null) {
				mediaController!!.transportControls.skipToPrevious()
			}
		}
		// Rewind and forward act only while playing, moving one minute and clamping to 0 or the
		// duration, e.g. position 30,000 rewinds to 0.
		rewind_button.setOnClickListener {
			if (binder?.isReady == true) {
				if (binder!!.isPlaying) {
					var res = binder!!.position - stepMillis
					if (res < 0) {
						res = 0
					}
					binder!!.seekTo(res)
				}
			}
		}
		forward_button.setOnClickListener {
			if (binder?.isReady == true) {
				if (binder!!.isPlaying) {
					var res = binder!!.position + stepMillis
					if (res > binder!!.duration) {
						res = binder!!.duration
					}
					binder!!.seekTo(res)
				}
			}
		}
		// The first press schedules shutdown after the selected minutes; the next press cancels
		// it.
		button_turn_on.setOnClickListener {
			sleepTimerActive = if (!sleepTimerActive) {
				scheduleSleepTimer(PlayerSpeed.quantity[number_picker_sleep.value])
				true
			} else {
				handler.removeCallbacks(sleepRunnable)
				false
			}
		}
	}

	/**
	 * Saves the position of the book's current item, forgets the last book if playback is not
	 * running, then drops the binder, unregisters the callback and unbinds the connection.
	 */
	override fun onDetach() {
		super.onDetach()
		if (binder?.book != null) {

			val book = binder!!.book
			val current = book.current
			preferences.savePosition(current, binder!!.position)
		}
		if (binder?.isPlaying == false) {
			preferences.clearLastBook()
		}
		binder = null
		mediaController?.unregisterCallback(callback)
		mediaController = null
		requireMainActivity().unbindService(connection)
	}
	lateinit var mAdView: AdView
}
