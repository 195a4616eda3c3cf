package core.toolbox.rx

import app.ui.events.LifecycleSource
import com.trello.rxlifecycle2.LifecycleTransformer

/** Binds a stream to an activity's lifecycle; see [app.ui.events.LifecycleBinder]. */
object LifecycleBinder {
    @JvmStatic
    fun <T> bind(source: LifecycleSource): LifecycleTransformer<T> = app.ui.events.LifecycleBinder.bind(source)
}
