/*
 * Plays one book record by record and is driven both by PlayerBinder, which a bound UI calls, and
 * by media-session callbacks from buttons and the notification. playBook and the skips lead to
 * playRecord. It resets the player, signals loading through resultSubject and resolves a link,
 * then prepare. Once prepared, the player seeks to startPosition and start makes the service
 * foreground. The methods share book, player, prepared, startPosition and speed. saveProgress
 * writes the preferences and the books table whenever a record is left, paused or stopped.
 * resultSubject carries false while a record loads and true once it plays, fails or stops.
 */
package io.valvaro.audiobooks;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import androidx.media.session.MediaButtonReceiver;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.valvaro.SubscribeActivity;
import io.valvaro.audiobaza3.R;
import io.valvaro.audiobooks.database.BookDatabase;
import io.valvaro.audiobooks.models.Book;
import io.valvaro.audiobooks.models.Record;
import io.valvaro.audiobooks.util.NotificationBuilderFactory;

import java.io.File;
import java.net.URLEncoder;

import okhttp3.Request;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * Plays the current record of a book with a MediaPlayer and publishes it through a media session.
 * Everything runs on the main thread except the Disk link lookup, which runs on Schedulers.io().
 */
public class PlayerService extends Service {

    /**
     * Used both to create the channel and to build the notification, so the two must match.
     */
    private static final String CHANNEL_ID = "player";
    /**
     * The same id on every startForeground replaces the notification rather than adding another.
     */
    private static final int NOTIFICATION_ID = 1;

    private final PlayerBinder binder = new PlayerBinder();
    /**
     * New subscribers get the latest value at once; the initial true means nothing is loading.
     */
    private final BehaviorSubject<Boolean> resultSubject = BehaviorSubject.createDefault(true);
    /**
     * Holds only the pending link lookup; reset clears it, so a lookup for a record already left
     * never reaches prepare.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final BookDatabase database = new BookDatabase();
    private AppPreferences preferences;
    private MediaSessionCompat session;
    private MediaPlayer player;
    // True between onPrepared and the next reset; the player is only queried while it is set.
    private boolean prepared;
    private Book book;
    // Where the current record starts, and the position reported until it is prepared.
    private int startPosition;
    private float speed = 1f;

    /**
     * Returned from onBind; a client bound in the same process calls these methods directly.
     */
    public class PlayerBinder extends Binder {

        public PlayerService getService() {
            return PlayerService.this;
        }

        public MediaSessionCompat.Token getSessionToken() {
            // session is created in onCreate, which runs before onBind, so it exists for any bound
            // client.
            return session.getSessionToken();
        }

        public Observable<Boolean> getResultSubject() {
            return resultSubject;
        }

        public boolean isReady() {
            return prepared;
        }

        public boolean isPlaying() {
            return PlayerService.this.isPlaying();
        }

        public int getPosition() {
            return PlayerService.this.getPosition();
        }

        /**
         * The record's length in ms; 0 until it is prepared.
         */
        public int getDuration() {
            return PlayerService.this.getDuration();
        }

        public float getSpeed() {
            return speed;
        }

        /**
         * A non-zero speed starts a paused MediaPlayer, so it is applied at once only while
         * playing; otherwise start() applies it.
         */
        public void setSpeed(float speed) {
            PlayerService.this.speed = speed;
            // Inverse of the formula in playBook: 1.5 gives round(6) - 1 = 5, the "1.5x" entry of
            // PlayerSpeed. A book must have been played first, since book is read here.
            book.speedPosition = Math.round(speed / 0.25f) - 1;
            if (isPlaying()) {
                applySpeed();
                publishState(PlaybackStateCompat.STATE_PLAYING);
            }
        }

        public void seekTo(int ms) {
            player.seekTo(ms);
            // Republished so session controllers see the new position.
            publishState(player.isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED);
        }

        public Book getBook() {
            return book;
        }

