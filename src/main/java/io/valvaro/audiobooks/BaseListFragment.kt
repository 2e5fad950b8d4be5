/*
 * Base for the list screens. It reads its mode flags, title and optional search query from the
 * fragment arguments, adds a divider to the recycler view, and switches between the list and a
 * message view. Subclasses supply the layout and override loadData, onItemSelected and the content
 * hooks. The host must be a MainActivity. preferences is created in onAttach, so it can be used
 * from onViewCreated onward.
 */
package io.valvaro.audiobooks

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import core.support.base.fragments.BaseFragment
import io.valvaro.audiobaza3.R
import kotlinx.android.synthetic.main.fragment_list.*

abstract class BaseListFragment : BaseFragment() {

    // The cast throws a ClassCastException when the fragment is attached to any other activity
    // type.
    val mainActivity: MainActivity
        get() = activity as MainActivity

    var query: String = ""

    lateinit var preferences: AppPreferences

    // Arguments must be present, because this accessor and every flag check assert them non-null.
    val args: Bundle
        get() = arguments!!

    override fun onAttach(context: Context) {
        super.onAttach(context)
        preferences = AppPreferences(context)
    }

    fun isCategories(): Boolean {
        return arguments!!.getBoolean("categories")
    }

    fun isDownload(): Boolean {
        return arguments!!.getBoolean("download")
    }

    // The list and the message are shown one at a time: true shows the list, and false hides it
    // and shows the no-data text.
    fun showContent(show: Boolean) {
        if (show) {
            message.visibility = View.INVISIBLE
            recycler_view.visibility = View.VISIBLE
        } else {
            recycler_view.visibility = View.INVISIBLE
            message.visibility = View.VISIBLE
            message.text = getString(R.string.no_data)
        }
    }

    fun isFavourites(): Boolean {
        return arguments!!.getBoolean("favourites")
    }

    fun isHistory(): Boolean {
        return arguments!!.getBoolean("history")
    }

    open fun onContentShown() {

    }

    open fun onContentHidden() {

    }

    // It swaps the views the same way as showContent(false) but shows the no-internet text
    // instead.
    open fun showNoInternet() {
        recycler_view.visibility = View.INVISIBLE
        message.visibility = View.VISIBLE
        message.text = getString(R.string.no_internet)
    }

    open fun onItemSelected(id: String) {

    }

    open fun loadData() {

    }

    // A missing query reads as empty. The "search" flag sets the menu state, and the title falls
    // back to an empty string.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        query = try {
            arguments!!.getString("query") ?: ""
        } catch (e: Exception) {
            ""
        }
        mainActivity.updateMenuState(arguments!!.getBoolean("search"))
        mainActivity.setTitle(arguments!!.getString("title") ?: "")
        val divider = DividerItemDecoration(context!!, DividerItemDecoration.VERTICAL)
        divider.setDrawable(context!!.resources.getDrawable(R.drawable.divider))
        recycler_view.addItemDecoration(divider)
        recycler_view.setHasFixedSize(true)
    }
}
