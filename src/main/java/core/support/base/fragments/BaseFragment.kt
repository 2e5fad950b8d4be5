/*
 * Base for fragments with a fixed layout and RxJava subscriptions: a subclass supplies layoutId,
 * onCreateView inflates it, and onDestroy ends what was added to compositeDisposable.
 */
package core.support.base.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import io.reactivex.disposables.CompositeDisposable

/**
 * Inflates layoutId as the fragment's view. Subscriptions added to compositeDisposable end with
 * the fragment.
 */
abstract class BaseFragment : Fragment() {

    abstract val layoutId: Int

    val compositeDisposable = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // False leaves attaching to the fragment manager, which adds the returned view to
        // container itself.
        return inflater.inflate(layoutId, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear, unlike dispose, leaves the container usable for later additions.
        compositeDisposable.clear()
    }
}
