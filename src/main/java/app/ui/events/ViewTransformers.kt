package app.ui.events

import android.view.View
import com.trello.rxlifecycle2.LifecycleTransformer

/** Transformers that bind a stream to a view until it is detached. */
object ViewTransformers {
    @JvmStatic
    fun <T> bindToView(view: View): LifecycleTransformer<T> = LifecycleBinder.bind(view)
}
