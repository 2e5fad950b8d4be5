/*
 * Shows the categories held by MainActivity and opens a book list for the tapped one, placing a
 * rewarded ad in front of some taps. AdCounter.count counts taps that opened a list without an ad.
 * Once it has reached 2, the next tap resets it to 0. That tap then either shows an already loaded
 * ad, or stores the item in bookIn, shows a progress dialog and loads an ad through
 * rewardCallback. The book list opens when the ad is closed, or right away if loading fails.
 * loadData highlights the category that was saved last.
 */
package io.valvaro.audiobooks

import android.app.ProgressDialog
import android.os.Bundle
import android.view.View
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import io.valvaro.audiobaza3.R
import io.valvaro.audiobooks.adapters.CategoryAdapter
import io.valvaro.audiobooks.adapters.ItemClickListener
import io.valvaro.audiobooks.models.Category
import io.valvaro.audiobooks.ads.AdCounter
import kotlinx.android.synthetic.main.fragment_list.*

class CategoryListFragment : BaseListFragment() {

    companion object Factory {

        /**
         * Only the title and the categories flag are set, so the other flags read false and the
         * query reads empty.
         */
        fun newInstance(title: String) = CategoryListFragment().apply {
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putBoolean("categories", true)
            arguments = bundle
        }
    }

    private val adapter = CategoryAdapter(object : ItemClickListener {

        override fun onItemClick(instance: Any) {
            // Worked case: with count at 0 or 1 the tap opens the list directly and the count goes
            // up by one. At 2 the ad branch runs and the count goes back to 0.
            if (AdCounter.count >= 2) {
                // On this branch the book list opens only from inside the RewardedAdCallback's
                // onRewardedAdClosed(), or once the ad fails to load, not right away.
                if (rewardedAd.isLoaded()) {
                    AdCounter.count = 0
                    rewardedAd.show(activity!!, object : RewardedAdCallback() {
                        override fun onRewardedAdClosed() {
                            super.onRewardedAdClosed()
                            // The cast throws for any item that is not a Category, and it
                            // smart-casts instance so that name and books can be read below.
                            instance as Category
                            mainActivity.showListFragment(
                                BookListFragment.newInstance(
                                    instance.name, false, false, false, false, instance.books
                                )
                            )
                        }

                        override fun onUserEarnedReward(reward: RewardItem) {

                        }
                    })
                } else {
                    // The item is stored because rewardCallback receives no item and must open the
                    // same category later.
                    bookIn = instance
                    showLoadingDialog()
                    AdCounter.count = 0
                    rewardedAd.loadAd(AdRequest.Builder().build(), rewardCallback)
                }
            } else {
                AdCounter.count++
                instance as Category
                mainActivity.showListFragment(
                    BookListFragment.newInstance(instance.name, false, false, false, false, instance.books)
                )
            }
        }
    })

    lateinit var bookIn: Any // элемент, по которому нажали

    private lateinit var rewardedAd: RewardedAd

    private var progressDialog: ProgressDialog? = null

    override val layoutId = R.layout.fragment_list

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recycler_view.adapter = adapter
        // A new ad object is created for each view and preloaded without a callback, so a later
        // tap that needs an ad finds it loaded if loading has finished.
        rewardedAd = RewardedAd(context, getString(R.string.Banner_Id_1))
        rewardedAd.loadAd(AdRequest.Builder().build(), null)
        loadData()
    }

    override fun loadData() {
        // Marks the category that AppPreferences.saveBook stored; the value is empty when none was
        // saved.
        adapter.selectedId = preferences.getString("category")
        // The items are replaced rather than appended, so repeated calls do not duplicate
        // categories.
        adapter.items.clear()
        adapter.items.addAll(mainActivity.categories)
        showContent(adapter.items.isNotEmpty())
        adapter.notifyDataSetChanged()
    }

    private val rewardCallback: RewardedAdLoadCallback = object : RewardedAdLoadCallback() {

        // Without an ad the tap goes through as one that needs none.
        override fun onRewardedAdFailedToLoad(errorCode: Int) {
            hideLoadingDialog()
            // This calls onItemClick again. The count was already reset to 0, so the direct branch
            // runs, opens the list and raises the count to 1.
            adapter.listener.onItemClick(bookIn)
        }

        override fun onRewardedAdLoaded() {
            // The dialog is dismissed before rewardedAd.show(activity…) runs.
            hideLoadingDialog()
            // Only the close event is handled here, and the category comes from bookIn.
            rewardedAd.show(activity!!, object : RewardedAdCallback() {
                override fun onRewardedAdClosed() {
                    super.onRewardedAdClosed()
                    (bookIn as Category).also {
                        mainActivity.showListFragment(
                            BookListFragment.newInstance(
                                it.name, false, false, false, false, it.books
                            )
                        )
                    }
                }
            })
        }
    }

    // Each call creates a new dialog and replaces progressDialog, so hideLoadingDialog dismisses
    // only the latest one.
    private fun showLoadingDialog() {
        progressDialog = ProgressDialog(context)
        progressDialog!!.setTitle("Загрузка")
        progressDialog!!.setMessage("Пожалуйста, подождите")
        progressDialog!!.show()
    }

    fun hideLoadingDialog() {
        // Nothing happens when no dialog has been created yet.
        progressDialog?.dismiss()
    }
}
