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

import c.e.b.b.f0;
import c.e.b.b.g0;
import c.e.b.b.g_2;
import c.e.b.b.h_2;
import c.e.b.b.j_2;
import c.e.b.b.p0.f_2;
import c.e.b.b.s0.k_2;
import c.e.b.b.s0.l_2;
import c.e.b.b.s0.n;
import c.e.b.b.t0.b0;
import c.e.b.b.w;
import c.e.b.b.y;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.ads.s.d_2;

import h.a0;
import h.v;

import io.valvaro.audiobaza3.R;
import io.valvaro.audiobooks.AppPreferences;
import io.valvaro.audiobooks.MainApplication;
import io.valvaro.audiobooks.database.BookDatabase;
import io.valvaro.audiobooks.models.Book;
import io.valvaro.audiobooks.state.CurrentBookHolder;

import java.io.File;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Full-screen player for the book held in CurrentBookHolder. It also receives the player's state
 * callbacks, which drive the spinner, the cast button and progress saves.
 */
public class ExoPlayerActivity extends AppCompatActivity implements y.b_2 {

    /**
     * The book travels through the static holder, not intent extras, so the returned intent
     * carries no data and onCreate reads the holder back.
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
    f0 player;
    BookDatabase database = new BookDatabase();

    private e.b.p.a_2 disposables = new e.b.p.a_2();
    private AppPreferences tokenStore;

    ProgressDialog progressDialog;
    private com.google.android.gms.ads.s.b_2 interstitialAd;

    private v getHttpClient() {
        return MainApplication.Companion.getClient();
    }

    private void dismissProgressDialog() {
        progressDialog.dismiss();
    }

    /**
     * Builds the player only once; later calls keep the existing instance, so loadCurrentAudio can
     * run again without creating a second player.
     */
    private void initPlayer() {
        if (player == null) {
            c.e.b.b.e_2 loadControl = new c.e.b.b.e_2(new k_2(true, 16), 15000, 50000,
                2500, 5000, -1, true);
            l_2 bandwidthMeter = new l_2();
            c.e.b.b.r0.a_2.a_3 videoTrackSelectionFactory = new c.e.b.b.r0.a_2.a_3(bandwidthMeter);
            c.e.b.b.r0.c_2 trackSelector = new c.e.b.b.r0.c_2(videoTrackSelectionFactory);
            player = j_2.a(new g_2(this), trackSelector, loadControl);
            playerView.setPlayer(player);
        }
    }

    /**
     * Needs a non-null player, so call it only after initPlayer. The uri comes from the current
     * record's resolved link.
     */
    private void startPlayback(Uri uri) {
        l_2 bandwidthMeter = new l_2();
        n dataSourceFactory = new n(
            this,
            b0.a(this, getString(R.string.app_name)),
            bandwidthMeter
        );
        f_2 videoSource = new f_2.d_2(dataSourceFactory).a(uri);
        player.a(videoSource);
        player.c(true);
        player.a(this);
        player.a((long) book.playPosition);
    }

    /**
     * The progress dialog covers ad loading. Sharing happens from the ad callbacks, or right away
     * when loading fails with any error code.
     */
    private void showAdThenShare() {
        showProgressDialog();
        interstitialAd = new com.google.android.gms.ads.s.b_2(this,
            getString(R.string.Cast_id));
        final readyCallback callback1 = new readyCallback();
        d_2 adCallback = new d_2() {

            public void a() {
                if (interstitialAd.a()) {
                    // The dialog is dismissed before the ad is shown so it does not cover it.
                    dismissProgressDialog();
                    interstitialAd.a(ExoPlayerActivity.this, callback1);
                }
            }

            public void a(int errorCode) {
                dismissProgressDialog();
                shareToVegaCast();
            }
        };
        interstitialAd.a(new com.google.android.gms.ads.d_2.a_2()
            .a(), adCallback);
    }

    /**
     * Shares after a reward or when showing fails. A close without a reward only shows a toast
     * asking the user to watch the ad.
     */
    private class readyCallback extends com.google.android.gms.ads.s.c_2 {

        boolean not_shown = false;

        public void a(com.google.android.gms.ads.s.a_2 rewardItem) {
            // not_shown becomes true once a reward arrives, which suppresses the close toast.
            not_shown = true;
            shareToVegaCast();
        }

        public void a(int errorCode) {
            shareToVegaCast();
        }

        public void a() {
            if (!not_shown) {
                Toast.makeText(ExoPlayerActivity.this,
                    "Посмотрите рекламу, что бы транслировать",
                    Toast.LENGTH_LONG)
                    .show();
            }
        }

        public void b() {
        }
    }

