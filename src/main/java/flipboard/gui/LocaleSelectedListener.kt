/*
 * Stores the locale at the selected spinner position, taken from the view's locale list, as the
 * report's selected locale.
 */
package flipboard.gui

import android.view.View
import android.widget.AdapterView

class LocaleSelectedListener internal constructor(private val issueView: ReportIssueView) : AdapterItemSelectedListener() {

	override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
		issueView.selectedLocale = issueView.locales.get(position)
	}
}
