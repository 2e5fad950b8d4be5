/*
 * Sets up process-wide services: a forced night theme, multidex, logging, mobile ads and crash
 * reporting. The companion object holds one shared HTTP client and a mutable download endpoint.
 */
package io.valvaro.audiobooks

import android.app.Application
import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDex
import com.crashlytics.android.Crashlytics
import com.google.android.gms.ads.MobileAds
import io.fabric.sdk.android.Fabric
import io.reactivex.disposables.CompositeDisposable
import logging.AndroidLogTree
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.acra.ACRA

class MainApplication : Application() {

    private val disposables = CompositeDisposable()

    init {
        // Set in init, before any activity is created, so every screen starts in night mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
    }

    override fun attachBaseContext(context: Context) {
        super.attachBaseContext(context)
        // Installed in attachBaseContext so the secondary dex files are loaded before onCreate or
        // any other code needs their classes.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        AndroidLogTree.install()
        // ACRA's report-sending process returns here, so ads and Crashlytics start only in the
        // main process; logging is installed before this check and works in both.
        if (ACRA.isACRASenderServiceProcess()) {
            return
        }
        MobileAds.initialize(this)
        Fabric.with(this, Crashlytics())
    }

    override fun onTerminate() {
        super.onTerminate()
        disposables.clear()
    }

    companion object {

        /**
         * One client shared across the app, logging each request and response line at BASIC level
         * through OkHttpLogger.
         */
        val client: OkHttpClient = OkHttpClient.Builder()
                .addInterceptor(HttpLoggingInterceptor(OkHttpLogger)
                        .setLevel(HttpLoggingInterceptor.Level.BASIC))
                .build()

        /**
         * Yandex Disk download API, to which the URL-encoded disk path is appended. A run here
         * points it at a local stand-in.
         */
        var diskDownloadApi = "https://cloud-api.yandex.net/v1/disk/resources/download?path="
    }
}
