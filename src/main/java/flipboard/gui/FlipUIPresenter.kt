/*
 * Builds a vertical RecyclerView list from which the user picks a magazine to flip into: a header,
 * the user's magazines minus the excluded one, a "create magazine" row, and three suggested
 * magazines when no other magazine remains. The inner FlipUIAdapter reads every row from the
 * presenter's items list, and each row's viewType picks one of four view holders. The init block
 * fills that list and notifies the adapter. It then requests the user's community groups on an IO
 * thread and passes the result, on the main thread, to CommunityMagazinesConsumer together with
 * the same mutable list. Anyone replacing rows through setItems must notify the adapter
 * themselves.
 */
package flipboard.gui

import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import flipboard.app.R
import app.ui.ColorUtils
import app.ui.getColorCompat
import app.ui.observeOnMainThread
import flipboard.toolbox.rx.ObserverAdapter as EmptyObserver
import flipboard.activities.FlipboardActivity
import flipboard.model.Magazine
import flipboard.service.FlipboardManager
import flipboard.service.MagazineVisibility
import flipboard.util.ImageManager
import flipboard.util.bindTo
import flipboard.util.getActivity
import io.reactivex.schedulers.Schedulers

class FlipUIPresenter(internal val activity: FlipboardActivity, excludedRemoteId: String?,
                      private val flipInTo: (Magazine) -> Unit) {

    /**
     * Declared before contentView because Kotlin initializes properties in order, so the apply
     * block below can read this adapter. If the order were swapped, the block would see null.
     */
    internal val adapter: FlipUIAdapter = FlipUIAdapter()
    val contentView: RecyclerView = RecyclerView(activity).apply {
        // Inside apply the receiver is the RecyclerView, so getActivity() runs on the new view,
        // which was built with the presenter's activity.
        layoutManager = LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false)
        adapter = this@FlipUIPresenter.adapter
    }
    /**
     * Holds the only copy of the rows the adapter reads. It starts empty and is replaced in init,
     * which runs after this initializer because it comes later in the class body.
     */
    private var items: List<FlipUIItemView> = emptyList()

    /** The rows to show from now on (the caller notifies the adapter). */
    internal fun setItems(list: List<FlipUIItemView>) {
        items = list
    }

    init {
        val itemsList = mutableListOf<FlipUIItemView>()
        itemsList.add(FlipUIItemView.FlipUIHeader(activity.resources.getString(R.string.magazines)))
        // Only magazines whose remoteid equals excludedRemoteId are dropped. This filtered list
        // also decides, below, whether the suggestions are added.
        val filteredUserMagazines = FlipboardManager.instance.user.getAllMagazines().filter { it.remoteid != excludedRemoteId }
        filteredUserMagazines.map { FlipUIItemView.FlipUIItem(it) }.let { magazines ->
            itemsList.addAll(magazines)
        }
        // The create row always follows the user's magazines, even when that list is empty.
        itemsList.add(FlipUIItemView.FlipUICreateMagazine(excludedRemoteId))
        // With no other magazine to flip into, offer a few ready-made ones to create
        if (filteredUserMagazines.isEmpty()) {
            itemsList.add(FlipUIItemView.FlipUIHeader(activity.getString(R.string.suggested_magazines_to_make)))
            // The colour resource is passed as descriptionResId, and bindSuggestedMagazine later
            // uses it as the image background. Read later is private, while the other two
            // suggestions are public.
            itemsList.add(FlipUIItemView.FlipUICreateSuggestedMagazine(R.string.read_later, R.color.toc_tile_placeholder_1, MagazineVisibility.privateMagazine, excludedRemoteId))
            itemsList.add(FlipUIItemView.FlipUICreateSuggestedMagazine(R.string.travel_ideas_magazine, R.color.toc_tile_placeholder_2, MagazineVisibility.publicMagazine, excludedRemoteId))
            itemsList.add(FlipUIItemView.FlipUICreateSuggestedMagazine(R.string.recipes_magazine, R.color.toc_tile_placeholder_3, MagazineVisibility.publicMagazine, excludedRemoteId))
        }
        // The list object itself is kept, not a copy, and the same object is handed to
        // CommunityMagazinesConsumer below. Rows it adds to itemsList can therefore reach the
        // adapter through items.
        items = itemsList
        adapter.notifyDataSetChanged()

        // The request runs on Schedulers.io() and is switched to the main thread before doOnNext,
        // so the consumer runs where views may be touched. The empty observer only starts the
        // chain, and all handling happens in doOnNext.
        FlipboardManager.instance.flapClient.api.getUserCommunityGroups(FlipboardManager.instance.user.userid)
                .subscribeOn(Schedulers.io())
                .bindTo(contentView)
                .observeOnMainThread()
                .doOnNext(CommunityMagazinesConsumer(this@FlipUIPresenter, excludedRemoteId, itemsList))
                .subscribe(EmptyObserver())
    }

    /**
     * These viewType numbers must match the when in onCreateViewHolder: 0 header, 1 create, 2
     * suggested, 3 magazine.
     */
    sealed class FlipUIItemView(val viewType: Int) {
        class FlipUIHeader(val title: String) : FlipUIItemView(0)
        class FlipUICreateMagazine(val remoteId: String?) : FlipUIItemView(1)

        class FlipUICreateSuggestedMagazine(val titleResId: Int, val descriptionResId: Int, val magazineVisibility: MagazineVisibility, val remoteId: String?) : FlipUIItemView(2)
        class FlipUIItem(val magazine: Magazine) : FlipUIItemView(3)
    }

    inner class FlipUIAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemViewType(position: Int): Int = items[position].viewType
        override fun getItemCount(): Int = items.size

        /**
         * Any type other than 0–2, which in practice means 3, becomes a magazine row.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                0 -> HeaderViewHolder(parent)
                1 -> CreateMagazineViewHolder(parent)
                2 -> CreateSuggestedMagazineViewHolder(parent)
                else -> ItemViewHolder(parent, flipInTo)
            }
        }

        /**
         * Each cast assumes the holder was created for the viewType at this position. A row whose
         * class and viewType disagree would throw ClassCastException here.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder) {
                is HeaderViewHolder -> holder.bindHeader(items[position] as FlipUIItemView.FlipUIHeader)
                is CreateMagazineViewHolder -> holder.bindItem(items[position] as FlipUIItemView.FlipUICreateMagazine)
                is CreateSuggestedMagazineViewHolder -> holder.bindSuggestedMagazine(items[position] as FlipUIItemView.FlipUICreateSuggestedMagazine)
                is ItemViewHolder -> holder.bindItem(items[position] as FlipUIItemView.FlipUIItem)
            }
        }
    }

    class ItemViewHolder(parent: ViewGroup, val flipInTo: (Magazine) -> Unit) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.flip_ui_item, parent, false)) {

        private val titleTextView: TextView by bindView(R.id.flip_ui_item_title)
        private val descriptionTextView: TextView by bindView(R.id.flip_ui_item_description)
        private val backgroundImageView: ImageView by bindView(R.id.flip_ui_item_image)

        fun bindItem(flipUIItem: FlipUIItemView.FlipUIItem) {
            val activity = itemView.getActivity()
            val magazine = flipUIItem.magazine
            titleTextView.text = magazine.title
            // Shows the magazine's visibility value as text, in place of a real description.
            descriptionTextView.text = magazine.magazineVisibility.toString()
            // The dark red background stays visible behind the image until it loads, or if it
            // never does.
            backgroundImageView.setBackgroundColor(activity.getColorCompat(R.color.brand_red_dark))
            ImageManager.from(activity)
                    .load(magazine.image)
                    .into(backgroundImageView)
            // A new listener is set on every bind, so a recycled holder always acts on the
            // magazine now shown.
            itemView.setOnClickListener(MagazineItemClickListener(this@ItemViewHolder, magazine, activity))
        }
    }

    private class HeaderViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.flip_ui_header, parent, false)) {

        private val headerTextView: TextView by bindView(R.id.flip_ui_header_text)
        fun bindHeader(header: FlipUIItemView.FlipUIHeader) {
            headerTextView.text = header.title
        }
    }

    /**
     * All visible content is the same for every create row, so it is set once per holder in init.
     * bindItem only records the row's remoteId.
     */
    class CreateMagazineViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.flip_ui_item, parent, false)) {

        var createTitle: String? = null
            private set
        private val titleTextView: TextView by bindView(R.id.flip_ui_item_title)
        private val descriptionTextView: TextView by bindView(R.id.flip_ui_item_description)
        private val imageView: ImageView by bindView(R.id.flip_ui_item_image)

        init {
            val activity = itemView.getActivity()
            imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_badge_add))
            imageView.colorFilter = ColorUtils.colorFilterForResource(activity, R.color.brand_red)
            imageView.setBackgroundResource(R.drawable.create_magazine_background)
            titleTextView.text = activity.getString(R.string.create_new_magazine)
            descriptionTextView.text = activity.getString(R.string.make_a_magazine_for_collecting_title)
            itemView.setOnClickListener(CreateMagazineClickListener(this@CreateMagazineViewHolder, activity))
        }

        fun bindItem(magazineCreateItem: FlipUIItemView.FlipUICreateMagazine) {
            // Stores the excluded magazine's remote id, not a title, despite the property name.
            this.createTitle = magazineCreateItem.remoteId
        }
    }

    class CreateSuggestedMagazineViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.flip_ui_item, parent, false)) {

        var suggestedTitle: String? = null
            private set
        var magazineVisibility: MagazineVisibility? = null
            private set
        var remoteId: String? = null
            private set
        private val titleTextView: TextView by bindView(R.id.flip_ui_item_title)
        private val descriptionTextView: TextView by bindView(R.id.flip_ui_item_description)
        private val imageView: ImageView by bindView(R.id.flip_ui_item_image)

        init {
            // Suggested rows show only a title, so the description line is hidden once per holder.
            descriptionTextView.visibility = View.GONE
            itemView.setOnClickListener(CreateSuggestedMagazineClickListener(this@CreateSuggestedMagazineViewHolder))
        }

        fun bindSuggestedMagazine(suggestedMagazineCreateItem: FlipUIItemView.FlipUICreateSuggestedMagazine) {
            // descriptionResId carries a colour resource here, for example
            // R.color.toc_tile_placeholder_1 for Read later, and it becomes the image background.
            imageView.setBackgroundResource(suggestedMagazineCreateItem.descriptionResId)
            // Keeps the resolved title string, along with visibility and remoteId, on the holder
            // so its click listener can read them.
            this@CreateSuggestedMagazineViewHolder.suggestedTitle = itemView.context.getString(suggestedMagazineCreateItem.titleResId)
            titleTextView.text = suggestedTitle
            magazineVisibility = suggestedMagazineCreateItem.magazineVisibility
            remoteId = suggestedMagazineCreateItem.remoteId
        }
    }


    companion object {}
}
