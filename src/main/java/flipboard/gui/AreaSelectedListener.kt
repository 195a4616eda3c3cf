/*
 * Stores the area picked in the report-issue spinner on the view by casting the adapter item at
 * that position to ReportIssueView.Area.
 */
package flipboard.gui

import android.view.View
import android.widget.AdapterView

class AreaSelectedListener internal constructor(private val issueView: ReportIssueView, private val areaAdapter: OptionsAdapter) : AdapterItemSelectedListener() {

	override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
		issueView.selectedArea = areaAdapter.getItem(position) as ReportIssueView.Area
	}
}
