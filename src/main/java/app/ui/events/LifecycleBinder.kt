package app.ui.events

import android.view.View
import com.trello.rxlifecycle2.LifecycleTransformer
import com.trello.rxlifecycle2.android.RxLifecycleAndroid
import core.util.lifecycle.FragmentLifecycleProvider

/**
 * Binds a stream to a lifecycle: it completes at the lifecycle event that ends the phase in which
 * it was subscribed (for example at pause when subscribed after resume), or when a view is
 * detached.
 */
object LifecycleBinder {

    @JvmStatic
    fun <T> bind(source: LifecycleSource): LifecycleTransformer<T> = RxLifecycleAndroid.bindActivity(source.lifecycle())

    @JvmStatic
    fun <T> bind(fragment: FragmentLifecycleProvider): LifecycleTransformer<T> = RxLifecycleAndroid.bindFragment(fragment.lifecycle())

    @JvmStatic
    fun <T> bind(view: View): LifecycleTransformer<T> = RxLifecycleAndroid.bindView(view)
}
