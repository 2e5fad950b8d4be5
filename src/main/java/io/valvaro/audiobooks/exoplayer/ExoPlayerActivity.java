/*
 * Plays one record of a book full screen and keeps that book's listening progress. The book comes
 * from CurrentBookHolder, which createIntent fills before the activity starts. onCreate sets up
 * the views and database, then calls loadCurrentAudio. That method builds the player and calls
 * resolveAudioLink, which finds a link in a local file, in a link already on the record, or
 * through an HTTP request on an io thread. It then starts playback on the UI thread. Progress is
 * saved on pause, restart and destroy, and whenever the player turns ready while set to play. The
 * cast button appears once playback is ready; it pauses the player and shows a rewarded ad before
 * the link is sent to another app.
 */
package io.valvaro.audiobooks.exoplayer;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import io.valvaro.audiobaza3.R;
import io.valvaro.audiobooks.AppPreferences;
import io.valvaro.audiobooks.MainApplication;
import io.valvaro.audiobooks.database.BookDatabase;
import io.valvaro.audiobooks.models.Book;
import io.valvaro.audiobooks.state.CurrentBookHolder;
import io.valvaro.audiobooks.util.RequestCanceller;

import java.io.File;
import java.net.URLEncoder;

import org.json.JSONObject;

import timber.log.Timber;

public class ExoPlayerActivity extends AppCompatActivity implements Player.EventListener {

    /**
     * The book goes into the shared holder, not into the intent, and onCreate reads it back from
     * there, so the returned intent carries no extras.
     */
    public static Intent createIntent(Context context, Book book) {
        CurrentBookHolder.Companion.setCurrentBook(book);
        return new Intent(context, ExoPlayerActivity.class);
    }

    Handler handler;

    Runnable pendingRunnable;

    PlayerView playerView;

    ProgressBar spinner;

    ImageView castButton;

    Book book;
    SimpleExoPlayer player;
    /**
     * Opened in onCreate before loadCurrentAudio runs, so saveProgress always has an open database
     * behind it.
     */
    BookDatabase database = new BookDatabase();

    /**
     * Holds the pending link-resolution subscription; loadCurrentAudio clears it before each new
     * load and onDestroy clears it at the end.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Supplies the "token" value placed in the Authorization header of the link request.
     */
    private AppPreferences tokenStore;

    /**
     * Each showProgressDialog call replaces this with a new dialog, so dismissProgressDialog
     * closes only the most recent one.
     */
    ProgressDialog progressDialog;
    private RewardedAd rewardedAd;

    private OkHttpClient getHttpClient() {
        return MainApplication.Companion.getClient();
    }

    private void dismissProgressDialog() {
        progressDialog.dismiss();
    }

