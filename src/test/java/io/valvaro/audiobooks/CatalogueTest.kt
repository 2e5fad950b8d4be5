/*
 * Drives the catalogue screens end to end through AppHost. Each test opens DemoActivity, taps rows
 * and menu entries, and compares the names shown in the list. The firebase.database.file system
 * property points the catalogue at another file, and tearDown clears it so the next test reads the
 * default again. Favourites and downloads are checked from a second activity as well, which shows
 * they are stored and not only held on the first screen.
 */
package io.valvaro.audiobooks

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import io.valvaro.audiobaza3.R
import io.valvaro.audiobooks.ads.AdCounter
import org.junit.After
import org.junit.Rule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CatalogueTest {

    private val app = RuntimeEnvironment.getApplication()

    @get:Rule
    val host = AppHost.Rule()

    @After
    fun tearDown() {
        // Tests redirect the catalogue through this property; clearing it keeps later tests on the
        // default catalogue.
        System.clearProperty("firebase.database.file")
    }

    private fun demo() = AppHost.demo()

    private fun names(activity: MainActivity) = AppHost.names(activity)

    /**
     * The message view holds the text that replaces an empty or failed list.
     */
    private fun message(activity: MainActivity) = activity.findViewById<TextView>(R.id.message).text.toString()

    @Test
    fun categoryOpensItsBooksWithCoversTextsAndHearts() {
        val activity = demo()
        assertEquals(listOf("Фантастика", "Детективы", "Лекции"), names(activity))
        AppHost.tap(AppHost.row(activity, 0))
        // Covers load through the image library off the main thread, so the wait lasts until the
        // first row's image is set.
        AppHost.idle { AppHost.row(activity, 0).findViewById<ImageView>(R.id.image).drawable != null }
        assertTrue(activity.listFragment is BookListFragment)
        assertEquals(listOf("Звёздный путь домой", "Город под куполом"), names(activity))
        val row = AppHost.row(activity, 0)
        assertEquals("Иван Петров", row.findViewById<TextView>(R.id.author).text.toString())
        assertEquals("Алексей Орлов", row.findViewById<TextView>(R.id.reader).text.toString())
        assertEquals("2 ч 10 мин", row.findViewById<TextView>(R.id.duration).text.toString())
        assertEquals("Экипаж дальнего корабля ищет дорогу к Земле.",
                row.findViewById<TextView>(R.id.description).text.toString())
        assertNotNull(row.findViewById<ImageView>(R.id.image).drawable)
    }

    @Test
    fun everyThirdCategoryTapGoesThroughTheRewardedAd() {
        val activity = demo()
        // The same category is tapped three times, and back returns to the category list before
        // each new tap.
        repeat(3) {
            AppHost.tap(AppHost.row(activity, 1))
            assertTrue(activity.listFragment is BookListFragment)
            assertEquals(listOf("Тайна старого моста", "Последний свидетель"), names(activity))
            // Back returns to the categories, so row 1 is a category again for the next round.
            activity.onBackPressed()
            AppHost.idle()
        }
        // the third tap found the count at 2, watched the ad and started counting again
        assertEquals(0, AdCounter.count)
    }

    @Test
    fun heartSavesTheFavouriteAlsoForTheNextActivity() {
        val activity = demo()
        AppHost.tap(AppHost.row(activity, 1))
        val heart = AppHost.row(activity, 1).findViewById<ImageView>(R.id.favourite)
        AppHost.tap(heart)
        // The drawable's source resource shows that the heart is now filled.
        assertEquals(R.drawable.ic_favorite_white_24dp, shadowOf(heart.drawable).createdFromResId)
        AppHost.menu(activity, R.id.favourites)
        assertEquals(listOf("Последний свидетель"), names(activity))

        // A fresh activity reads favourites again, which shows the heart was saved beyond the
        // first screen.
        val next = demo()
        AppHost.menu(next, R.id.favourites)
        assertEquals(listOf("Последний свидетель"), names(next))
    }

    @Test
    fun emptyListsSayNoDataAndAMissingCatalogueNoInternet() {
        val activity = demo()
        AppHost.menu(activity, R.id.favourites)
        assertEquals(app.getString(R.string.no_data), message(activity))

        // A missing catalogue file makes loading fail, which the screen shows as no internet
        // rather than as no data.
        System.setProperty("firebase.database.file", "missing.json")
        assertEquals(app.getString(R.string.no_internet), message(demo()))
    }

    @Test
    fun downloadsListTheBooksWithADownloadedRecord() {
        // The file's name matches a record of one book, and that alone is enough for the book to
        // be listed under downloads.
        File(app.getExternalFilesDir(null), "most_02.mp3").writeText("audio")
        val activity = demo()
        AppHost.menu(activity, R.id.downloads)
        assertEquals(listOf("Тайна старого моста"), names(activity))
    }

    @Test
    fun searchListsTheBooksMatchingTheTypedText() {
        val activity = demo()
        // The find entry makes the search item visible. An upper-case query still finds the title,
        // so matching ignores case.
        AppHost.menu(activity, R.id.find)
        val search = activity.findViewById<Toolbar>(androidx.appcompat.R.id.action_bar).menu.findItem(R.id.search)
        assertTrue(search.isVisible)
        (search.actionView as SearchView).setQuery("СВИДЕТЕЛ", false)
        AppHost.idle()
        assertEquals(listOf("Последний свидетель"), names(activity))
        // Switching to history hides the search item again.
        AppHost.menu(activity, R.id.history)
        assertTrue(!search.isVisible)
    }

    @Test
    fun newerCatalogueOpensUpdateWhoseButtonOpensTheStorePage() {
        val catalogue = File.createTempFile("catalogue", ".json")
        // Raises the catalogue's version field from 1 to 2, which makes the app start
        // UpdateActivity.
        catalogue.writeText(File("stubs/data/database.json").readText().replace("\"version\": 1", "\"version\": 2"))
        System.setProperty("firebase.database.file", catalogue.path)
        demo()
        // demo() only queues the update screen, so launching the queued intent brings it up.
        val update = AppHost.launch<UpdateActivity>(shadowOf(app).nextStartedActivity)
        // no store app answers market:, a browser answers https:
        val page = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=${app.packageName}"))
        AppHost.onlyAnswers(page)
        AppHost.tap(update.findViewById(R.id.update))
        // The started intent carries the https page, so the button falls back from the store
        // scheme to the browser.
        assertEquals(page.data, shadowOf(app).nextStartedActivity.data)
        assertTrue(update.isFinishing)
    }

    @Test
    fun theHeartOfAPlayingBookSurvivesItsPauseAndANewStart() {
        // Plays category 1's second book; back returns to its book list, where row 1 is that same
        // book.
        val activity = AppHost.open(demo(), 1, 1)
        activity.onBackPressed()
        AppHost.idle()
        AppHost.tap(AppHost.row(activity, 1).findViewById(R.id.favourite))
        // Pausing after the heart must keep the favourite, which a new activity then confirms.
        AppHost.tap(activity.findViewById(R.id.play_pause_toggle))

        val next = demo()
        AppHost.menu(next, R.id.favourites)
        assertEquals(listOf("Последний свидетель"), names(next))
    }

    @Test
    fun theCategoryOfAPlayedRecordIsHighlighted() {
        val activity = AppHost.open(demo(), 1, 0)
        // Row 1's name starts the book's second record.
        AppHost.tap(AppHost.row(activity, 1).findViewById(R.id.name))
        // Two backs leave the records and the book list, which returns to the categories.
        repeat(2) {
            activity.onBackPressed()
            AppHost.idle()
        }
        assertEquals(listOf("Фантастика", "Детективы", "Лекции"), names(activity))
        // The category holding the played record gets the selected colour.
        assertEquals(ContextCompat.getColor(app, R.color.selectedColor),
                (AppHost.row(activity, 1).background as ColorDrawable).color)
    }
}
