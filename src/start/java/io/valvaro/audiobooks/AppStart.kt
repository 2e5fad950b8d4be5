/*
 * Runs the app under Robolectric: the package manager's launcher intent goes to AppHost, which
 * follows the activities it opens. After AppHost.idle, the last activity's view tree is walked for
 * visible text and, in native graphics mode, drawn. AppHost.start and AppHost.stop enclose the
 * whole run.
 */
package io.valvaro.audiobooks

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.config.ConfigurationRegistry
import java.io.File

/**
 * The start (see README): launches the manifest's launcher activity as Android would, follows the
 * activities it opens, and prints the texts on the last screen; with native graphics it also draws
 * that screen into target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        AppHost.start()
        val app = RuntimeEnvironment.getApplication()
        // Non-null only when the manifest declares a launcher activity.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val screen = AppHost.follow<Activity>(AppHost.launch(launcher))
        AppHost.idle(1500)
        println("Screen: ${screen.javaClass.name}")
        texts(screen.window.decorView).forEach { println("  $it") }
        // Only native graphics mode renders real pixels onto a Canvas.
        if (ConfigurationRegistry.get(GraphicsMode.Mode::class.java) == GraphicsMode.Mode.NATIVE) {
            val view = screen.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // The path is relative to the working directory, and the target directory must already
            // exist.
            File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Drawn into target/start.png")
        }
        AppHost.stop()
    }

    private fun texts(view: View): List<String> = when {
        // A hidden view prunes its whole subtree; otherwise children are read depth-first in
        // order, and only non-blank TextView texts are kept.
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