        /**
         * A null position means the current record's saved one. A book left for another is saved
         * as a skip saves it; the same Book object may already point at the tapped record, so it
         * is not.
         */
        public void playBook(Book book, Integer position) {
            if (book != PlayerService.this.book) {
                saveProgress();
            }
            PlayerService.this.book = book;
            // speedPosition 3 gives 0.25 * 4 = 1.0.
            speed = 0.25f * (book.speedPosition + 1);
            // Positions are saved per record, so each record resumes where it was last left.
            playRecord(position != null ? position : preferences.getPosition(book.getCurrent()));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        database.open(getApplicationContext(), "audiobooks.db", 1);
        preferences = new AppPreferences(getApplicationContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel(CHANNEL_ID, "Плеер", NotificationManager.IMPORTANCE_LOW));
        }
        session = new MediaSessionCompat(this, "PlayerService");
        session.setCallback(new MediaSessionCompat.Callback() {

            @Override
            public void onPlay() {
                // Without a prepared player the whole load runs again from startPosition, e.g.
                // after stop, which keeps the position.
                if (prepared) {
                    start();
                } else {
                    playRecord(startPosition);
                }
            }

            @Override
            public void onPause() {
                // A pause key can arrive while nothing is prepared.
                if (prepared) {
                    pause();
                }
            }

            @Override
            public void onSkipToNext() {
                // Saved before setNext so that the progress belongs to the record being left; the
                // next record then resumes at its own saved position.
                saveProgress();
                book.setNext();
                playRecord(preferences.getPosition(book.getCurrent()));
            }

            @Override
            public void onSkipToPrevious() {
                saveProgress();
                book.setPrevious();
                playRecord(preferences.getPosition(book.getCurrent()));
            }

            @Override
            public void onStop() {
                stop();
            }
        });
        // A tap on the notification runs the subscription check again.
        session.setSessionActivity(PendingIntent.getActivity(this, 0,
            new Intent(this, SubscribeActivity.class).putExtra("resume", true),
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
        // An active session is what receives media button events.
        session.setActive(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Media button intents reach the session callbacks here; the startService call in start
        // arrives with no key event to dispatch. START_NOT_STICKY: the system does not restart the
        // service after killing it.
        MediaButtonReceiver.handleIntent(session, intent);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saved before reset, because getPosition reads the player only while prepared.
        saveProgress();
        reset();
        session.release();
        disposables.dispose();
    }

    /**
     * Sleep timer end: saves, stops and ends the service.
     */
    public void shutdown() {
        stop();
        stopSelf();
    }

    private boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    private int getPosition() {
        // While loading, e.g. with a saved position of 90000 ms, the session reports 90000 rather
        // than 0.
        return prepared ? player.getCurrentPosition() : startPosition;
    }

    private int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    /**
     * Drops the player and any pending link lookup.
     */
    private void reset() {
        // Cleared first so a pending lookup cannot prepare a player after this reset.
        disposables.clear();
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void playRecord(int position) {
        // startPosition survives reset, so the STOPPED state below already reports it.
        startPosition = position;
        reset();
        resultSubject.onNext(false);
        publishMetadata();
        publishState(PlaybackStateCompat.STATE_STOPPED);
        // The lookup may finish on an io thread; observeOn brings the result to the main thread,
        // where the player and the other callbacks run.
        disposables.add(resolveAudioLink(book.getCurrent())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(linkResolved -> {
                if (linkResolved) {
                    // prepare reads the link that resolveAudioLink wrote onto the record.
                    prepare(book.getCurrent().link);
                } else {
                    fail();
                }
            }));
    }

    /**
     * A local file wins over the stored link; without either, the link is asked from the Disk API.
     * Failures are logged and yield false.
     */
    private Single<Boolean> resolveAudioLink(Record record) {
        // A downloaded record lives under the app's external files directory, named by the
        // record's file name.
        File file = new File(getExternalFilesDir(null), record.getFilename());
        if (file.exists()) {
            record.setLocal(true);
            record.link = Uri.fromFile(file).toString();
            return Single.just(true);
        }
        record.setLocal(false);
        // A stored link, including one fetched earlier, is reused without a request.
        if (!TextUtils.isEmpty(record.link)) {
            return Single.just(true);
        }
        // Read here, before the request moves to the io thread.
        String audio = book.getCurrentAudio();
        Timber.d("Searching in yandex disk audio: %s", audio);
        return Single.fromCallable(() -> {
            try {
                // The token is the one MainActivity stored from the catalogue config.
                Request request = new Request.Builder()
                    .header("Authorization", "OAuth " + preferences.getString("token"))
                    .url(MainApplication.Companion.getDiskDownloadApi() + URLEncoder.encode(audio, "UTF-8"))
                    .build();
                String body = MainApplication.Companion.getClient().newCall(request).execute().body().string();
                // The response's "href" becomes the record's link for this and later plays.
                record.link = new JSONObject(body).getString("href");
                return !TextUtils.isEmpty(record.link);
            } catch (Exception e) {
                Timber.e(e);
                return false;
            }
        })
            .subscribeOn(Schedulers.io());
    }

    private void prepare(String link) {
        // A new player per record; reset released the previous one.
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            prepared = true;
            mp.seekTo(startPosition);
            // Published again because publishMetadata includes the duration only once prepared.
            publishMetadata();
            resultSubject.onNext(true);
            start();
        });
        player.setOnCompletionListener(mp -> {
            book.setNext();
            playRecord(preferences.getPosition(book.getCurrent()));
            saveProgress();
        });
        player.setOnErrorListener((mp, what, extra) -> {
            Timber.e("MediaPlayer error %d, %d", what, extra);
            fail();
            // True marks the error handled, so MediaPlayer does not also call the completion
            // listener.
            return true;
        });
        try {
            player.setDataSource(this, Uri.parse(link));
            // Preparation happens asynchronously, and the prepared listener runs later;
            // setDataSource and prepareAsync errors go to fail.
            player.prepareAsync();
        } catch (Exception e) {
            Timber.e(e);
            fail();
        }
    }

    private void fail() {
        // Ends loading with true, reports STATE_ERROR and removes the notification.
        reset();
        resultSubject.onNext(true);
        publishState(PlaybackStateCompat.STATE_ERROR);
        stopForeground(true);
    }

    private void start() {
        player.start();
        // Reapplied on every start, since setSpeed applies a new speed only while playing.
        applySpeed();
        publishState(PlaybackStateCompat.STATE_PLAYING);
        // Started as well as bound, so playback outlives the fragment unbinding.
        startService(new Intent(this, PlayerService.class));
        // MediaStyle with the session token lets the system show the session's controls in the
        // notification.
        Notification notification = NotificationBuilderFactory.createMediaNotification(this, session)
            .setSmallIcon(R.drawable.ic_play_arrow_white_48dp)
            .setChannelId(CHANNEL_ID)
            .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                .setMediaSession(session.getSessionToken()))
            .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android Q on, the media playback type is passed to startForeground.
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    private void applySpeed() {
        // getPlaybackParams() may be null, so fresh params are built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Below Android M the speed is stored and published but not applied to the player.
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
    }

    private void pause() {
        // Saved on every pause; stopForeground(false) leaves the notification visible while the
        // service stops being foreground.
        player.pause();
        saveProgress();
        publishState(PlaybackStateCompat.STATE_PAUSED);
        stopForeground(false);
    }

    private void stop() {
        // Saved and read before reset, while the player can still report its position.
        saveProgress();
        // Kept so that a later play resumes where this stop left off.
        startPosition = getPosition();
        reset();
        resultSubject.onNext(true);
        publishState(PlaybackStateCompat.STATE_STOPPED);
        stopForeground(true);
    }

    private void publishMetadata() {
        Record record = book.getCurrent();
        MediaMetadataCompat.Builder metadata = new MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, record.id)
            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, record.getFilename())
            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, book.getName());
        if (prepared) {
            // Duration only once prepared; until then getDuration returns 0.
            metadata.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, getDuration());
        }
        session.setMetadata(metadata.build());
    }

    private void publishState(int state) {
        // Every state offers the same actions, so controllers always show all the controls.
        session.setPlaybackState(new PlaybackStateCompat.Builder()
            .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
                | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_STOP
                | PlaybackStateCompat.ACTION_SEEK_TO)
            .setState(state, getPosition(), speed)
            .build());
    }

    /**
     * Records the current record and position in the preferences and the books table, which is
     * what puts the book into the history list. Nothing is saved before a book is played.
     */
    private void saveProgress() {
        if (book == null) {
            return;
        }
        // Read once, so the preferences and the database row get the same value.
        int position = getPosition();
        preferences.saveBook(book);
        preferences.saveLastRecord(book);
        preferences.savePosition(book.getCurrent(), position);
        book.record = book.getCurrent().id;
        book.playPosition = position;
        // A newer lastRead makes BookDatabase.save treat this as a progress save that keeps the
        // stored favourite flag.
        book.lastRead = System.currentTimeMillis();
        // save sets no scheduler, so the row is written synchronously on this thread.
        database.save(book).subscribe();
    }
}
