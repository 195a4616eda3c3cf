/*
 * Builds a selectable list of the user's sections in a RecyclerView and reports the selected ones
 * through sourcesUpdated. The constructor turns each section into a SourceItem unless it is cover
 * stories or matched by shouldHide, then wires up the adapter and the search field click. The
 * adapter and holders are inner classes that read the board's current sources, so rows change by
 * replacing that list and notifying the adapter. addSection does this, and SourceClickListener
 * reports selection changes made by clicks.
 */
package app.sources

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import flipboard.app.R
import app.ui.setTextOrHide
import flipboard.activities.FlipboardActivity
import flipboard.gui.FLMediaView
import flipboard.gui.FLTextView
import flipboard.gui.bindViewHolderProperty
import flipboard.service.ConfigStore
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.ImageManager
import flipboard.util.getActivity
import flipboard.model.Image

class SourcesBoard(
    private val activity: FlipboardActivity,
    val sourcesUpdated: (List<SourceItem>) -> Unit,
    private val shouldHide: (Section) -> Boolean = SectionNeverHidden,
    val showSearch: (SourcesBoard) -> Unit
) {
    val view: View = View.inflate(activity, R.layout.bag_board_sources, null)

    /**
     * Replaced as a whole by addSection, never mutated in place.
     */
    internal var sources: List<SourceItem>
    private val adapter: SourcesAdapter

    init {

        val sections = FlipboardManager.instance.user.sections.filterNot {
            it.isCoverStories || shouldHide(it)
        }
        // The image falls back from the table-of-contents image to topicImage2, then to an Image
        // built from imageUrl, and is null if none exist. Magazines are marked not addable.
        sources = sections.map {
            SourceItem(
                it.remoteId,
                it.displayTitle ?: "Unknown",
                it.subtitle,
                it.tocItem
                    ?.availableImage
                    ?: it.topicImage2
                    ?:
                    it.imageUrl?.run(::Image),
                !it.isMagazine
            )
        }

        val recycler = view.findViewById<RecyclerView>(R.id.bag_board_sources_recyclerview)
        adapter = SourcesAdapter(activity)
        recycler.adapter = adapter
        recycler.layoutManager = LinearLayoutManager(recycler.getActivity())

        view.findViewById<View>(R.id.bag_board_search_field).setOnClickListener(SearchResultRow(this))
    }

    fun addSection(section: Section) {
        // New sources go in front of the existing ones.
        sources = section.run(::listOf).map {
            // The new item starts selected. Nothing checks for an existing item with the same
            // remoteId, so adding a listed section gives a second row.
            SourceItem(
                it.remoteId,
                it.displayTitle ?: "Unknown",
                it.subtitle,
                it.tocItem
                    ?.availableImage
                    ?: it.topicImage2
                    ?:
                    it.imageUrl?.run(::Image),
                !it.isMagazine,
                true
            )
        } + sources
        // Full refresh because the list was rebuilt. The callback then receives every selected
        // item, including the new one.
        adapter.notifyDataSetChanged()
        sourcesUpdated(sources.filter(SourceItem::selected))
    }

    inner class SourcesAdapter(private val activity: FlipboardActivity) : RecyclerView.Adapter<SourceHolder>() {

        override fun onBindViewHolder(holder: SourceHolder, position: Int) {
            holder.bind(sources[position])
        }

        override fun getItemCount(): Int {
            return sources.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SourceHolder {
            return SourceHolder(activity, parent)
        }
    }

    inner class SourceHolder(
        private val activity: FlipboardActivity,
        parent: ViewGroup
    ) : RecyclerView.ViewHolder(activity.layoutInflater.inflate(R.layout.bag_board_source, parent, false)) {

        val imageView by bindViewHolderProperty<FLMediaView>(R.id.bag_board_source_image)
        val titleView by bindViewHolderProperty<FLTextView>(R.id.bag_board_source_title)
        private val subtitleView by bindViewHolderProperty<FLTextView>(R.id.bag_board_source_subtitle)

        internal val checkMarkView by bindViewHolderProperty<View>(R.id.bag_board_source_check)

        var source: SourceItem? = null
            private set

        init {
            // One listener per holder; it acts on whichever item is bound when the click happens.
            itemView.setOnClickListener(SourceClickListener(this, this@SourcesBoard))
        }

        fun bind(item: SourceItem?) {
            // A null item clears source, so clicks do nothing, and leaves the views unchanged.
            source = item
            item?.apply {

                val loader = ImageManager.createLoader(activity)
                        .withImage(image)

                // Without an image, the configured default magazine image URL is loaded with
                // gray40 as its color.
                val loader1 = if (image != null)
                    loader.loadImage(image)
                else
                    loader
                            .load(ConfigStore.config.defaultMagazineImageURLString)
                            .withColor(R.color.gray40)

                if (item.addable)
                    loader1.applyAddableStyle()

                loader1.into(imageView)


                titleView.text = title

                subtitleView.setTextOrHide(subtitle)

                // INVISIBLE keeps the check mark's space, so the row layout doesn't shift when it
                // is toggled.
                checkMarkView.visibility = if (selected)
                    View.VISIBLE
                else
                    View.INVISIBLE
            }
        }
    }

}
