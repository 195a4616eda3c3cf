/*
 * Wires three buttons on bind: each records the reply through remember and then hides the whole
 * view; only "yes" also opens the configured rating URL, when one is set.
 */
package flipboard.gui.section.item

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import flipboard.app.R
import flipboard.model.FeedItem
import flipboard.service.ConfigStore
import flipboard.service.FlipboardManager
import flipboard.service.Section

/**
 * Asks the user to rate the app: "rate" opens the store page, "later" and "no" are remembered so
 * the question is asked again later or not at all.
 */
class RateMeItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : BaseItemView(context, attrs) {
    override fun onBind(section: Section?, item: FeedItem) {
        findViewById<View>(R.id.item_rate_me_yes).setOnClickListener {
            remember("yes")
            // With no rating URL in the config, "yes" is still recorded and the view still hides.
            ConfigStore.config.appRatingURL?.let { url ->
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
            visibility = GONE
        }
        findViewById<View>(R.id.item_rate_me_later).setOnClickListener {
            remember("later")
            visibility = GONE
        }
        findViewById<View>(R.id.item_rate_me_no).setOnClickListener {
            remember("no")
            visibility = GONE
        }
    }

    private fun remember(state: String) {
        // The reply and the time it was given go to shared preferences with apply, which writes in
        // the background; the same reply is also passed to the user object.
        FlipboardManager.instance.sharedPreferences.edit()
            .putString("rate_state", state)
            .putLong("rate_time", System.currentTimeMillis())
            .apply()
        FlipboardManager.instance.user.setRateMeReply(state)
    }
}
