/*
 * Shows typeahead suggestions as a vertical RecyclerView list built in code. showTypeaheadTerms
 * replaces the adapter's list and redraws every row, and each row binds its term's title and a
 * click handler that passes the row position and the term to onTermSelected. The view also
 * subscribes to SearchEvents.bus in init, giving a TypeaheadTermsListener this instance.
 */
package flipboard.gui.search

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import flipboard.activities.FlipboardActivity
import flipboard.app.R
import flipboard.model.SearchResultItem
import flipboard.util.bindToView

/**
 * The typeahead list: the terms suggested for the text typed so far. Tapping a term hands it, with
 * its position, to onTermSelected.
 */
internal class SuggestionsView(activity: FlipboardActivity, private val onTermSelected: (Int, SearchResultItem) -> Unit) {

    private val recyclerView = RecyclerView(activity)
    private val adapter = TermsAdapter()

    val view: RecyclerView
        get() = recyclerView

    init {
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter
        // The subscription is set up once, when the view is built, so it is live before any terms
        // are shown.
        SearchEvents.bus.events().bindToView(recyclerView).doOnNext(TypeaheadTermsListener(this)).subscribe()
    }

    /**
     * Shows the terms found for query; terms without a title are left out.
     */
    fun showTypeaheadTerms(terms: List<SearchResultItem>, query: String?) {
        // Positions given to onTermSelected index this filtered list, not terms: with [A,
        // untitled, B], B is row 1.
        adapter.terms = terms.filter { !it.title.isNullOrEmpty() }
        // The whole list is swapped, so a full change notice is needed; without it the
        // RecyclerView keeps the old row count and rows.
        adapter.notifyDataSetChanged()
    }

    private inner class TermsAdapter : RecyclerView.Adapter<TermViewHolder>() {
        var terms: List<SearchResultItem> = emptyList()

        override fun getItemCount(): Int = terms.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TermViewHolder = TermViewHolder(parent)

        override fun onBindViewHolder(holder: TermViewHolder, position: Int) {
            holder.bind(terms[position], position)
        }
    }

    private inner class TermViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.search_suggested_item, parent, false)) {
        private val textView: TextView = itemView.findViewById(R.id.search_suggested_item_text_view)

        fun bind(term: SearchResultItem, position: Int) {
            textView.text = term.title
            // Holders are recycled, so the listener is replaced on every bind to report the term
            // and position the row shows now.
            itemView.setOnClickListener { onTermSelected(position, term) }
        }
    }
}