    /**
     * The player is built at most once while non-null; releasePlayer sets it to null, which lets a
     * later call build a fresh one.
     */
    private void initPlayer() {
        if (player == null) {
            // In order, the buffer durations are a 15 s minimum, a 50 s maximum, 2.5 s needed
            // before playback starts and 5 s after a rebuffer. A target of -1 bytes leaves the
            // size to the library, and time thresholds win over size.
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setAllocator(new DefaultAllocator(true, 16))
                .setBufferDurationsMs(15000, 50000, 2500, 5000)
                .setTargetBufferBytes(-1)
                .setPrioritizeTimeOverSizeThresholds(true)
                .build();
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this))
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .setBandwidthMeter(bandwidthMeter)
                .build();
            playerView.setPlayer(player);
        }
    }

    private void startPlayback(Uri uri) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(
            this,
            Util.getUserAgent(this, getString(R.string.app_name)),
            bandwidthMeter
        );
        MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(MediaItem.fromUri(uri));
        player.prepare(videoSource);
        player.setPlayWhenReady(true);
        player.addListener(this);
        player.seekTo(book.playPosition);
    }

    /**
     * The dialog covers the ad load. If loading fails, the link is shared with no ad. If it
     * succeeds, RewardCallback decides whether sharing happens.
     */
    private void showAdThenShare() {
        showProgressDialog();
        rewardedAd = new RewardedAd(this,
            getString(R.string.Cast_id));
        final RewardCallback rewardCallback = new RewardCallback();
        RewardedAdLoadCallback adCallback = new RewardedAdLoadCallback() {

            public void onRewardedAdLoaded() {
                // The ad is shown, and the dialog closed, only when the ad reports itself loaded.
                if (rewardedAd.isLoaded()) {
                    dismissProgressDialog();
                    rewardedAd.show(ExoPlayerActivity.this, rewardCallback);
                }
            }

            public void onRewardedAdFailedToLoad(int errorCode) {
                dismissProgressDialog();
                shareToVegaCast();
            }
        };
        rewardedAd.loadAd(new AdRequest.Builder()
            .build(), adCallback);
    }

    /**
     * A new instance is made for each ad attempt, so the rewarded flag starts false every time.
     */
    private class RewardCallback extends RewardedAdCallback {

        boolean rewarded = false;

        public void onUserEarnedReward(RewardItem rewardItem) {
            // rewarded becomes true once a reward arrives, which suppresses the close toast.
            rewarded = true;
            shareToVegaCast();
        }

        /**
         * If the ad loads but cannot be shown, the link is still shared.
         */
        public void onRewardedAdFailedToShow(int errorCode) {
            shareToVegaCast();
        }

        /**
         * Closing the ad without a reward only shows a long toast; nothing is shared.
         */
        public void onRewardedAdClosed() {
            if (!rewarded) {
                Toast.makeText(ExoPlayerActivity.this,
                    "Посмотрите рекламу, что бы транслировать",
                    Toast.LENGTH_LONG)
                    .show();
            }
        }

        public void onRewardedAdOpened() {
        }
    }

    void shareToVegaCast() {
        if (book.getCurrent().link != null) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, book.getCurrent().link);
                intent.setType("text/plain");
                intent.setPackage("dkc.video.vcast");
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this,
                    "Установите Vega Cast, что бы транслировать",
                    Toast.LENGTH_LONG)
                    .show();
                Intent intent = new Intent("android.intent.action.VIEW",
                    Uri.parse("market://details?id=dkc.video.vcast"));
                startActivity(intent);
            }
        }
    }

    @SuppressLint("BinaryOperationInTimber")
    private Single<Boolean> resolveAudioLink() {
        File file = new File(getExternalFilesDir(null), book.getCurrent().getFilename());
        if (file.exists()) {
            book.getCurrent().setLocal(true);
            book.getCurrent().link = Uri.fromFile(file).toString();
            return Single.just(true);
        }
        if (!TextUtils.isEmpty(book.getCurrent().link)) {
            book.getCurrent().setLocal(false);
            return Single.just(true);
        }
        Timber.d("Searching in yandex disk audio: %s", book.getCurrentAudio());
        // Runs on the io scheduler. Any exception, such as a network failure, a missing body or
        // JSON without "href", is logged and yields false, so playback never starts.
        return Single.fromCallable(() -> {
            book.getCurrent().setLocal(false);
            try {
                Request.Builder requestBuilder = new Request.Builder().addHeader(
                    "Authorization", "OAuth " + tokenStore.getString("token"));
                // The URL is the download API base plus the URL-encoded disk path from
                // getCurrentAudio; for example, "/Books/01.mp3" becomes "%2FBooks%2F01.mp3".
                String url = MainApplication.Companion.getDiskDownloadApi() +
                    URLEncoder.encode(book.getCurrentAudio(), "UTF-8");
                // The "VIDEO" tag lets onDestroy cancel this call through RequestCanceller.
                Request request = requestBuilder.url(url)
                    .tag("VIDEO")
                    .build();
                Response response = getHttpClient().newCall(request).execute();
                // The link is stored on the record, so a later resolve for the same record finds
                // it non-empty and skips the request.
                book.getCurrent().link = new JSONObject(response.body().string()).getString("href");
                Timber.d("Download current audio link: " + book.getCurrent().link);
                return !TextUtils.isEmpty(book.getCurrent().link);
            } catch (Exception e) {
                Timber.e(e);
                return false;
            }
        })
            .subscribeOn(Schedulers.io());
    }

    /**
     * Clearing play-when-ready keeps the media prepared and the position in place, so resumePlayer
     * can continue from the same spot.
     */
    private void pausePlayer() {
        if (player != null) {
            player.setPlayWhenReady(false);
            player.getPlaybackState();
        }
    }

    /**
     * Setting the field to null makes the later null checks in pause, resume and the UI-thread
     * start skip work after release.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void resumePlayer() {
        if (player != null) {
            player.setPlayWhenReady(true);
            player.getPlaybackState();
        }
    }

    /**
     * Stores the current record id, the position and the time of this save. It returns silently
     * when no book was loaded, or before playback has started, so the stored position stays.
     */
    private void saveProgress() {
        if (book == null || player.getCurrentMediaItem() == null) {
            return;
        }
        book.record = book.getCurrent().id;
        // The long position is cast to int, so positions above Integer.MAX_VALUE ms (about 24.8
        // days) would not survive.
        book.playPosition = (int) player.getCurrentPosition();
        book.lastRead = System.currentTimeMillis();
        // The save is started without waiting for its result.
        database.save(book).subscribe();
    }

    private void loadCurrentAudio() {
        // initPlayer runs before the book check, so the view holds a player even when no book was
        // passed.
        initPlayer();
        if (book == null) {
            return;
        }
        // Clearing first drops any earlier resolution still in flight, so an outdated result
        // cannot start playback.
        disposables.clear();
        disposables.add(resolveAudioLink()
            .subscribe(linkResolved -> {
                if (linkResolved) {
                    // Playback starts only on a true result, and is posted to the UI thread
                    // because the result may arrive on another thread, after onDestroy has
                    // released the player.
                    runOnUiThread(() -> {
                        if (player != null) {
                            startPlayback(Uri.parse(book.getCurrent().link));
                        }
                    });
                }
            }));
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Загрузка");
        progressDialog.setMessage("Пожалуйста, подождите");
        progressDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_exo_player);

        castButton = findViewById(R.id.media_route_button);
        // Playback is paused before the ad so that audio does not play under it.
        castButton.setOnClickListener(v -> {
            pausePlayer();
            showAdThenShare();
        });
        // The button stays hidden until onPlayerStateChanged reaches STATE_READY.
        castButton.setVisibility(View.GONE);
        database.open(getApplicationContext(), "audiobooks.db", 1);
        tokenStore = new AppPreferences(getApplicationContext());

        playerView = findViewById(R.id.videoFullScreenPlayer);
        spinner = findViewById(R.id.spinnerVideoDetails);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // If the holder is empty, book stays null; loadCurrentAudio then only builds the player,
        // and saveProgress returns early.
        if (CurrentBookHolder.Companion.getCurrentBook() != null) {
            book = CurrentBookHolder.Companion.getCurrentBook();
        }
        loadCurrentAudio();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // saveProgress reads the player's position, so it must run before releasePlayer nulls the
        // player.
        saveProgress();
        releasePlayer();
        // Cancelling the tagged request stops a running link lookup; clearing disposables then
        // drops its subscriber.
        RequestCanceller.cancelByTag(getHttpClient(), "VIDEO");
        disposables.clear();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is saved before pausing, while the player still holds it.
        saveProgress();
        pausePlayer();
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Saves again on return from the stopped state, then restarts playback.
        saveProgress();
        resumePlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // 1 idle, 2 buffering, 3 ready
        switch (playbackState) {
            case Player.STATE_IDLE:
                break;
            case Player.STATE_BUFFERING:
                spinner.setVisibility(View.VISIBLE);
                break;
            // Each move into the ready state while playing, such as after a seek or a rebuffer,
            // saves the position.
            case Player.STATE_READY:
                spinner.setVisibility(View.GONE);
                castButton.setVisibility(View.VISIBLE);
                if (playWhenReady) {
                    saveProgress();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }
}
