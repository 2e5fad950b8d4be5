/*
 * Shows one list of books, whose source the newInstance flags choose: a catalogue search, the
 * reading history from the database, downloaded books, favourites, or a passed-in list. loadData
 * fills the shared adapter.items and refreshes the view. A tap takes the book's clone, resumes
 * playback for history entries, trims records to downloaded files in download mode, and opens
 * BookRecordsFragment. The process-wide AdCounter gates taps: once it reaches 2, the tap goes
 * through a rewarded ad, either the one preloaded in onViewCreated or a fresh one loaded through
 * rewardedAdListener while a progress dialog shows. bookIn carries the tapped item across that
 * asynchronous load.
 */
package io.valvaro.audiobooks

import android.app.ProgressDialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import io.reactivex.android.schedulers.AndroidSchedulers
import io.valvaro.audiobaza3.R
import io.valvaro.audiobooks.adapters.BookAdapter
import io.valvaro.audiobooks.adapters.BookListener
import io.valvaro.audiobooks.ads.AdCounter
import io.valvaro.audiobooks.models.Book
import io.valvaro.audiobooks.models.Record
import io.valvaro.audiobooks.utils.db.CursorMapper
import java.io.File

class BookListFragment : BaseListFragment() {
    companion object {

        /**
         * The flags are stored as given, but loadData tests them in the order search, history,
         * download, favourites, so the first true one wins. books is listed only when all four are
         * false.
         */
        fun newInstance(
                title: String?,
                search: Boolean,
                history: Boolean,
                favourites: Boolean,
                download: Boolean,
                books: ArrayList<Book>
        ) = BookListFragment().apply {
            arguments = Bundle().apply {
                putString("title", title)
                putBoolean("search", search)
                putBoolean("history", history)
                putBoolean("favourites", favourites)
                putBoolean("download", download)
                putSerializable("books", books)
            }
        }
    }

    override val layoutId = R.layout.fragment_list

    /**
     * Holds the tapped item so rewardedAdListener, which fires only once the ad has loaded or
     * failed to, can still open it.
     */
    lateinit var bookIn: Any

    /**
     * Created in onViewCreated, before the adapter is attached and any tap can arrive. A tap that
     * needs an ad which has not loaded yet replaces it with a new instance.
     */
    private lateinit var rewardedAd: RewardedAd


    /**
     * Passed only to loads started from a tap, since the preload in onViewCreated passes null, so
     * bookIn is always set when these callbacks run.
     */
    private val rewardedAdListener: RewardedAdLoadCallback = object : RewardedAdLoadCallback() {

        override fun onRewardedAdLoaded() {
            dismissProgressDialog()

            rewardedAd.show(activity!!, object : RewardedAdCallback() {

                override fun onUserEarnedReward(p0: RewardItem) {
                    // the reward itself is not used
                }

                override fun onRewardedAdClosed() {
                    super.onRewardedAdClosed()
                    val book = (bookIn as Book).clone()
                    if (requireArguments().getBoolean("history")) {
                        // For history entries, playback resumes at the saved position before the
                        // records screen opens. If the player binder is null, both calls are
                        // skipped and the list still opens.
                        mainActivity.playerFragment.binder?.playBook(
                                book,
                                book.playPosition
                        )
                        // speedPosition is an index in steps of 0.25: position 0 gives 0.25x,
                        // position 3 gives 1.0x and position 7 gives 2.0x.
                        mainActivity.playerFragment.binder?.setSpeed(0.25f * (book.speedPosition + 1))
                    }
                    if (requireArguments().getBoolean("download")) {
                        // Keeps only the records whose file exists in the app's external files
                        // directory. A book with 10 records, 3 of them downloaded, opens with just
                        // those 3.
                        val records = ArrayList<Record>()
                        records.addAll(
                                book.records.filter {
                                    File(
                                            activity?.getExternalFilesDir(null),
                                            it.filename
                                    ).exists()
                                })
                        book.records = records
                    }
                    mainActivity.showListFragment(
                            BookRecordsFragment.newInstance(
                                    book,
                                    requireArguments().getBoolean("download")
                            )
                    )
                }
            })
        }

        // Without an ad the tap goes through as one that needs none.
        override fun onRewardedAdFailedToLoad(i: Int) {
            dismissProgressDialog()
            // AdCounter.count was reset to 0 before this load, so the re-entered onItemClick takes
            // the plain branch, raises the count to 1 and opens the book at once.
            adapter.listener.onItemClick(bookIn)
        }
    }

