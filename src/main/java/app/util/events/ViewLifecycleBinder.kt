package app.util.events

import android.view.View
import app.ui.events.LifecycleBinder
import com.trello.rxlifecycle2.LifecycleTransformer

/** Binds a stream to a view: it completes when the view is detached from its window. */
object ViewLifecycleBinder {
    @JvmStatic
    fun <T> bind(view: View): LifecycleTransformer<T> = LifecycleBinder.bind(view)
}
