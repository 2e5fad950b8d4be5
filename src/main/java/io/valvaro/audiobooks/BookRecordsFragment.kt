/*
 * Shows one book's records in a list, plays a record when tapped, and lets the user delete or
 * download record files kept in the app's external files directory. A download first looks up a
 * direct link with an authorized HTTP call on an IO thread and stores the JSON "href" in
 * downloadUrl. It then checks the storage permission and requires a rewarded ad, or a failed ad
 * load, before giving the link to DownloadManager. downloadUrl and pendingRecordId are shared by
 * the lookup, the permission result and the ad callbacks, so both must be set before
 * showRewardedAd runs. After each change, refreshRecords scans the files again, and a background
 * thread polls DownloadManager to drive a progress dialog.
 */
package io.valvaro.audiobooks

import android.Manifest
import android.annotation.SuppressLint
import android.app.DownloadManager
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.database.CursorIndexOutOfBoundsException
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.valvaro.audiobaza3.R
import io.valvaro.audiobooks.adapters.RecordAdapter
import io.valvaro.audiobooks.adapters.RecordListener
import io.valvaro.audiobooks.exoplayer.ExoPlayerActivity
import io.valvaro.audiobooks.models.Book
import io.valvaro.audiobooks.models.Record
import io.valvaro.audiobooks.util.DirectoryInitializer
import io.valvaro.audiobooks.util.RequestCanceller
import okhttp3.Request
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.net.URLEncoder
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import timber.log.Timber

class BookRecordsFragment : BaseListFragment() {

    override val layoutId = R.layout.fragment_list


    /**
     * Set by newInstance and again in onViewCreated; getDownloadLinkObservable and refreshRecords
     * read it, so it must be set before either runs.
     */
    lateinit var book: Book

    /**
     * Used only by refreshRecords; onViewCreated lists every record whatever its value.
     */
    var filterLocalOnly = false

    /**
     * A new dialog is made by each downloadRecord call; its polling thread changes it only through
     * runOnUiThread.
     */
    lateinit var progressDialog: ProgressDialog

    /**
     * Holds the download-link lookup and is cleared in onDestroyView.
     */
    val disposables = CompositeDisposable()

