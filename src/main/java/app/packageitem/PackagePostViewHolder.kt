/*
 * Binds one post card in a package list. The factory picks a layout and a default image aspect
 * ratio from the view type. bind then fills in the images (or a gradient placeholder), a numbered
 * or plain title, the excerpt, topic tag, publisher avatar, meta line and author. The bound item
 * is kept in postItem, which the click listeners and the attach listener read later. For audio
 * items, the holder subscribes a single playback listener while attached and switches between the
 * play and pause overlays to follow the current track.
 */
package app.packageitem

import android.graphics.drawable.GradientDrawable
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.packageitem.PackageAdapter.Companion.ViewType
import app.packageitem.PackageSectionView.ActionHandler
import flipboard.app.R
import app.ui.resolveAttrData
import app.ui.setTextOrHide
import flipboard.gui.FLMediaView
import flipboard.gui.FLMediaViewGroup
import flipboard.gui.FLMediaViewGroup.Displayable
import flipboard.gui.FixedAspectRatioFrameLayout
import flipboard.gui.bindViewHolderResId
import flipboard.model.AudioItem
import flipboard.model.FeedItem
import flipboard.model.ValidItem
import flipboard.service.FlipboardManager
import flipboard.util.ImageManager
import flipboard.util.buildMetaText
import flipboard.util.decorateHashtag

