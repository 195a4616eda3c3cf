package flipboard.flip

import android.view.View
import android.view.ViewGroup
import app.ui.activation.Activatable
import app.ui.view.Attachable
import app.util.ui.ActivePage

/**
 * Hands page states down a view tree: every view that takes the state is told, and a view that
 * answers true has dealt with its own children, so they are skipped. Other views pass the state on
 * to their children.
 */
object FlipUtil {

    /**
     * Tells the views in [view]'s tree whether their page is the active one.
     */
    @JvmStatic
    fun setActive(view: View?, active: Boolean) {
        if (view == null) {
            return
        }
        val handled = when (view) {
            is ActivePage -> view.setActive(active)
            is Activatable -> view.applyActive(active)
            else -> false
        }
        if (!handled && view is ViewGroup) {
            for (i in 0 until view.childCount) {
                setActive(view.getChildAt(i), active)
            }
        }
    }

    @JvmStatic
    fun applyActiveState(view: View?, active: Boolean) = setActive(view, active)

    /**
     * A page flipped into view is active; one flipped away is not.
     */
    @JvmStatic
    fun applyFlipState(view: View?, flipped: Boolean) = setActive(view, flipped)

    /**
     * Enables or disables a flip page: only the enabled current page is active.
     */
    @JvmStatic
    fun setPageEnabled(page: View?, enabled: Boolean) = setActive(page, enabled)

    /**
     * Tells the views in [view]'s tree whether they are on screen.
     */
    @JvmStatic
    fun setVisible(view: View?, visible: Boolean) {
        if (view == null) {
            return
        }
        val handled = when (view) {
            is app.util.view.VisibilityListener -> view.onVisibilityChanged(visible)
            is app.ui.view.VisibilityListener -> view.onVisibilityChanged(visible)
            else -> false
        }
        if (!handled && view is ViewGroup) {
            for (i in 0 until view.childCount) {
                setVisible(view.getChildAt(i), visible)
            }
        }
    }

    @JvmStatic
    fun setViewVisible(view: View?, visible: Boolean) = setVisible(view, visible)

    /**
     * Tells the views in [view]'s tree whether they are attached to a shown page, so that
     * animations and playback run only then.
     */
    @JvmStatic
    fun setAttached(view: View?, attached: Boolean) {
        if (view == null) {
            return
        }
        val handled = if (view is Attachable) view.setAttached(attached) else false
        if (!handled && view is ViewGroup) {
            for (i in 0 until view.childCount) {
                setAttached(view.getChildAt(i), attached)
            }
        }
    }
}