    /**
     * Does nothing when the current record has no link. If the target package is missing, a toast
     * is shown and its market page is opened instead.
     */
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
    private e.b.c_2<Boolean> resolveAudioLink() {
        File file = new File(getExternalFilesDir(null), book.getCurrent().getFilename());
        if (file.exists()) {
            book.getCurrent().setLocal(true);
            // A local file wins over any stored link, and its file URI replaces it.
            book.getCurrent().link = Uri.fromFile(file).toString();
            return e.b.c_2.b(true);
        }
        if (!TextUtils.isEmpty(book.getCurrent().link)) {
            book.getCurrent().setLocal(false);
            return e.b.c_2.b(true);
        }
        l.a.a_2.a("Searching in yandex disk audio: %s", book.getCurrentAudio());
        // Any failure, such as network, bad JSON or no "href", is logged and yields false, so
        // playback never starts.
        return e.b.c_2.a(() -> {
            book.getCurrent().setLocal(false);
            try {
                h.y.a_2 requestBuilder = new h.y.a_2().a(
                    "Authorization", "OAuth " + tokenStore.getString("token"));
                String url = "https://cloud-api.yandex.net/v1/disk/resources/download?path=" +
                    URLEncoder.encode(book.getCurrentAudio(), "UTF-8");
                h.y request = requestBuilder.b(url)
                    .a((Object) "VIDEO")
                    .a();
                a0 response = getHttpClient().a(request).l();
                book.getCurrent().link = new JSONObject(response.r().v()).getString("href");
                l.a.a_2.a("Download current audio link: " + book.getCurrent().link, new Object[0]);
                return !TextUtils.isEmpty(book.getCurrent().link);
            } catch (Exception e) {
                l.a.a_2.a(e);
                return false;
            }
        })
            .b(e.b.v.a_2.b());
    }

    private void pausePlayer() {
        if (player != null) {
            player.c(false);
            player.n();
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.a();
            player = null;
        }
    }

    private void resumePlayer() {
        if (player != null) {
            player.c(true);
            player.n();
        }
    }

    /**
     * Stores the current record id, the position and the time of this save. It returns silently
     * when no book was loaded.
     */
    private void saveProgress() {
        if (book == null) {
            return;
        }
        book.record = book.getCurrent().id;
        book.playPosition = (int) player.t();
        book.lastRead = System.currentTimeMillis();
        database.save(book).b();
    }

    private void loadCurrentAudio() {
        // initPlayer runs before the null check, so the player exists even when no book is held.
        initPlayer();
        if (book == null) {
            return;
        }
        disposables.a();
        disposables.b(resolveAudioLink()
            .a((e.b.r.e_2<Boolean>) linkResolved -> {
                if (linkResolved) {
                    // Playback starts only on a true result, and is posted to the UI thread
                    // because the result may arrive on another thread.
                    runOnUiThread(() -> startPlayback(Uri.parse(book.getCurrent().link)));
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
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_exo_player);

        castButton = findViewById(R.id.media_route_button);
        castButton.setOnClickListener(v -> {
            pausePlayer();
            showAdThenShare();
        });
        // Stays hidden until the player first reports state 3.
        castButton.setVisibility(View.GONE);
        database.open(getApplicationContext(), "audiobooks.db", 1);
        tokenStore = new AppPreferences(getApplicationContext());

        playerView = findViewById(R.id.videoFullScreenPlayer);
        spinner = findViewById(R.id.spinnerVideoDetails);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // book stays null when the holder is empty; loadCurrentAudio then returns after creating
        // the player.
        if (CurrentBookHolder.Companion.getCurrentBook() != null) {
            book = CurrentBookHolder.Companion.getCurrentBook();
        }
        loadCurrentAudio();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Progress is saved before release, while the player can still report its position.
        saveProgress();
        releasePlayer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        saveProgress();
        pausePlayer();
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        saveProgress();
        resumePlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void a(boolean playWhenReady, int playbackState) {
        // 1 idle, 2 buffering, 3 ready
        switch (playbackState) {
            case 1:
                break;
            case 2:
                spinner.setVisibility(View.VISIBLE);
                break;
            case 3:
                spinner.setVisibility(View.GONE);
                castButton.setVisibility(View.VISIBLE);
                if (playWhenReady) {
                    // Saving on every ready state with playWhenReady stores the position each time
                    // playback starts or resumes.
                    saveProgress();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void a(g0 timeline, Object manifest, int reason) {

    }

    @Override
    public void a(c.e.b.b.p0.p trackGroups, c.e.b.b.r0.g_2 trackSelections) {

    }

    @Override
    public void a(boolean isLoading) {

    }

    @Override
    public void a() {

    }

    @Override
    public void b(boolean playWhenReady) {

    }

    @Override
    public void d(int repeatMode) {

    }

    @Override
    public void a(h_2 error) {

    }

    @Override
    public void a(w playbackParameters) {

    }

    @Override
    public void a(int audioSessionId) {

    }
}