    private var progressDialog: ProgressDialog? = null

    /**
     * The dialog is kept in the field so that either ad-load callback can dismiss it.
     */
    private fun showProgressDialog() {
        val progressDialog = ProgressDialog(context)
        progressDialog.setTitle("Загрузка")
        progressDialog.setMessage("Пожалуйста, подождите")
        progressDialog.show()
        this.progressDialog = progressDialog
    }

    fun dismissProgressDialog() {
        progressDialog?.dismiss()
    }


    val adapter = BookAdapter(object : BookListener {
        override fun onItemClick(book: Any) {

            // Inside ContentOverviewActivity a tap does nothing: the counter stays unchanged and
            // nothing opens.
            if (activity !is ContentOverviewActivity) {
                bookIn = book

                // every third opening goes through a rewarded ad
                if (AdCounter.count >= 2) {
                    // If rewardedAd.isLoaded() is true, the ad preloaded in onViewCreated is shown at
                    // once. Otherwise a new one is requested, and the book opens only through
                    // rewardedAdListener.
                    if (rewardedAd.isLoaded()) {

                        // Reset before showing, so the next two taps open directly.
                        AdCounter.count = 0
                        rewardedAd.show(activity!!, object : RewardedAdCallback() {
                            override fun onUserEarnedReward(p0: RewardItem) {
                                // the reward itself is not used
                            }

                            override fun onRewardedAdClosed() {
                                super.onRewardedAdClosed()
                                val book = (book as Book).clone()
                                if (requireArguments().getBoolean("history")) {

                                    mainActivity.playerFragment.binder?.playBook(
                                        book,
                                        book.playPosition
                                    )
                                    mainActivity.playerFragment.binder?.setSpeed(0.25f * (book.speedPosition + 1))
                                }
                                if (requireArguments().getBoolean("download")) {
                                    val records = ArrayList<Record>()
                                    records.addAll(
                                        book.records.filter {
                                            File(
                                                activity?.getExternalFilesDir(null),
                                                it.filename
                                            ).exists()
                                        })
                                    book.records = records
                                }
                                mainActivity.showListFragment(
                                    BookRecordsFragment.newInstance(
                                        book,
                                        requireArguments().getBoolean("download")
                                    )
                                )
                            }
                        })
                    } else {
                        // The book opens later, from rewardedAdListener, which first dismisses
                        // this dialog.
                        showProgressDialog()

                        AdCounter.count = 0
                        rewardedAd = RewardedAd(context, getString(R.string.Banner_Id_2))
                        rewardedAd.loadAd(AdRequest.Builder().build(), rewardedAdListener)
                    }

                } else {
                    // Starting from 0, two taps raise the count to 2, and the next tap takes the
                    // ad branch.
                    AdCounter.count = AdCounter.count + 1

                    val book = (book as Book).clone()
                    if (requireArguments().getBoolean("history")) {

                        mainActivity.playerFragment.binder?.playBook(book, book.playPosition)
                        mainActivity.playerFragment.binder?.setSpeed(0.25f * (book.speedPosition + 1))
                    }
                    if (requireArguments().getBoolean("download")) {
                        val records = ArrayList<Record>()
                        records.addAll(
                            book.records.filter {
                                File(
                                    activity?.getExternalFilesDir(null),
                                    it.filename
                                ).exists()
                            })
                        book.records = records
                    }
                    mainActivity.showListFragment(
                        BookRecordsFragment.newInstance(
                            book,
                            requireArguments().getBoolean("download")
                        )
                    )

                }

            }
        }

        override fun onBookChanged(book: Any) {
            // Persists the change through the database; the returned stream is subscribed to with
            // no callbacks.
            mainActivity.database.save(book as Book).subscribe()
        }
    })

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        requireView().findViewById<ViewGroup>(R.id.recycler_view)
                .setBackgroundColor(
                        ContextCompat.getColor(
                                context!!,
                                R.color.colorPrimaryDark
                        )
                )
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

        // Preloads an ad with no listener, so a later gated tap can show it at once. If it has not
        // loaded by then, the tap requests a new one.
        rewardedAd = RewardedAd(context, getString(R.string.Banner_Id_2))
        rewardedAd.loadAd(AdRequest.Builder().build(), null)