    /**
     * The listener sends taps, delete requests and download requests back into this fragment.
     */
    private val adapter = RecordAdapter(object : RecordListener {

        override fun onRecordClicked(recordId: String, position: Int) {
            // Inside ContentOverviewActivity a tap does nothing.
            if (activity is ContentOverviewActivity) {
                return
            }
            // The tapped position is saved with the book in preferences before playback starts, so
            // the player begins at that record.
            val book = arguments!!.getSerializable("book") as Book
            book.recordPosition = position
            preferences.saveBook(book)
            // Folders whose lowercase name contains "видео" open ExoPlayerActivity; other books go
            // to the player fragment's binder, and nothing plays while that binder is null.
            if (book.folder.toLowerCase().contains("видео")) {
                val intent = ExoPlayerActivity.createIntent(activity, book)
                startActivity(intent)
            } else {
                mainActivity.playerFragment.binder?.playBook(book, null)
            }
        }

        override fun onDeleteRequested(recordId: String) {
            // delete returns false when the file is missing or cannot be removed; both branches
            // refresh the list.
            if (File(activity?.getExternalFilesDir(null), recordId).delete()) {
                Toast.makeText(context, "Удалено", Toast.LENGTH_LONG).show()
                refreshRecords()
            } else {
                Toast.makeText(context, "Ошибка удаления", Toast.LENGTH_LONG).show()
                refreshRecords()
            }
        }

        override fun onDownloadRequested(recordId: String) {
            // Clearing disposes any lookup still running, so at most one lookup is active at a
            // time.
            disposables.clear()
            // A link left from an earlier download must not stand for this record.
            downloadUrl = null
            disposables.add(
                getDownloadLinkObservable(recordId)
                    .doFinally(Action {
                        if (downloadUrl != null) {
                            pendingRecordId = recordId
                            if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED
                            ) {
                                // The 54654 request code sends the answer to
                                // onRequestPermissionsResult, which then calls showRewardedAd.
                                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 54654)
                            } else {
                                showRewardedAd()
                            }
                        } else {
                            refreshRecords()
                        }
                    })
                    .subscribe(
                        Consumer<String> {
                            // Success only stores the link; the permission and ad steps follow in
                            // doFinally.
                            downloadUrl = it
                        },
                        Consumer<Throwable> {
                            Toast.makeText(
                                context,
                                "Аудиофайл не найден",
                                Toast.LENGTH_LONG
                            )
                                .show()
                            refreshRecords()
                        }
                    )
            )
        }
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The first ad is loaded without a callback, so it may be ready by the first download;
        // requests made with code 54655 have no branch in onRequestPermissionsResult.
        rewardedAd = RewardedAd(context, resources.getString(R.string.Banner_Id_3))
        if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 54655)
        }
        rewardedAd.loadAd(
            AdRequest.Builder()
                .build(), null
        )
        // Keeps this instance, with its book, ad and disposables, across configuration changes.
        retainInstance = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the arguments are missing or hold no Book, the field set by newInstance is used
        // instead.
        val book = try {
            arguments!!.getSerializable("book") as Book
        } catch (e: Exception) {
            this.book
        }
        // A fragment restored from its state has only the arguments' book.
        this.book = book
        // Restores the last played record by matching its stored id; if no record matches, the
        // position stays unchanged.
        if (preferences.getLastRecordId(book) != null) {
            book.records.find { it.id == preferences.getLastRecordId(book) }?.let {
                book.recordPosition = book.records.indexOf(it)
            }
        }
        // Non-video books start playing as soon as the view exists, except inside
        // ContentOverviewActivity.
        if (!book.folder.toLowerCase().contains("видео") && activity !is ContentOverviewActivity) {
            mainActivity.playerFragment.binder?.playBook(book, null)
        }
        for (record in book.records) {
            if (File(activity?.getExternalFilesDir(null), record.filename).exists()) {
                record.local = true
            }
        }
        // Video books put the adapter in offline mode.
        adapter.offline = book.folder.toLowerCase().contains("видео")
        // The highlighted record comes from the "record" preference; onItemSelected changes it
        // later.
        adapter.selectedId = preferences.getString("record")
        adapter.items.clear()
        adapter.items.addAll(book.records)
        showContent(adapter.items.isNotEmpty())

        requireView().findViewById<RecyclerView>(R.id.recycler_view)
            .setBackgroundColor(ContextCompat.getColor(context!!, R.color.colorPrimaryDark))

        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
    }

    /**
     * Id of the record whose link is in downloadUrl; the ad callbacks read it with !!, so it is
     * set before the permission check.
     */
    var pendingRecordId: String? = null

    /**
     * Only the latest loading dialog is kept for dismissLoadingDialog.
     */
    private var loadingDialog: ProgressDialog? = null

    /**
     * A fresh instance is created after each show and before each callback load, since a shown ad
     * is not shown again.
     */
    private lateinit var rewardedAd: RewardedAd

    @SuppressLint("BinaryOperationInTimber")
    private fun getDownloadLinkObservable(filename: String): Single<String> {
        val audio = book.getAudio(filename)
        Timber.d("Searching in yandex disk audio: %s", audio)
        return Single.fromCallable(Callable<String> {
            try {
                val request = Request.Builder()
                    .addHeader("Authorization", "OAuth " + preferences.getString("token"))
                    .url(
                        MainApplication.diskDownloadApi + URLEncoder.encode(
                            audio,
                            "UTF-8"
                        )
                    )
                    .tag("AUDIO")
                    .build()
                val response = getHttpClient()
                    .newCall(request)
                    .execute()
                Timber.d("Download current audio link: " + book.current.link)
                JSONObject(response.body()!!.string()).getString("href")
            } catch (e: Exception) {
                Log.d("TAG",e.toString())
                Timber.e(e)
                // The list and the toast are touched on the main thread only.
                activity?.runOnUiThread {
                    refreshRecords()
                    if (e is JSONException) {
                        Toast.makeText(context, "Аудиофайл не найден", Toast.LENGTH_LONG)
                            .show()
                    }
                }
                null
            }
        })
            .delay(1L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    /**
     * Reset to null at each download request and filled only by a successful lookup.
     */
    var downloadUrl: String? = null

    /**
     * Shown while showRewardedAd waits for an ad; either load callback dismisses it.
     */
    private fun showLoadingDialog() {
        val pass = ProgressDialog(context)
        pass.setTitle("Загрузка")
        pass.setMessage("Пожалуйста, подождите")
        pass.show()
        loadingDialog = pass
    }

    /**
     * Only loads started by showRewardedAd use this callback; the load in onCreate has none.
     */
    private val rewardedCallback = object : RewardedAdLoadCallback() {

        // The loaded callback dismisses the loading dialog and calls showRewardedAd again.
        override fun onRewardedAdLoaded() {
            dismissLoadingDialog()
            // The new ad is now loaded, so this second call takes the show branch.
            showRewardedAd()
        }

        // Without an ad the download goes ahead as after a reward.
        override fun onRewardedAdFailedToLoad(errorCode: Int) {
            dismissLoadingDialog()
            DirectoryInitializer.launch(context)
            downloadRecord(downloadUrl!!, pendingRecordId!!)
            refreshRecords()
        }
    }

    private fun getHttpClient() = MainApplication.Companion.client

    fun dismissLoadingDialog() {
        loadingDialog?.dismiss()
    }

    /**
     * In filter mode a new list holds only records whose file exists, e.g. three records with one
     * file present show one row. Otherwise found files set local to true, the flag is never
     * cleared, and book.records itself becomes the adapter list.
     */
    fun refreshRecords() {
        if (filterLocalOnly) {
            val records = mutableListOf<Record>()
            for (record in book.records) {
                if (File(activity?.getExternalFilesDir(null), record.filename).exists()) {
                    records.add(record)
                }
            }
            adapter.items = ArrayList(records)
        } else {
            for (record in book.records) {
                if (File(activity?.getExternalFilesDir(null), record.filename).exists()) {
                    record.local = true
                }
            }
            adapter.items = book.records
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * A loaded ad is shown, and a reward starts the download. An unloaded ad shows the loading
     * dialog and loads with rewardedCallback, which then calls this method again or downloads
     * without an ad.
     */
    fun showRewardedAd() {
        if (rewardedAd.isLoaded()) {
            rewardedAd.show(activity!!, object : RewardedAdCallback() {

                // onRewardedAdClosed uses this flag to show the reminder toast only when no reward
                // was earned.
                private var rewarded = false

                override fun onUserEarnedReward(reward: RewardItem) {
                    super.onUserEarnedReward(reward)
                    DirectoryInitializer.launch(context)
                    rewarded = true
                    downloadRecord(downloadUrl!!, pendingRecordId!!)
                    refreshRecords()

                }

                override fun onRewardedAdClosed() {
                    super.onRewardedAdClosed()
                    if (!rewarded) {
                        Toast.makeText(context, "Посмотрите рекламу, что бы скачать", Toast.LENGTH_LONG)
                            .show()
                    }
                    refreshRecords()
                }
            })
            // The replacement is not loaded here, so the next call goes through the loading
            // branch.
            rewardedAd = RewardedAd(context, resources.getString(R.string.Banner_Id_3))
        } else {
            showLoadingDialog()
            rewardedAd = RewardedAd(context, resources.getString(R.string.Banner_Id_3))
            rewardedAd.loadAd(AdRequest.Builder()
                .build(), rewardedCallback)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            54654 -> {
                // An empty grantResults, as for an interrupted request, counts as a denial.
                if ((grantResults.isNotEmpty()) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    try {
                        showRewardedAd()
                    } catch (e: IllegalStateException) {
                        // просто пропускаем
                    }
                } else {
                    refreshRecords()
                    Toast.makeText(context, "Отказано в доступе", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Moves the highlight to the given key and redraws every row.
     */
    override fun onItemSelected(key: String) {
        adapter.selectedId = key
        adapter.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
        // Cancels HTTP calls still tagged "AUDIO" so a lookup does not outlive the view;
        // DownloadManager jobs keep running.
        RequestCanceller.cancelByTag(getHttpClient(), "AUDIO")
    }

    fun downloadRecord(downloadPath: String, name: String) {
        // The file is saved under name in the external files directory, the same place
        // refreshRecords and onDeleteRequested look.
        val output = File(activity!!.getExternalFilesDir(null), name)
        val downloadRequest = DownloadManager.Request(Uri.parse(downloadPath))
        downloadRequest.setAllowedNetworkTypes(
            DownloadManager.Request.NETWORK_WIFI or
                    DownloadManager.Request.NETWORK_MOBILE
        )
        downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
        downloadRequest.setTitle(name)
        downloadRequest.setVisibleInDownloadsUi(true)
        downloadRequest.setDestinationUri(Uri.fromFile(output))
        val downloadManager =
            activity?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // enqueue returns the id used by the cancel button and the polling thread.
        val downloadId = downloadManager.enqueue(downloadRequest)
        progressDialog = ProgressDialog(context)
        progressDialog.setTitle(name)
        progressDialog.setMessage("Пожалуйста, не закрывайте это окно до конца загрузки")
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        progressDialog.isIndeterminate = true
        // The dialog cannot be dismissed from outside, so only the cancel button or a finished
        // download closes it.
        progressDialog.setCancelable(false)
        // Shared by the cancel button and the polling thread; setting it to false ends the loop.
        var isDownloading = true
        progressDialog.setButton(ProgressDialog.BUTTON_NEUTRAL, "Отменить",
            DialogInterface.OnClickListener { dialog, which ->
                isDownloading = false
                downloadManager.remove(downloadId)
                refreshRecords()
                dialog.dismiss()
            })
        val runnable = Runnable {
            while (isDownloading) {
                val query = DownloadManager.Query()
                query.setFilterById(downloadId)
                val cursor = downloadManager.query(query)
                // After remove the query finds no row, so getInt throws
                // CursorIndexOutOfBoundsException, which is caught, and the loop checks
                // isDownloading again.
                cursor.moveToFirst()
                try {
                    val downloadedBytes =
                        cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                    val totalSize =
                        cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                    // A successful status ends the loop after this pass.
                    if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                        isDownloading = false
                    }
                    val progress = (downloadedBytes / totalSize)
                    activity?.runOnUiThread(Runnable {
                        // The dialog stays indeterminate until both counts are positive; 512 of
                        // 2048 bytes sets max 2048 and progress 512, and it closes when the two
                        // are equal.
                        if ((downloadedBytes > 0) &&
                            (totalSize > 0)
                        ) {
                            progressDialog.isIndeterminate = false
                            progressDialog.max = totalSize
                            progressDialog.progress = downloadedBytes
                            if (downloadedBytes == totalSize) {
                                progressDialog.dismiss()
                            }
                        }
                    })
                } catch (e: CursorIndexOutOfBoundsException) {
                } finally {
                    cursor.close()
                }
            }
        }
        // The polling thread starts before the dialog is shown.
        Thread(runnable).start()
        progressDialog.show()
    }

    companion object {

        /**
         * The book goes into the arguments, so onViewCreated can read it after a restore, and also
         * into the field; the filter flag is kept only in the field.
         */
        fun newInstance(book: Book, filter: Boolean): BookRecordsFragment {
            return BookRecordsFragment().apply {
                arguments = Bundle().apply {
                    putString("title", book.name)
                    putSerializable("book", book)
                }
                this.book = book
                this.filterLocalOnly = filter
            }
        }
    }
}
