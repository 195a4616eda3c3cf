package flipboard.gui.search

import android.view.View

/**
 * The back button leaves search.
 */
internal class BackClickListener(private val view: SearchView) : View.OnClickListener {
    override fun onClick(v: View) {
        view.activity.onBackPressed()
    }
}
