/*
 * Shows an update screen whose button opens this app's store page, trying the market: scheme first
 * and then the web page.
 */
package io.valvaro.audiobooks

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import io.valvaro.audiobaza3.R
import logging.Logger

class UpdateActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update)
        findViewById<Button>(R.id.update).setOnClickListener {
            try {
                // Without an app for market: links, startActivity throws; the error is logged and
                // the https store page is opened instead.
                startActivity(Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=$packageName")
                ))
            } catch (e: Exception) {
                Logger.logError(e)
                startActivity(Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                ))
            }
            // Closes this activity and the ones below it in the task, whichever link was opened.
            finishAffinity()
        }
    }
}
