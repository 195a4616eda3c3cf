/*
 * Handles a share target picked from the bottom sheet: records the choice, then shares the item to
 * that target or reports a missing url. It always notifies nextListener afterwards, logs an ad
 * share metric when one is present and dismisses the sheet.
 */
package flipboard.util

import android.content.Intent
import android.text.TextUtils
import com.flipboard.bottomsheet.commons.IntentPickerSheetView
import flipboard.activities.FlipboardActivity
import flipboard.app.R
import flipboard.gui.FLToast
import flipboard.model.FeedItem
import flipboard.service.AdMetricsTracker
import flipboard.service.Section
import flipboard.sharepackages.SharePackageHelper
import net.hockeyapp.android.ExceptionHandler

internal class ShareIntentListener(
	internal val item: FeedItem, private val intent: Intent,
	internal val activity: FlipboardActivity, private val section: Section?,
	internal val sourceName: String,
	private val nextListener: IntentPickerSheetView.OnIntentPickedListener?
) : IntentPickerSheetView.OnIntentPickedListener {

	override fun onIntentPicked(info: IntentPickerSheetView.ActivityInfo) {
		SocialActions.recordUsageOf(info)
		if (!TextUtils.isEmpty(item.sourceURL)) {
			val i = info.getConcreteIntent(intent)
			val s = SharePackageHelper.share(activity, section, item, i, sourceName)
			val params = activity.createProgressParams()
			// The share shows a blocking, immediate progress indicator; errors go to
			// ShareErrorSubscriber with this listener.
			params.setBlocking(true)
			params.setDelayed(false)
			s.compose(params.createTransformer()).subscribe(ShareErrorSubscriber(this))
		} else {
			FLToast.showError(activity, activity.getString(R.string.share_error_title))
			// Records a non-crash exception with OpenedFromShareText context after the error
			// toast.
			ExceptionHandler.saveException(
				RuntimeException("Url is null when trying to share - Not a crash"),
				Thread.currentThread(), OpenedFromShareText(this)
			)
		}
		nextListener?.onIntentPicked(info)
		val flintAd = item.flintAd
		val metricValues = item.metricValues
		// The ad metric is logged only when flintAd, metricValues and its share value are all
		// non-null.
		if (flintAd != null && metricValues != null
			&& metricValues.share != null
		) {
			AdMetricsTracker.logMetricForAd(metricValues.share, flintAd, true, false)
		}
		activity.bottomSheet.dismissSheet()
	}
}
