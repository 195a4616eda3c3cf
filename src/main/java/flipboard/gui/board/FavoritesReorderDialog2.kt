/*
 * Builds a bottom-sheet dialog that lists the user's favorite sections under a cover-stories row,
 * where rows can be dragged to reorder, removed, or opened for personalization. The constructor
 * inflates the layout, attaches the adapter and an ItemTouchHelper, and starts an IO fetch of
 * favorites. Every server result, whether from that fetch, a reorder or a removal, goes through
 * updateSections, which rebuilds the shared sections list and the count label. A drag first moves
 * entries locally in onItemMoved; onDragFinished then sends the move to the server, and the
 * reordering flag blocks new drags until the reply arrives. showDialog must run before any
 * personalize button is tapped, because that handler dismisses the lateinit dialog.
 */
package flipboard.gui.board

import android.app.Dialog
import android.support.design.widget.BottomSheetDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.util.RxUtil
import app.util.StringUtil
import flipboard.activities.FlipboardActivity
import flipboard.app.R
import flipboard.gui.dialog.AlertDialogFragment
import flipboard.gui.dialog.IDialogListener
import flipboard.gui.dialog.LoadingDialog as ProgressDialogFragment
import flipboard.gui.drag.DraggableItemTouchCallback
import flipboard.io.FavoriteSections
import flipboard.service.ConfigStore
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ImageLoader
import flipboard.util.bindToActivity
import flipboard.util.getActivity

class FavoritesReorderDialog2(private val activity: FlipboardActivity, private val navMethod: UsageEvent.MethodEventData) {

    private val contentView = LayoutInflater.from(activity).inflate(R.layout.favorites_reorder_view, null)
    /**
     * Assigned only in showDialog; the personalize click handler dismisses it, so reaching that
     * handler first throws UninitializedPropertyAccessException.
     */
    private lateinit var dialog: Dialog
    private val countView = contentView.findViewById<TextView>(R.id.favorites_reorder_count)
    private val recyclerView = contentView.findViewById<RecyclerView>(R.id.favorites_reorder_recycler_view)
    /**
     * Index 0 is always the user's cover stories, followed by the server's favorites, so adapter
     * positions equal list indices.
     */
    private val sections = mutableListOf<Section>()
    private val adapter = FavoritesReorderRecyclerViewAdapter()
    /**
     * Assigned in init after the adapter exists; view holders call startDrag on it when a handle
     * is pressed.
     */
    private val itemTouchHelper: ItemTouchHelper
    /**
     * True from the end of a drag until the rearrange result arrives; while set, the handle touch
     * listener swallows every event so no new drag can start.
     */
    private var reordering = false

