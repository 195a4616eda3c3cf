package flipboard.util

import android.view.View
import flipboard.activities.FlipboardActivity

/** Helpers on views, for Java-style callers. */
object ViewUtil {
    /** The activity that shows [view]. */
    @JvmStatic
    fun getActivity(view: View): FlipboardActivity = view.getActivity()
}
