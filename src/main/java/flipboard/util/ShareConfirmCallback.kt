/*
 * Receives the user's share decision: only true shares the stored item via SocialActions.shareItem
 * with the held activity, view, section, source name and title; false does nothing.
 */
package flipboard.util

import android.view.View
import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.service.Section

internal class ShareConfirmCallback(
	private val activity: FlipboardActivity,
	private val view: View,
	private val section: Section,
	private val item: FeedItem,
	private val sourceName: String,
	private val title: String
) : (Boolean) -> Unit {

	override fun invoke(shouldShare: Boolean) {
		if (shouldShare) {
			SocialActions.shareItem(
				activity, view, section, item, sourceName, title
			)
		}
	}

}