    inner class FavoritesReorderRecyclerViewAdapter : RecyclerView.Adapter<FavoritesReorderRecyclerViewAdapter.FavoritesReorderViewHolder>(), DraggableItemTouchCallback.DraggableItemTouchHelperAdapter {
        override fun canDragItem(viewHolder: RecyclerView.ViewHolder): Boolean {
            // Only rows whose last bind found a section that is neither a TOC section nor a
            // dynamic feed can be dragged. The cast holds because onCreateViewHolder creates only
            // this holder type.
            if ((viewHolder as FavoritesReorderViewHolder).isReorderable) {
                return true
            }
            return false
        }

        /**
         * The server counts positions among reorderable sections only. For example, with sections
         * [X, A, B, C] and X not reorderable, from 1 and to 3 become indexes 0 and 2 in [A, B, C].
         */
        override fun onDragFinished(from: Int, fromViewHolder: RecyclerView.ViewHolder, to: Int, toViewHolder: RecyclerView.ViewHolder) {
            val dialog = ProgressDialogFragment()
            dialog.setMessage(R.string.reordering_process)
            dialog.show(activity, "reordering")
            reordering = true
            // positions are sent relative to the sections that can be reordered
            val reorderingSections = sections.filter { !it.meta.dynamicFeed && !it.isTocSection }
            // The request runs on IO and its result is handled on the main thread; doFinally
            // dismisses the progress dialog whether the call completes or fails.
            RxUtil.observeOnMainThread(RxUtil.subscribeOnIo(FavoriteSections.rearrange(
                    reorderingSections.indexOf(sections[from]), reorderingSections.indexOf(sections[to]))))
                    .doFinally { dialog.dismiss() }
                    .bindToActivity(activity)
                    .subscribe { result ->
                        if (result.success) {
                            // On success the server's order replaces the local list, so a reply
                            // that differs from the local drag overrides it.
                            updateSections(result.sections)
                        }
                        // Cleared whenever a result arrives, successful or not, which re-enables
                        // the drag handles.
                        reordering = false
                    }
        }

        override fun onItemMoved(fromViewHolder: RecyclerView.ViewHolder, toViewHolder: RecyclerView.ViewHolder) {
            val fromPosition = fromViewHolder.adapterPosition
            val toPosition = toViewHolder.adapterPosition
            // Removing first and then inserting shifts the rows in between. Moving 1 to 3 in [X,
            // A, B, C] gives [X, B, C, A], and notifyItemMoved keeps the visible rows matching the
            // list.
            sections.add(toPosition, sections.removeAt(fromPosition))
            notifyItemMoved(fromPosition, toPosition)
        }

        /**
         * Swipes are ignored; items can only be dragged.
         */
        override fun onItemSwiped(position: Int) {
        }

        override fun onBindViewHolder(holder: FavoritesReorderViewHolder, position: Int) {
            holder.bind(sections[position])
        }

        override fun getItemCount(): Int {
            return sections.size
        }


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavoritesReorderViewHolder {
            return FavoritesReorderViewHolder(parent)
        }

        inner class FavoritesReorderViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(FavoritesReorderItemView(parent.context)) {

            private val rowView = itemView as FavoritesReorderItemView

            /**
             * Recomputed on every bind because holders are recycled across sections.
             */
            var isReorderable = true
                private set

            init {
                // Every row gets full width and the fixed height from
                // favorites_reorder_item_height.
                val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemView.context.resources.getDimensionPixelOffset(R.dimen.favorites_reorder_item_height))
                itemView.layoutParams = layoutParams

            }

            fun bind(section: Section) {
                // Non-reorderable rows hide both the remove button and the drag handle, so they
                // can be neither removed nor moved from here.
                isReorderable = (!section.isTocSection && !section.meta.dynamicFeed)
                rowView.removeButton.visibility = if (isReorderable) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                rowView.reorderHandleView.visibility = if (isReorderable) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                // Intro sections that are not secondary topics get the title icon and personalize
                // button, and are removed without confirmation.
                val intro = section.isIntroSection && !section.isSecondaryTopic
                rowView.titleIconView.visibility = if (intro) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                rowView.personalizeButton.run {
                    visibility = if (intro) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
                rowView.titleTextView.run {
                    text = section.getTitle()
                }
                // Falls back to the configured default magazine image when the section has no
                // first item or that item has no image.
                section.firstItem?.availableImage?.let {
                    ImageLoader.with(activity).load(it).centerCrop().into(rowView.itemImageView)
                } ?: run {
                    ImageLoader.with(activity).load(ConfigStore.getConfig().defaultMagazineImageURLString).centerCrop().into(rowView.itemImageView)
                }

                // Closes this sheet before the board editor opens its own bottom sheet.
                rowView.personalizeButton.setOnClickListener {
                    dialog.dismiss()
                    BoardEditor.showBottomSheetMenu(activity, section, navMethod, "favorites_reorder")
                }

                rowView.removeButton.setOnClickListener {
                    if (intro) {
                        // Intro rows pass navMethod.name as navFrom, while the confirmation path
                        // uses the default "favorites_reorder".
                        removeFromSideBar(activity, section, navMethod.name)
                    } else {
                        showRemoveMenu(section)
                    }
                }

                // ACTION_DOWN returns true and hands the row to itemTouchHelper; ACTION_UP returns
                // false after performClick; any other event is not consumed.
                rowView.reorderHandleView.setOnTouchListener { v, event ->
                    if (reordering) {
                        true
                    } else when (event?.actionMasked) {
                        MotionEvent.ACTION_DOWN -> {
                            itemTouchHelper.startDrag(this)
                            true

                        }
                        MotionEvent.ACTION_UP -> {
                            v.performClick()
                            false
                        }
                        else -> {
                            false
                        }
                    }
                }
            }

            /**
             * Confirming calls removeFromHome with the default navFrom; cancelling does nothing.
             */
            fun showRemoveMenu(section: Section) {
                AlertDialogFragment().apply {
                    setTitle(getActivity(itemView).resources.getString(R.string.action_sheet_remove_from_home))
                    setPositiveText(R.string.remove_button)
                    setNegativeText(R.string.cancel_button)
                    setDialogListener(object : IDialogListener {
                        override fun onPositiveClick() {
                            removeFromHome(section)
                        }
                    })
                }.show(getActivity(itemView), "remove_from_home")
            }
        }


    }

