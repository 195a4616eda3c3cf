/*
 * Stores the spinner's selected adapter item on the report view as its Repro selection, casting it
 * to ReportIssueView.Repro.
 */
package flipboard.gui

import android.view.View
import android.widget.AdapterView

class ReproSelectedListener internal constructor(private val issueView: ReportIssueView, private val reproAdapter: OptionsAdapter) : AdapterItemSelectedListener() {

	override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
		issueView.selectedRepro = reproAdapter.getItem(position) as ReportIssueView.Repro
	}
}