        // Runs after the adapter is attached, so notifyDataSetChanged reaches the recycler view.
        loadData()
    }

    override fun loadData() {
        adapter.selectedId = preferences.getString("book")
        when {
            requireArguments().getBoolean("search") -> onContentHidden()
            requireArguments().getBoolean("history") -> {
                // Disposes of any earlier history query, so repeated loads don't leave two
                // subscribers writing adapter.items.
                compositeDisposable.clear()
                // Results are delivered on the main thread because the subscriber changes the
                // adapter and the views. Rows with lastRead 0 are dropped, so only books that have
                // been opened appear.
                compositeDisposable.add(mainActivity.database.query("SELECT rowid, * from books")
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { cursor ->
                            val books = CursorMapper.map(cursor, Book::class.java)
                                    .filter { it.lastRead > 0 }
                            // fill the stored history entries with the current catalogue data
                            mainActivity.categories.forEach { category ->
                                category.books.forEach { item ->
                                    for (index in books.indices) {
                                        // A stored row takes the catalogue's current fields.
                                        // Fields not copied here, such as lastRead and
                                        // playPosition, keep their stored values.
                                        if (books[index].id == item.id) {
                                            books[index].apply {
                                                name = item.name
                                                author = item.author
                                                description = item.description
                                                image = item.image
                                                folder = item.folder
                                                duration = item.duration
                                                reader = item.reader
                                                // A new list, so later changes to this book's
                                                // records list leave the catalogue's list untouched.
                                                records = ArrayList<Record>().apply {
                                                    addAll(item.records)
                                                }
                                                // Recomputes recordPosition as the index of the
                                                // stored record id in the new list: a match on the
                                                // third record gives 2. With no match, the stored
                                                // value stays.
                                                this.records.forEachIndexed { i, record ->
                                                    if (this.record == record.id) {
                                                        this.recordPosition = i
                                                    }
                                                }
                                            }
                                            // For each catalogue entry, only the first history row
                                            // with the same id is updated.
                                            break
                                        }
                                    }
                                }
                            }
                            adapter.items.clear()
                            // The comparator puts the most recently read book first.
                            adapter.items.addAll(books.sortedWith(
                                    BookByLastReadComparator<Book>()))
                            showContent(!adapter.items.isEmpty())
                            adapter.notifyDataSetChanged()
                        })
            }
            // A book qualifies if any one of its record files exists on the device.
            requireArguments().getBoolean("download") -> {
                adapter.items.clear()
                mainActivity.categories.forEach { category ->
                    category.books.forEach { item ->
                        if (item.records.any {
                                    File(
                                            activity?.getExternalFilesDir(null),
                                            it.filename
                                    ).exists()
                                }) {
                            adapter.items.add(item)
                        }
                    }
                }
                showContent(!adapter.items.isEmpty())
                adapter.notifyDataSetChanged()
            }
            requireArguments().getBoolean("favourites") -> {
                adapter.items.clear()
                mainActivity.categories.forEach { category ->
                    category.books.forEach { item ->
                        if (item.favourite) {
                            adapter.items.add(item)
                        }
                    }
                }
                showContent(!adapter.items.isEmpty())
                adapter.notifyDataSetChanged()
            }
            else -> {
                adapter.items.clear()
                adapter.items.addAll(
                        requireArguments().getSerializable("books") as ArrayList<Book>)
                showContent(!adapter.items.isEmpty())
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Only for the history list: empties the adapter and hides the recycler view. Other lists are
     * left as they are.
     */
    override fun onContentShown() {
        if (requireArguments().getBoolean("history")) {
            adapter.items.clear()
            showContent(!adapter.items.isEmpty())
            adapter.notifyDataSetChanged()
            requireView().findViewById<ViewGroup>(R.id.recycler_view)
                    .visibility = View.INVISIBLE
        }
    }

    override fun onContentHidden() {
        // Saves the current query into the fragment arguments, which are kept when the fragment is
        // recreated. The results are then rebuilt from every category using Book.matches.
        requireArguments().putString("query", query)
        adapter.items.clear()
        mainActivity.categories.forEach { category ->
            category.books.forEach { item ->
                if (item.matches(query)) {
                    adapter.items.add(item)
                }
            }
        }
        showContent(!adapter.items.isEmpty())
        adapter.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
