/*
 * Shows search suggestions in a RecyclerView. Recent searches, read as a JSON string list from
 * global preferences, come first, then trending searches from FlipboardManager, each group under
 * its own header row. Trending rows are built once at construction. loadSuggestions re-reads the
 * recent part at start and on each RecentSearchUpdatedEvent from the SearchEvents bus. Tapping a
 * row calls onSearch with its text and a type string, and the clear link on the recent header
 * wipes the stored history and removes the recent rows.
 */
package flipboard.gui.search

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import flipboard.app.R
import app.json.JsonSerializationWrapper
import app.json.TypeDescriptor
import app.ui.getPrefString
import flipboard.activities.FlipboardActivity
import flipboard.model.SuggestedSearchItem
import flipboard.service.FlipboardManager
import flipboard.service.SharedPrefsProvider
import flipboard.util.bindToView

class SuggestedSearchPanel(private val activity: FlipboardActivity, private val onSearch: ((String, String) -> Unit)?) {
	private val recyclerView = RecyclerView(activity)
	private val adapter = SuggestedSearchResultAdapter()
	/**
	 * Trending rows only, header included; filled once in init, appended after the recent rows on
	 * every reload, and used as the whole list after clearing.
	 */
	private val items = mutableListOf<SuggestedSearchItem>()

	init {
		recyclerView.apply {
			layoutManager = LinearLayoutManager(activity)
			adapter = this@SuggestedSearchPanel.adapter
		}

		// Blank trending terms are dropped; if none remain, the trending header is left out as
		// well.
		val trending = FlipboardManager.instance.trendingSearches.filter { it.isNotEmpty() }
		if (trending.isNotEmpty()) {
			items += SuggestedSearchItem(activity.resources.getString(R.string.trending_searches), true, SuggestedSearchItem.TYPE_TRENDING)
			items += trending.map {
				SuggestedSearchItem(it, false, SuggestedSearchItem.TYPE_TRENDING)
			}
		}

		loadSuggestions()

		// Subscribes through bindToView on the recycler view and reloads suggestions only for
		// RecentSearchUpdatedEvent.
		SearchEvents.bus.events().bindToView(recyclerView).filter(RecentSearchUpdatedFilter.instance).doOnNext(RecentSearchUpdatedListener(this)).subscribe()
	}

	fun getRecyclerView(): RecyclerView {
		return recyclerView
	}

	internal fun refresh() {
		loadSuggestions()
	}

	private fun loadSuggestions() {
		val recent = mutableListOf<SuggestedSearchItem>()
		val sp = SharedPrefsProvider.getGlobalSharedPrefs2()
		val recentJsonString = sp.getPrefString("recent_search_suggestions")
		// A missing or blank stored value means no recent section, and an empty array also skips
		// the recent header.
		if (!recentJsonString.isNullOrBlank()) {
			val recentArray = JsonSerializationWrapper.fromJsonList(recentJsonString, TypeDescriptor<List<String>>())
			if (recentArray.isNotEmpty()) {
				recent += SuggestedSearchItem(activity.resources.getString(R.string.recent_searches), true, SuggestedSearchItem.TYPE_RECENT)
				recent += recentArray.map {
					SuggestedSearchItem(it, false, SuggestedSearchItem.TYPE_RECENT)
				}
			}
		}
		// Recent rows always come first, so any recent block starts at position 0.
		recent += items

		adapter.items = recent
		adapter.notifyDataSetChanged()
	}

	fun clearHistory() {
		// Stores an empty string instead of removing the key; loadSuggestions treats a blank value
		// as no history.
		SharedPrefsProvider.getGlobalSharedPrefs2().edit().putString("recent_search_suggestions", "").apply()

		val items = adapter.items
		// Recent rows sit at the front, so positions 0 to this index form the recent block.
		// Example: a header plus 3 recent terms gives index 3, and 4 rows are removed. With no
		// recent rows the index is -1 and the count is 0.
		val recentHeaderIndex = items.indexOfLast { it.type == SuggestedSearchItem.TYPE_RECENT }
		adapter.items = this.items

		adapter.notifyItemRangeRemoved(0, recentHeaderIndex + 1)
		SearchEvents.trackSearchAction(null, null, "clear_search_history")
	}

	inner class SuggestedSearchResultAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
		/**
		 * Header and suggestion rows in display order; the list is replaced as a whole, never
		 * edited in place.
		 */
		var items: List<SuggestedSearchItem> = emptyList()

		override fun getItemCount(): Int = items.size

		override fun getItemViewType(position: Int): Int {
			return when (items[position].isHeader) {
				true -> TYPE_HEADER_TITLE
				else -> TYPE_ITEM
			}
		}

		override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
			if (holder is ViewHolderHeader) {
				holder.bindTitle(items[position].itemText)
			} else if (holder is ViewHolderItem) {
				holder.bind(items[position])
			}
		}

		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
			return when (viewType) {
				TYPE_ITEM -> {
					ViewHolderItem(parent)
				}
				else -> {
					ViewHolderHeader(parent)
				}
			}
		}

		inner class ViewHolderItem(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.search_suggested_item, parent, false)) {
			internal val textView = this.itemView.findViewById<TextView>(R.id.search_suggested_item_text_view)
			/**
			 * Null until bind runs; ItemClickListener ignores taps while it is null.
			 */
			var searchType: String? = null

			init {
				itemView.setOnClickListener(ItemClickListener(this))
			}

			fun bind(suggestedSearchItem: SuggestedSearchItem) {
				textView.text = suggestedSearchItem.itemText
				// Recent rows report recent_search; every other type, trending included, reports
				// trending_search.
				searchType = if (suggestedSearchItem.type == SuggestedSearchItem.TYPE_RECENT) {
					"recent_search"
				} else {
					"trending_search"
				}
			}

			fun getPanelOnSearch(): ((keyword: String, type: String) -> Unit)? = this@SuggestedSearchPanel.onSearch
		}

		inner class ViewHolderHeader(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.search_suggested_header, parent, false)) {
			private val titleView = this.itemView.findViewById<TextView>(R.id.search_suggested_header_title_text)
			private val clearView = this.itemView.findViewById<TextView>(R.id.search_suggested_header_clear_text)

			init {
				clearView.setOnClickListener(ClearHistoryClickListener(this))
			}

			fun bindTitle(text: String) {
				titleView.text = text
				// The clear link shows only when the title equals the localized recent-searches
				// string, so the trending header never offers it.
				clearView.visibility = when (text) {
					activity.resources.getString(R.string.recent_searches) -> View.VISIBLE
					else -> View.GONE
				}
			}

			fun clearHistory() {
				this@SuggestedSearchPanel.clearHistory()
			}
		}
	}

	companion object {
		private const val TYPE_HEADER_TITLE = 0
		private const val TYPE_ITEM = 1
	}
}
