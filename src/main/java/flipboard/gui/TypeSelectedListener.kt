/*
 * Stores the spinner's selected adapter item on the report view as its selected type, casting it
 * to ReportIssueView.Types.
 */
package flipboard.gui

import android.view.View
import android.widget.AdapterView

class TypeSelectedListener internal constructor(private val issueView: ReportIssueView, private val typesAdapter: OptionsAdapter) : AdapterItemSelectedListener() {

	override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
		issueView.selectedType = typesAdapter.getItem(position) as ReportIssueView.Types
	}
}
