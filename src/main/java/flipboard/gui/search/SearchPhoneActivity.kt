/*
 * Shows a full-screen SearchView on phones. The static start puts an optional search term into the
 * intent and launches the activity. When the caller is an activity, start also cancels the
 * transition animation with overridePendingTransition(0, 0). onCreate reads the term back and sets
 * the SearchView's content view as the screen.
 */
package flipboard.gui.search

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import flipboard.activities.FlipboardActivity

/**
 * A simple search activity for android phone device.
 *
 *
 * Provide function to search items with keywords.
 */
class SearchPhoneActivity : FlipboardActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        autoRotate = false
        // Null when start was given no term; SearchView receives it unchanged.
        val term = intent.getStringExtra("search_term")
        val searchView = SearchView(this, term, false, null)
        setContentView(searchView.contentView)
    }

    override fun getScreenName(): String {
        return "search"
    }

    companion object {
        @JvmStatic
        fun start(context: Context, searchText: String?) {
            val intent = Intent(context, SearchPhoneActivity::class.java)
            intent.putExtra("search_term", searchText)
            context.startActivity(intent)
            if (context is Activity) {
                context.overridePendingTransition(0, 0)
            }
        }
    }
}
