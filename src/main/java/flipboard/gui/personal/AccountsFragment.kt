/*
 * Builds a plain ListView of the signed-in user's accounts, with one text row per account and,
 * when asked, a title header above them. newInstance stores the header flag in the arguments
 * bundle and onCreateView reads it back, so the header appears only for fragments made through
 * newInstance with true.
 */
package flipboard.gui.personal

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import flipboard.app.R
import flipboard.service.FlipboardManager

/**
 * Lists the accounts the user is signed in with: one row per service, with the name used there.
 */
class AccountsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = inflater.context
        val listView = ListView(context)
        // A missing arguments bundle makes this comparison false, so no header is added.
        if (arguments?.getBoolean(ARG_SHOW_HEADER) == true) {
            val header = inflater.inflate(R.layout.accounts_header, listView, false) as TextView
            header.setText(R.string.your_accounts_title)
            listView.addHeaderView(header, null, false)
        }
        // A row falls back from the account's name to its username and then to an empty name,
        // giving just "service: " when both are null.
        val rows = FlipboardManager.instance.user.accountList.map { account ->
            val name = account.name ?: account.username ?: ""
            "${account.service}: $name"
        }
        listView.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, rows)
        return listView
    }

    companion object {
        private const val ARG_SHOW_HEADER = "show_header"

        @JvmStatic
        fun newInstance(showHeader: Boolean): AccountsFragment {
            return AccountsFragment().apply {
                arguments = Bundle().apply { putBoolean(ARG_SHOW_HEADER, showHeader) }
            }
        }
    }
}
