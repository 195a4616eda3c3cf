/*
 * Updates the report form's reporter field from a user search result, choosing one of three
 * states. No match shows the votedown icon, turns the text red and empties the suggestions. A
 * single user whose email equals the typed text shows the vip_account icon. Anything else shows a
 * dropdown of the matched email addresses.
 */
package flipboard.gui

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ArrayAdapter
import flipboard.app.R
import flipboard.service.JiraClient
import io.reactivex.functions.Consumer

internal class UserSearchResultConsumer(private val view: ReportIssueView) : Consumer<List<JiraClient.User>> {
    override fun accept(result: List<JiraClient.User>) {
        if (result.isEmpty()) {
            view.reporterImage.setImageResource(R.drawable.actionsheet_votedown)
            view.reporterImage.visibility = View.VISIBLE
            view.reporterLoading.visibility = View.GONE
            view.reporter.setTextColor(ContextCompat.getColor(view.context, R.color.red))
            // The nullable cast allows a field with no adapter yet, in which case clear is
            // skipped.
            val adapter = view.reporter.adapter as ArrayAdapter<*>?
            adapter?.clear()
            view.reporter.dismissDropDown()
        } else if (result.size == 1 && result.get(0).emailAddress ==
                view.reporter.text.toString()) {
            view.reporterImage.setImageResource(R.drawable.vip_account)
            view.reporterImage.visibility = View.VISIBLE
            view.reporterLoading.visibility = View.GONE
            view.reporter.dismissDropDown()
        } else {
            // Dismissed before the adapter is swapped, then shown again with the new entries.
            view.reporter.dismissDropDown()
            val list = result.map(JiraClient.User::emailAddress)
            // Copied into an ArrayList so the adapter's backing list is mutable, which a later
            // clear() requires.
            val adapter = ArrayAdapter(view.context, android.R.layout.simple_spinner_dropdown_item, ArrayList(list))
            adapter.notifyDataSetChanged()
            view.reporter.setAdapter(adapter)
            view.reporter.showDropDown()
        }
    }

}
