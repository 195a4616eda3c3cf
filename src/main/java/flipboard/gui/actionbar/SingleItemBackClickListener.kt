package flipboard.gui.actionbar

import android.view.View
import flipboard.util.IntentFactory
import flipboard.util.activity

/**
 * Tap on the "read more" label of a single item opened from outside: opens the app's home and
 * closes the item.
 */
internal class SingleItemBackClickListener(private val toolbar: FLToolbar) : View.OnClickListener {
    override fun onClick(v: View) {
        val activity = toolbar.activity
        IntentFactory.openHomeFeed(activity, "single_item")
        activity.finish()
    }
}
