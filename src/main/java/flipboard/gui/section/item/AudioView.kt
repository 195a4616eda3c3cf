/*
 * Binds an audio item into its art, title, attribution and a play toggle. Call configure before
 * bind: onBind reads showImage, and isFullBleed reports fullBleed. While the view is attached, a
 * callback subscribed to the app event bus switches the play button between pause and play for the
 * bound item's id, and detaching unsubscribes it.
 */
package flipboard.gui.section.item

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import app.ui.setTextOrHide
import flipboard.app.R
import flipboard.gui.FLMediaView
import flipboard.gui.section.AvatarLoader
import flipboard.model.AudioItem
import flipboard.model.FeedItem
import flipboard.model.toValidItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.ImageManager

/**
 * An audio item (a podcast episode, a song): its art, title, source and a play button that plays
 * it in this section.
 */
class AudioView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : BaseItemView(context, attrs) {
    private var showImage = true
    private var fullBleed = false

    override val isFullBleed: Boolean
        get() = fullBleed

    /**
     * [showImage] shows the item's art; [fullBleed] lets it fill the element.
     */
    fun configure(showImage: Boolean, fullBleed: Boolean) {
        this.showImage = showImage
        this.fullBleed = fullBleed
    }

    /**
     * Compared with each play-state event's id, so an event about another item playing sets this
     * button back to play.
     */
    private var itemId: String? = null

    /** The play button shows pause while this item plays. */
    private val playState: (String, Boolean) -> Unit = { id, playing ->
        findViewById<ImageView>(R.id.audio_item_play).setImageResource(if (playing && id == itemId) R.drawable.ic_pause else R.drawable.ic_play)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        FlipboardManager.instance.eventBus.subscribe(playState)
    }

    override fun onDetachedFromWindow() {
        FlipboardManager.instance.eventBus.unsubscribe(playState)
        super.onDetachedFromWindow()
    }

    override fun onBind(section: Section?, item: FeedItem) {
        itemId = item.id
        val art = findViewById<FLMediaView>(R.id.audio_item_image)
        art.reset()
        art.visibility = if (showImage) VISIBLE else GONE
        if (showImage) {
            ImageManager.createLoader(context).image(item.availableImage).into(art)
        }
        findViewById<TextView>(R.id.audio_item_title).setTextOrHide(item.strippedTitle ?: item.title)
        findViewById<TextView>(R.id.audio_item_attribution).setTextOrHide(AvatarLoader.buildAttribution(context, section, item, 0, true, true, true))
        findViewById<ImageView>(R.id.audio_item_play).setOnClickListener {
            @Suppress("UNCHECKED_CAST")
            val audioItem = item.toValidItem() as? AudioItem<FeedItem> ?: return@setOnClickListener
            val player = FlipboardManager.instance.audioPlayer
            // A tap pauses when this item is the one playing. Otherwise it starts the item, but
            // only when there is a section to play it in, so an item bound without a section can
            // be paused but never started.
            if (player.isPlaying(audioItem)) {
                player.pause()
            } else if (section != null) {
                player.play(audioItem, section)
            }
        }
    }
}
