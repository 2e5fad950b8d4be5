package io.valvaro.audiobooks

import android.app.ProgressDialog
import android.os.Bundle
import android.view.View
import com.google.android.gms.ads.s.a_2
import com.google.android.gms.ads.s.b_2
import com.google.android.gms.ads.s.c_2
import com.google.android.gms.ads.s.d_2
import io.valvaro.audiobaza3.R
import io.valvaro.audiobooks.adapters.CategoryAdapter
import io.valvaro.audiobooks.adapters.ItemClickListener
import io.valvaro.audiobooks.models.Category
import io.valvaro.audiobooks.utils.AdCounter
import kotlinx.android.synthetic.main.fragment_list.*

class CategoryListFragment : BaseListFragment() {

    companion object Factory {

        /**
         * Only "title" and "categories" are set. The other flags read as false.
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
            // Taps before a reward flow are counted. Taps one and two raise count 0→1→2 and open
            // the list directly. Tap three meets count >= 2 and goes through rewardedAd, which
            // resets the count to 0.
            if (AdCounter.count >= 2) {
                // On this branch the book list opens only from inside the c_2 callback's a(), not
                // right away.
                if (rewardedAd.a()) {
                    AdCounter.count = 0
                    rewardedAd.a(activity!!, object : c_2() {
                        override fun a() {
                            super.a()
                            instance as Category
                            mainActivity.showListFragment(
                                BookListFragment.newInstance(
                                    instance.name, false, false, false, false, instance.books
                                )
                            )
                        }

                        override fun a(reward: a_2) {

                        }
                    })
                } else {
                    // The tapped item is kept so rewardCallback can open it later. The dialog
                    // stays up until that callback runs.
                    bookIn = instance
                    showLoadingDialog()
                    AdCounter.count = 0
                    rewardedAd.a(com.google.android.gms.ads.d_2.a_2().a(), rewardCallback)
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

    // This is only assigned on the branch that then waits for rewardCallback, which casts it back
    // to Category. Reading it before any assignment throws.
    lateinit var bookIn: Any // элемент, по которому нажали

    private lateinit var rewardedAd: b_2

    private var progressDialog: ProgressDialog? = null

    override val layoutId = R.layout.fragment_list

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recycler_view.adapter = adapter
        // Must be assigned before loadData fills the list, because item clicks call rewardedAd.
        rewardedAd = b_2(context, getString(R.string.Banner_Id_1))
        rewardedAd.a(com.google.android.gms.ads.d_2.a_2().a(), null)
        loadData()
    }

    override fun loadData() {
        // Highlights the saved category. Nothing is highlighted when "" comes back because none
        // was saved.
        adapter.selectedId = preferences.getString("category")
        adapter.items.clear()
        adapter.items.addAll(mainActivity.categories)
        showContent(adapter.items.isNotEmpty())
        adapter.notifyDataSetChanged()
    }

    private val rewardCallback = object : d_2() {

        override fun a(errorCode: Int) {

        }

        override fun a() {
            // The dialog is dismissed before rewardedAd.a(activity…) runs.
            hideLoadingDialog()
            rewardedAd.a(activity!!, object : c_2() {
                override fun a() {
                    super.a()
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

    private fun showLoadingDialog() {
        progressDialog = ProgressDialog(context)
        progressDialog!!.setTitle("Загрузка")
        progressDialog!!.setMessage("Пожалуйста, подождите")
        progressDialog!!.show()
    }

    fun hideLoadingDialog() {
        // Does nothing if no dialog was ever shown.
        progressDialog?.dismiss()
    }
}
