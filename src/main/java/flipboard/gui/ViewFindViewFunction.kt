package flipboard.gui

import android.support.annotation.IdRes
import android.view.View

/**
 * Finder used by the view bindings. It searches the view's own subtree.
 */
internal object ViewFindViewFunction : (View, Int) -> View {
    override operator fun invoke(view: View, @IdRes id: Int): View {
        return view.findViewById(id)
    }
}