    init {
        recyclerView.adapter = adapter
        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        // The initial fetch is not bound to the activity; its result goes through updateSections
        // like every other refresh.
        RxUtil.observeOnMainThread(RxUtil.subscribeOnIo(FavoriteSections.fetchFavorites())).subscribe {
            updateSections(it)
        }

        val touchCallback = DraggableItemTouchCallback(adapter, layoutManager, false)
        itemTouchHelper = ItemTouchHelper(touchCallback)
        itemTouchHelper.attachToRecyclerView(recyclerView)
    }

    /**
     * The count covers newSections only, so the prepended cover stories row is not counted and
     * neither are dynamic feeds. For example, 5 favorites with 1 dynamic feed show 4 of the
     * configured maximum.
     */
    private fun updateSections(newSections: List<Section>) {
        sections.clear()
        sections.add(FlipboardManager.instance.user.coverStories)
        sections.addAll(newSections)
        adapter.notifyDataSetChanged()
        val countFormat = activity.getString(R.string.x_of_y)
        val count = newSections.count { !it.meta.dynamicFeed }
        countView.text = StringUtil.format(countFormat, count, ConfigStore.getConfig().maxFavoritesCount)
    }

    /**
     * Takes the section off the home carousel; the list shows the favorites the server returns.
     */
    private fun removeFromHome(section: Section, navFrom: String = "favorites_reorder") {
        // Success logs the edit with result 1 and shows the server's list; an error logs 0 and
        // shows an error toast, leaving the list unchanged.
        RxUtil.observeOnMainThread(RxUtil.subscribeOnIo(FavoriteSections.removeFavorites(listOf(section), navFrom)))
                .bindToActivity(activity)
                .subscribe({
                    MagazineActions.logMagazineEdit(section, UsageEvent.EventDataType.remove_from_home, navMethod, navFrom, 1)
                    updateSections(it)
                }, {
                    MagazineActions.logMagazineEdit(section, UsageEvent.EventDataType.remove_from_home, navMethod, navFrom, 0)
                    activity.toaster.showError(activity.getString(R.string.edit_magazine_error_message))
                })
    }

    /**
     * Intro sections are removed without the confirmation menu.
     */
    private fun removeFromSideBar(activity: FlipboardActivity, section: Section, navFrom: String) {
        removeFromHome(section, navFrom)
    }

    fun showDialog() {
        // Wraps the already inflated contentView, so rows keep their state between creation and
        // display.
        dialog = BottomSheetDialog(activity).apply {
            setContentView(contentView)
            setOnDismissListener { }
        }
        dialog.show()
    }

}