class PackagePostViewHolder private constructor(
        view: View,
        private val defaultAspectRatio: Float,
        private val actionHandler: ActionHandler
) : PackageViewHolder(view) {

    // package_item_post
    private val aspectRatioFrame: FixedAspectRatioFrameLayout? = itemView.findViewById(R.id.package_item_post_image_aspect_ratio_frame_layout)
    private val imageGroup: FLMediaViewGroup = itemView.findViewById(R.id.package_item_post_image_group)
    private val playPauseIcon: ImageView = itemView.findViewById(R.id.package_item_post_play_pause_icon)
    private val title: TextView = itemView.findViewById(R.id.package_item_post_title)
    private val excerpt: TextView = itemView.findViewById(R.id.package_item_post_excerpt)
    private val topicTag: TextView = itemView.findViewById(R.id.package_item_post_topic_tag)

    // package_publisher_attribution
    private val avatar: FLMediaView = itemView.findViewById(R.id.package_publisher_attribution_avatar)
    private val publisherLine: TextView = itemView.findViewById(R.id.package_publisher_attribution_publisher_and_timestamp)
    private val author: TextView = itemView.findViewById(R.id.package_publisher_attribution_author)
    private val overflow: View = itemView.findViewById(R.id.package_publisher_attribution_overflow)

    // Resources
    private val numberTextColor by bindViewHolderResId(R.color.brand_red)

    // Shown while the post has no images of its own
    private val placeholder: List<Displayable.DisplayableDrawable> by lazy {
        val context = view.context
        val dark = ContextCompat.getColor(context, R.color.medium_opaque)
        val light = ContextCompat.getColor(context, R.color.light_opaque)

        listOf(
                Displayable.DisplayableDrawable(GradientDrawable(GradientDrawable.Orientation.BL_TR, intArrayOf(dark, light))),
                Displayable.DisplayableDrawable(GradientDrawable(GradientDrawable.Orientation.TL_BR, intArrayOf(dark, light)))
        )
    }

    /**
     * Set by bind and read by the attach and detach listeners and by applyPlayIcon, so bind must
     * run before the view attaches.
     */
    private lateinit var postItem: ValidItemCard<out ValidItem<FeedItem>>

    init {
        view.setOnClickListener(PostItemClickListener(this, view))
        overflow.setOnClickListener(LegacyItemClickListener(this, view))
        topicTag.setOnClickListener(CoverClickListener(this))
        // Only audio items take part in playback events. The listener reads playbackState at
        // attach time, after the later field initializer has run, even though this init block runs
        // first.
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(view: View) {
                if (postItem is AudioPackageItem) {
                    FlipboardManager.instance.eventBus.subscribe(playbackState)
                }
            }

            override fun onViewDetachedFromWindow(v: View) {
                if (postItem is AudioPackageItem) {
                    FlipboardManager.instance.eventBus.unsubscribe(playbackState)
                }
            }
        })
    }

    /** One listener, so that the one subscribed on attach is the one removed on detach. */
    private val playbackState = PlaybackStateFunction(this)

    internal fun onPlaybackStateChanged(itemId: String, isAudioPlaying: Boolean) = applyPlayIcon(itemId, isAudioPlaying)

    /**
     * Only reached through playbackState, which is subscribed only for audio items, so the cast
     * holds. For example, an event for the shown item with playing true gives the pause overlay,
     * while any other itemId, or playing false, gives the play overlay.
     */
    private fun applyPlayIcon(itemId: String, isAudioPlaying: Boolean) {
        val audioPackageItem  = postItem as AudioPackageItem
        val isCurrentTrack = audioPackageItem.itemId == itemId
        val isCurrentTrackPlaying = isCurrentTrack && isAudioPlaying
        playPauseIcon.setImageResource(if (isCurrentTrackPlaying) R.drawable.ic_pause_overlay else R.drawable.ic_play_overlay)
    }

    fun getActionHandler() = actionHandler

    fun getPostItem() = postItem

    override fun bind(packageItem: PackageItem) {
        @Suppress("UNCHECKED_CAST")
        this.postItem = packageItem as ValidItemCard<out ValidItem<FeedItem>>

        // Reset to play on every bind so a recycled view does not keep a pause icon from its
        // previous item; a later playback event can switch it again.
        playPauseIcon.setImageResource(R.drawable.ic_play_overlay)
        playPauseIcon.visibility = if (this.postItem.showsPlayControl()) VISIBLE else GONE

        if (packageItem is AudioPackageItem) {
            playPauseIcon.setOnClickListener { actionHandler.onAudioItemClicked(packageItem.item as AudioItem) }
            aspectRatioFrame?.setAspectRatio(1F)
        } else {
            // Clearing the listener alone leaves the view clickable from an earlier audio binding,
            // so clickable is turned off as well.
            playPauseIcon.setOnClickListener(null)
            playPauseIcon.isClickable = false
            aspectRatioFrame?.setAspectRatio(defaultAspectRatio)
        }

        // The elvis only applies when images is null; an empty image list is passed through as it
        // is and does not get the placeholder.
        this.postItem.images?.map { validImage -> Displayable.DisplayableValidImage(validImage) }?.also { imageList ->
            imageGroup.setDisplayables(imageList, null, null)
        } ?: imageGroup.setDisplayables(placeholder, null, null)

        // With a count, the title gets a brand-red number prefix. For example, count 3 and
        // description Tips give "3. Tips", with the span covering the first three characters
        // because start is 0 in the fresh builder. SpannedString makes the result immutable.
        title.text = when (this.postItem.count) {
            null -> postItem.description
            else -> SpannableStringBuilder().let {
                val countText = this.postItem.count
                val countSpan = ForegroundColorSpan(numberTextColor)
                val start = it.length
                it.append("$countText. ")
                it.setSpan(countSpan, start, it.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                it.append(postItem.description)
                SpannedString(it)
            }
        }

        val context = itemView.context
        setTextOrHide(excerpt, this.postItem.subtitle)

        val sourceLink = postItem.sourceLink
        // Numbered posts never show the topic tag; otherwise it shows the upper-cased source
        // title, passed through decorateHashtag.
        if (sourceLink?.title != null && this.postItem.count == null) {
            topicTag.text = decorateHashtag(sourceLink.title!!.toUpperCase())
            topicTag.visibility = VISIBLE
        } else {
            topicTag.visibility = GONE
        }

        val sectionLink = postItem.sectionLink
        val avatarImage = sectionLink?.image
        if (avatarImage != null) {
            avatar.visibility = VISIBLE
            ImageManager.createLoader(context).load(avatarImage).placeholder(R.drawable.avatar_default).asCircle().into(avatar)
        } else {
            avatar.visibility = GONE
        }
        val metaText = buildMetaText(postItem, context, resolveAttrData(context, R.attr.textSecondary), FlipboardManager.instance.bold2, actionHandler::onClickLink)
        setTextOrHide(publisherLine, metaText)
        // Promoted items get a red bolt drawn at the start of the publisher line; passing 0 clears
        // any drawable left by an earlier binding.
        publisherLine.setCompoundDrawablesWithIntrinsicBounds(if (this.postItem.isPromoted) R.drawable.ic_redbolt else 0, 0, 0, 0)

        // The author line shows the item title only when isTitleDistinct is set.
        if (this.postItem.isTitleDistinct) {
            setTextOrHide(author, postItem.title)
        } else {
            author.visibility = GONE
        }
    }

    companion object {

        /**
         * Maps the view type to a layout and a default image aspect ratio (small 1, medium about
         * 16:9, large 1.5). The view is inflated without attaching, so the parent only supplies
         * layout params. Any other type throws IllegalArgumentException.
         */
        fun create(viewType: ViewType, parent: ViewGroup, actionHandler: ActionHandler) =
                when (viewType) {
                    ViewType.ITEM_POST_SMALL -> R.layout.package_item_post_small to 1f
                    ViewType.ITEM_POST_MEDIUM -> R.layout.package_item_post_medium to 1.7778f
                    ViewType.ITEM_POST_LARGE -> R.layout.package_item_post_large to 1.5f
                    else -> throw IllegalArgumentException("View type ($viewType) is not supported by " +
                            "${PackagePostViewHolder::class.java.simpleName}!")
                }.let { (layout, aspectRatio) ->
                    LayoutInflater.from(parent.context).inflate(layout, parent, false).let {
                        PackagePostViewHolder(it, aspectRatio, actionHandler)
                    }
                }
    }

}
