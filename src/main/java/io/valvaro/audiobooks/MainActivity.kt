/*
 * Hosts two fragment slots, a player in player_container and a swappable list in list_container,
 * and keeps listFragment pointing at whatever list is shown, through showListFragment and the
 * back-stack listener. The Firebase root arrives in onPostCreate. From it, showCatalogue stores
 * the token, may open the update screen, refills categories, marks favourites from the local books
 * table and tells the list to load. Menu items open list screens, and the search field feeds its
 * text to the current list.
 */
package io.valvaro.audiobooks

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import com.google.firebase.database.FirebaseDatabase
import firebase.rx.FirebaseObservables
import io.reactivex.disposables.CompositeDisposable
import io.valvaro.audiobaza3.R
import io.valvaro.audiobooks.database.BookDatabase
import io.valvaro.audiobooks.models.Book
import io.valvaro.audiobooks.models.Category
import io.valvaro.audiobooks.models.Main
import io.valvaro.audiobooks.utils.db.CursorMapper

/**
 * The catalogue's lists above the player. The catalogue is the database root, read once the
 * fragments have their views.
 */
open class MainActivity : AppCompatActivity() {

    /**
     * Shared with the list fragments; each catalogue read refills it in place, so the list object
     * itself never changes.
     */
    val categories = ArrayList<Category>()

    /**
     * The list currently in list_container; search text and the no-internet error go to it.
     */
    lateinit var listFragment: BaseListFragment

    lateinit var playerFragment: PlayerFragment

    val database = BookDatabase()

    private val disposables = CompositeDisposable()

    private lateinit var preferences: AppPreferences

    private var searchItem: MenuItem? = null

    private var search = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Same file name and version as PlayerService opens, so both use one books table.
        database.open(applicationContext, "audiobooks.db", 1)
        preferences = AppPreferences(applicationContext)
        // Back shows the list before; it becomes listFragment again.
        supportFragmentManager.addOnBackStackChangedListener {
            listFragment = supportFragmentManager.findFragmentById(R.id.list_container) as BaseListFragment
        }
        // On a restore the fragment manager has already re-added both fragments, so adding them
        // again would duplicate them; they are looked up instead.
        if (savedInstanceState == null) {
            playerFragment = PlayerFragment()
            listFragment = CategoryListFragment.newInstance(getString(R.string.app_name))
            supportFragmentManager.beginTransaction()
                    .add(R.id.player_container, playerFragment)
                    .add(R.id.list_container, listFragment)
                    .commit()
        } else {
            playerFragment = supportFragmentManager.findFragmentById(R.id.player_container) as PlayerFragment
            listFragment = supportFragmentManager.findFragmentById(R.id.list_container) as BaseListFragment
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Any error of the read goes to the current list as the no-internet state; the
        // subscription ends in onDestroy.
        disposables.add(FirebaseObservables.observe(FirebaseDatabase.getInstance().reference)
                .subscribe({ showCatalogue(it.getValue(Main::class.java)!!) }, { listFragment.showNoInternet() }))
    }

    private fun showCatalogue(main: Main) {
        // PlayerService sends this token as OAuth with each Disk link request.
        preferences.putValue("token", main.config.token)
        // For example, config version 5 against an installed versionCode 4 opens UpdateActivity,
        // and the catalogue below is still filled.
        if (main.config.version > packageManager.getPackageInfo(packageName, 0).versionCode) {
            startActivity(Intent(this, UpdateActivity::class.java))
        }
        categories.clear()
        categories.addAll(main.categories)
        // Favourites are kept in the database, not in the catalogue; each book learns its category.
        disposables.add(database.query("SELECT rowid, * from books").subscribe { cursor ->
            val favourites = CursorMapper.map(cursor, Book::class.java).filter { it.favourite }.map { it.id }
            categories.forEach { category ->
                category.books.forEach {
                    // A book with id "b2" is a favourite only if "b2" is among those ids; every
                    // other book is reset to false.
                    it.favourite = it.id in favourites
                    it.category = category.id
                }
            }
        })
        listFragment.loadData()
    }

    fun showListFragment(fragment: BaseListFragment) {
        // Set before the transaction so search text and errors reach the new list at once; Back
        // restores the previous one through the listener in onCreate.
        listFragment = fragment
        supportFragmentManager.beginTransaction()
                .replace(R.id.list_container, fragment)
                .addToBackStack(null)
                .commit()
    }

    /**
     * The search field shows only over a search list.
     */
    fun updateMenuState(search: Boolean) {
        // Stored so that onCreateOptionsMenu applies it if the menu does not exist yet.
        this.search = search
        searchItem?.isVisible = search
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        searchItem = menu.findItem(R.id.search)
        searchItem!!.isVisible = search
        (searchItem!!.actionView as SearchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            // False leaves submit to the SearchView's default handling; filtering follows each
            // text change instead.
            override fun onQueryTextSubmit(text: String): Boolean = false

            override fun onQueryTextChange(text: String): Boolean {
                // The list receives the text lowercased, e.g. "War" as "war".
                listFragment.query = text.toLowerCase()
                listFragment.onContentHidden()
                return true
            }
        })
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val title = item.title.toString()
        when (item.itemId) {
            R.id.catalogue -> showListFragment(CategoryListFragment.newInstance(getString(R.string.app_name)))
            // Exactly one of the four flags is true, chosen by the item: first for find, second
            // for history, third for favourites, fourth for downloads.
            R.id.history -> showListFragment(BookListFragment.newInstance(title, false, true, false, false, ArrayList()))
            R.id.favourites -> showListFragment(BookListFragment.newInstance(title, false, false, true, false, ArrayList()))
            R.id.downloads -> showListFragment(BookListFragment.newInstance(title, false, false, false, true, ArrayList()))
            R.id.find -> showListFragment(BookListFragment.newInstance(title, true, false, false, false, ArrayList()))
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // dispose, unlike clear, also disposes any subscription added afterwards.
        disposables.dispose()
    }
}
