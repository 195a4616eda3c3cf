/*
 * Shows a video feed item as one vertically centred block: the video (or, when autoplay is off, a
 * preview image with a play button), then the title and publisher attribution, with the action bar
 * pinned to the bottom. onMeasure fits the video to the item's aspect ratio in the height left
 * after itemTop and the action bar, and hides the title and attribution when they overflow.
 * onLayout then centres that block between itemTop and the action bar. bind must run before
 * measuring or startAutoPlayIfAllowed, because both read the lateinit item, and bind uses
 * allowAutoPlay to pick video or preview.
 */
package flipboard.gui.section.item

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import flipboard.app.R.color as ColorRes
import flipboard.app.R.dimen as DimenRes
import flipboard.app.R.id as IdRes
import flipboard.app.R.layout as LayoutRes
import app.ui.carousel.CarouselPage
import app.ui.getColor
import app.ui.setTextOrHide
import flipboard.gui.FLFlippableVideoView
import flipboard.gui.FLMediaView
import flipboard.gui.MarginLayoutGroup
import flipboard.gui.bindViewProperty
import flipboard.gui.bindViewResIdLazy
import flipboard.gui.section.AttributionPublisher
import flipboard.gui.section.ItemActionBar
import flipboard.gui.section.ItemActionHost
import flipboard.gui.section.PageCounter
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.ImageManager
import flipboard.util.VideoTypeResolver
import kotlin.math.max

@SuppressLint("ViewConstructor")
class AutoPlayVideoItemView(context: Context) : MarginLayoutGroup(context), ItemActionHost, CarouselItem, CarouselPage {

    /**
     * Child views are looked up by id in the layout that init inflates into this group.
     */
    private val videoView: FLFlippableVideoView by bindViewProperty(IdRes.autoplay_video_view)
    private val titleTextView: TextView by bindViewProperty(IdRes.autoplay_video_title)
    private val publisherAttributionView: AttributionPublisher by bindViewProperty(IdRes.autoplay_video_publisher)
    private val previewImageView: FLMediaView by bindViewProperty(IdRes.autoplay_video_image)
    internal val progressBar: ProgressBar by bindViewProperty(IdRes.autoplay_progress_bar)
    private val playButton: ImageView by bindViewProperty(IdRes.autoplay_play_button)
    private val itemActionBar: ItemActionBar by bindViewProperty(IdRes.autoplay_video_action_bar)
    /**
     * Padding applied on all four sides, only on tablets, by bind.
     */
    private val itemSpace: Int by bindViewResIdLazy(DimenRes.item_space)

    /**
     * Set only by bind; reading it earlier, as onMeasure and startAutoPlayIfAllowed do, throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var item: FeedItem
        private set
    private var section: Section? = null
    /**
     * Space reserved above the content, set through setTopOffset; onMeasure starts topUsed from it
     * and onLayout adds it to availableTop.
     */
    private var itemTop: Int = 0

    override val view: View
        get() = this

