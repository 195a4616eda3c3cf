package flipboard.toolbox.subscribers

import android.view.View
import com.trello.rxlifecycle2.LifecycleTransformer
import com.trello.rxlifecycle2.android.RxLifecycleAndroid

/** Binds a stream to a view: it completes when the view is detached from its window. */
object BindTransformer {
    @JvmStatic
    fun <T> forView(view: View): LifecycleTransformer<T> = RxLifecycleAndroid.bindView(view)
}
