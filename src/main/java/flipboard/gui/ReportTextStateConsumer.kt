/*
 * For each emitted CharSequence, shows the reporter loading indicator, hides the reporter image
 * and resets the text colour to black; the value itself is ignored.
 */
package flipboard.gui

import android.support.v4.content.ContextCompat
import android.view.View
import flipboard.app.R
import io.reactivex.functions.Consumer

internal class ReportTextStateConsumer(private val issueView: ReportIssueView) : Consumer<CharSequence> {

	override fun accept(charSequence: CharSequence) {
		issueView.reporterLoading.visibility = View.VISIBLE
		issueView.reporterImage.visibility = View.GONE
		issueView.reporter.setTextColor(ContextCompat.getColor(issueView.context, R.color.black))
	}

}