    init {
        LayoutInflater.from(context).inflate(LayoutRes.item_autoplay_video, this)
        // The play button is only visible when autoplay is off, so this is the manual way to start
        // the video.
        playButton.setOnClickListener { videoView.play() }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val paddingLeft = paddingLeft
        val paddingTop = paddingTop
        val layoutRight = right - left - paddingRight
        val layoutBottom = bottom - top - paddingBottom

        val availableTop = itemTop + paddingTop
        // The action bar is placed at the bottom first, and the value layoutVerticalBottom returns
        // is subtracted to get the bottom of the free area.
        val availableBottom = layoutBottom - layoutVerticalBottom(itemActionBar, layoutBottom, paddingLeft, layoutRight, Gravity.CENTER)

        // Video and preview share one slot and only one is visible, so the taller one decides the
        // slot height.
        val videoHeight = max(videoView.heightWithMargins, previewImageView.heightWithMargins)
        val bottomInfoHeight = publisherAttributionView.heightWithMargins + titleTextView.maxHeight + videoHeight
        // Centres the block in the free area, e.g. availableTop 100, availableBottom 1100, block
        // height 600 gives 100 + 500 - 300 = 300.
        val bottomInfoTop = availableTop + (availableBottom - availableTop) / 2 - bottomInfoHeight / 2
        layoutVerticalTop(previewImageView, bottomInfoTop, paddingLeft, layoutRight, Gravity.CENTER)
        layoutVerticalTop(videoView, bottomInfoTop, paddingLeft, layoutRight, Gravity.CENTER)

        var offsetTop = bottomInfoTop + videoHeight
        // Progress bar and play button are centred over the video slot, from bottomInfoTop to
        // offsetTop.
        layoutCentered(progressBar, paddingLeft, bottomInfoTop, layoutRight, offsetTop)
        layoutCentered(playButton, paddingLeft, bottomInfoTop, layoutRight, offsetTop)
        // The height returned for the title is added so the attribution sits directly beneath it.
        offsetTop += layoutVerticalTop(titleTextView, offsetTop, paddingLeft, layoutRight, Gravity.START)
        layoutVerticalTop(publisherAttributionView, offsetTop, paddingLeft, layoutRight, Gravity.START)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        val height = MeasureSpec.getSize(heightMeasureSpec) - paddingTop - paddingBottom
        var topUsed = itemTop

        // `itemActionBar` - measure
        measureChildView(progressBar, widthMeasureSpec, heightMeasureSpec)
        measureChildView(playButton, widthMeasureSpec, heightMeasureSpec)
        measureChildView(itemActionBar, widthMeasureSpec, heightMeasureSpec)
        // The action bar's height is reserved before the video is sized.
        topUsed += itemActionBar.heightWithMargins

        // `videoView` - measure
        // Use the item's aspect ratio, or a default 16:9 if it has none.
        var videoWidth: Int
        var videoHeight: Int
        // A zero width or height counts as unknown and falls back to 16:9.
        val aspectRatio = if (item.width != 0 && item.height != 0) {
            item.width.toDouble() / item.height
        } else {
            1.7777777777777777
        }
        videoWidth = width
        videoHeight = (videoWidth / aspectRatio).toInt()
        // Height left after itemTop and the action bar. E.g. width 1080 at 16:9 gives height 607;
        // if only 500 remains, height becomes 500 and width 888.
        val imageViewHeight = height - topUsed
        if (videoHeight > imageViewHeight) {
            // If the calculated height exceeds the remaining space available, scale down videoWidth accordingly
            videoHeight = imageViewHeight
            videoWidth = (videoHeight * aspectRatio).toInt()
        }
        // Video and preview get the same exact size so they overlap identically in onLayout.
        measureChildView(videoView,
            MeasureSpec.makeMeasureSpec(videoWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(videoHeight, MeasureSpec.EXACTLY))
        measureChildView(previewImageView,
            MeasureSpec.makeMeasureSpec(videoWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(videoHeight, MeasureSpec.EXACTLY))
        topUsed += videoHeight

        // `titleTextView`, and optional `publisherAttributionView` - measure
        titleTextView.visibility = View.VISIBLE
        publisherAttributionView.visibility = View.VISIBLE
        // When the video already uses all the height, neither text view is measured here.
        if (topUsed < height) {
            measureChildView(titleTextView, widthMeasureSpec, heightMeasureSpec)
            topUsed += titleTextView.heightWithMargins
            // The attribution sits below the title, so if the title overflows, both are hidden.
            if (topUsed > height) {
                // hide title and attribution view
                titleTextView.visibility = View.GONE
                publisherAttributionView.visibility = View.GONE
            } else {
                measureChildView(publisherAttributionView, widthMeasureSpec, heightMeasureSpec)
                topUsed += publisherAttributionView.heightWithMargins
                if (topUsed > height) {
                    // hide attribution view
                    publisherAttributionView.visibility = View.GONE
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun canAutoPlay(): Boolean {
        return true
    }

    /**
     * The stored flag is ANDed with the global autoplay setting, so setting it true does not
     * enable autoplay while that setting is off.
     */
    var allowAutoPlay: Boolean = true
        get() = field && VideoTypeResolver.isAutoplayEnabled()
    var sectionViewUsageTracker: PageCounter? = null

    override fun setCarouselPageActive(active: Boolean) {
        // The active state is always forwarded; play and pause only happen when autoplay is
        // allowed.
        videoView.setPageActive(active)
        if (allowAutoPlay) {
            videoView.setAutoPlay(active)
            if (active) {
                videoView.play()
            } else {
                videoView.pause()
            }
        }
    }

    @SuppressLint("CheckResult")
    override fun bind(section: Section?, item: FeedItem?) {
        // A null section or item leaves the view as it was, and item stays uninitialized if bind
        // never succeeded.
        section ?: return
        item ?: return
        this.item = item
        this.section = section
        // Utilize `itemSpace` padding on tablet2 only.
        if (FlipboardManager.instance.isTablet) {
            setPadding(itemSpace, itemSpace, itemSpace, itemSpace)
        }
        setBackgroundColor(Color.BLACK)
        titleTextView.setTextOrHide(item.title)
        publisherAttributionView.bind(section, item)
        itemActionBar.bind(section, item)
        itemActionBar.setInverted(true)

        // set the preview of the autoplay video
        val previewImage = item.availableImage
        // The dark gray background shows when there is no image, and before the image loads.
        previewImageView.setBackgroundColor(getColor(context, ColorRes.gray_dark))
        if (previewImage != null) {
            ImageManager.createLoader(context)
                .placeholder(ColorRes.gray_dark)
                .load(previewImage)
                .into(previewImageView)
        }
        // Autoplay shows the video and progress bar; otherwise the preview image and play button
        // are shown.
        videoView.visibility = if (allowAutoPlay) View.VISIBLE else View.GONE
        progressBar.visibility = if (allowAutoPlay) View.VISIBLE else View.GONE
        previewImageView.visibility = if (allowAutoPlay) View.GONE else View.VISIBLE
        playButton.visibility = if (allowAutoPlay) View.GONE else View.VISIBLE

        // set FLFlippableVideoView view settings
        if (allowAutoPlay) {
            // Prefers the clip URL and falls back to the H.264 URL.
            videoView.setVideoUrl(item.videoClipURL ?: item.h264URL)
        }
        videoView.setLooping(false)
        // Video state changes go to a VideoStateSubscriber that holds this view.
        videoView.videoStateObservable.subscribe(VideoStateSubscriber(this))
    }

    override fun setActionClickListener(index: Int, onClickListener: View.OnClickListener?) {
        // Only index 0 is wired to the action bar's flip button; other indices are ignored.
        if (index == 0) {
            itemActionBar.findFlipButtonView(index)?.setOnClickListener(onClickListener)
        }
    }

    override fun setTopOffset(offset: Int): Boolean {
        // The view always accepts the offset; it takes effect in the next measure and layout.
        itemTop = offset
        return true
    }

    override fun startAutoPlayIfAllowed(allowed: Boolean): Boolean {
        // A null parent group counts as not a storyboard; the return value is the argument
        // unchanged, whether or not autoplay was enabled.
        if (allowed && item.parentGroup?.isStoryBoard != true && allowAutoPlay) {
            videoView.setAutoPlay(true)
        }
        return allowed
    }
}
