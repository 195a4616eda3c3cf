/*
 * Reads the title and link that createIntent stored as extras and offers them as plain text
 * through the system chooser. It then logs one share event with the section, item and nav source,
 * and finishes inside onCreate in every case.
 */
package flipboard.social

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import flipboard.app.R
import flipboard.model.FeedItem
import flipboard.model.PostItem
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/**
 * Shares an item with another app: opens the system's share sheet with the item's title and link,
 * then goes away.
 */
class IntentShareActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = intent.getStringExtra(EXTRA_TITLE)
        val url = intent.getStringExtra(EXTRA_URL)
        // Without a link nothing is shared or logged, and the activity only finishes.
        if (url != null) {
            // With title "Rain" and link "u" the text is "Rain\nu"; a null title leaves the link
            // alone.
            val share = Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, title)
                    .putExtra(Intent.EXTRA_TEXT, if (title != null) "$title\n$url" else url)
            startActivity(Intent.createChooser(share, getString(R.string.share_button)))
            // Logged once the chooser starts, before the user picks an app, so it counts opened
            // share sheets, not completed shares.
            UsageEvent.create(UsageEvent.EventAction.share, UsageEvent.EventCategory.item).apply {
                set(UsageEvent.CommonEventData.section_id, intent.getStringExtra(EXTRA_SECTION_ID))
                set(UsageEvent.CommonEventData.item_id, intent.getStringExtra(EXTRA_ITEM_ID))
                set(UsageEvent.CommonEventData.nav_from, intent.getStringExtra(EXTRA_NAV_FROM))
                submit()
            }
        }
        finish()
    }

    companion object {
        /**
         * These keys are written by createIntent and read in onCreate, so both sides must use the
         * same ones.
         */
        private const val EXTRA_TITLE = "extra_title"
        private const val EXTRA_URL = "extra_url"
        private const val EXTRA_SECTION_ID = "extra_section_id"
        private const val EXTRA_ITEM_ID = "extra_item_id"
        private const val EXTRA_NAV_FROM = "extra_nav_from"

        @JvmStatic
        fun createIntent(context: Context, section: Section, item: PostItem<FeedItem>, navFrom: String): Intent =
                Intent(context, IntentShareActivity::class.java)
                        .putExtra(EXTRA_TITLE, item.displayTitle())
                        .putExtra(EXTRA_URL, item.sourceUrl)
                        .putExtra(EXTRA_SECTION_ID, section.remoteId)
                        .putExtra(EXTRA_ITEM_ID, item.id)
                        .putExtra(EXTRA_NAV_FROM, navFrom)
    }
}
