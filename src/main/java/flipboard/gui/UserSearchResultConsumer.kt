package flipboard.gui

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ArrayAdapter
import flipboard.app.R
import flipboard.service.JiraClient
import io.reactivex.functions.Consumer

internal class UserSearchResultConsumer(private val view: ReportIssueView) : Consumer<List<JiraClient.User>> {
    override fun accept(result: List<JiraClient.User>) {
        // No match: show the vote-down icon, turn the text red and drop any earlier suggestions.
        if (result.isEmpty()) {
            ReportIssueView.reporterImageOf(view).setImageResource(R.drawable.actionsheet_votedown)
            ReportIssueView.reporterImageOf(view).visibility = View.VISIBLE
            ReportIssueView.reporterLoadingOf(view).visibility = View.GONE
            ReportIssueView.reporterOf(view).setTextColor(ContextCompat.getColor(view.context, R.color.red))
            val adapter = ReportIssueView.reporterOf(view).adapter as ArrayAdapter<*>?
            adapter?.clear()
            ReportIssueView.reporterOf(view).dismissDropDown()
        } else if (result.size == 1 && result.get(0).emailAddress ==
                ReportIssueView.reporterOf(view).text.toString()) {
            // Exactly one hit whose email equals the typed text counts as confirmed, so no
            // dropdown is shown.
            ReportIssueView.reporterImageOf(view).setImageResource(R.drawable.vip_account)
            ReportIssueView.reporterImageOf(view).visibility = View.VISIBLE
            ReportIssueView.reporterLoadingOf(view).visibility = View.GONE
            ReportIssueView.reporterOf(view).dismissDropDown()
        } else {
            // Otherwise each result's email address becomes a suggestion, and a new adapter
            // replaces the old one.
            ReportIssueView.reporterOf(view).dismissDropDown()
            val list = result.map(JiraClient.User::emailAddress)
            // A mutable copy, so the no-match branch can later call clear() on this adapter.
            val adapter = ArrayAdapter(view.context, android.R.layout.simple_spinner_dropdown_item, ArrayList(list))
            adapter.notifyDataSetChanged()
            ReportIssueView.reporterOf(view).setAdapter(adapter)
            ReportIssueView.reporterOf(view).showDropDown()
        }
    }

}
