/*
 * Draws one square tile for a section in the TOC grid, showing its title, an image or a sign-in
 * prompt, and a loading spinner. Assigning section binds the views through applySection. While the
 * tile is attached, the section's item events drive the spinner and trigger rebinding through
 * SectionFetchListener. Hovering lazily inflates a HoverViewHolder, loads the section's items and
 * shows up to three titles through HoverTitlesConsumer, then fades the panel when the hover ends.
 * The companion gives those helper classes access to private views and to applySection.
 */
package flipboard.gui.personal

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import flipboard.app.R
import app.ui.ColorUtils
import app.ui.getColor
import app.ui.getDrawableOrThrow
import app.ui.observeOnMainThread
import flipboard.toolbox.rx.ObserverAdapter as DefaultObserver
import flipboard.toolbox.rx.ObserverAdapter as HoverTitlesSingleObserver
import app.ui.events.ItemListMapper
import flipboard.gui.FLMediaView
import flipboard.gui.FLStaticTextView
import flipboard.gui.bindViewProperty
import flipboard.gui.section.AvatarLoader
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.ImageManager
import flipboard.util.bindToView
import flipboard.util.decorateHashtag

class TocGridTile(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val titleTextView: TextView by bindViewProperty(R.id.toc_grid_tile_title)
    val imageView: FLMediaView by bindViewProperty(R.id.toc_grid_tile_image)
    private val subtitleTextView: FLStaticTextView by bindViewProperty(R.id.toc_grid_tile_subtitle)
    private val gradientOverlayView: View by bindViewProperty(R.id.toc_grid_tile_gradient_overlay)
    private val spinnerView: ProgressBar by bindViewProperty(R.id.toc_grid_tile_spinner)
    private val hoverViewsStub: ViewStub by bindViewProperty(R.id.toc_grid_tile_hover_views_stub)

    /**
     * Created from the stub on the first qualifying hover, then reused, because a ViewStub can be
     * inflated only once.
     */
    private var hoverViewHolder: HoverViewHolder? = null

    var section: Section? = null
        set(value) {
            field = value
            // Assigning null leaves the views showing whatever was bound before.
            if (value != null) {
                applySection(value)
                // The spinner reflects only a fetch already running at bind time; later changes
                // arrive through item events while the tile is attached.
                spinnerView.visibility = if (value.isInProgress) View.VISIBLE else View.GONE
            }
        }

    /**
     * Read in applySection whenever a section without a sign-in prompt is bound, so set it before
     * assigning section.
     */
    var placeholderResId: Int = 0

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        section?.apply {
            // Item events are observed only from attach onward; a section assigned while the tile
            // is already attached gets no subscription until the next attach.
            observeOnMainThread(itemEvents.events()).doOnNext(SectionFetchListener(this, this@TocGridTile)).bindToView(this@TocGridTile).subscribe(DefaultObserver())
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Hides the panel at once and sets alpha to 0, rather than fading it, so nothing stale
        // remains when the tile is attached again.
        hoverViewHolder?.apply { hide() }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        gradientOverlayView.background = AvatarLoader.createGradient(getColor(context, R.color.gradient_base), 8, 48)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            spinnerView.indeterminateDrawable.colorFilter = ColorUtils.colorFilterFor(Color.WHITE)
        }
    }

    override fun onHoverChanged(hovered: Boolean) {
        super.onHoverChanged(hovered)
        if (hovered) {
            val section = this.section
            // Tiles showing a subtitle (a sign-in prompt or the title of an item without an image)
            // get no hover panel.
            if (section != null && subtitleTextView.visibility != View.VISIBLE) {
                (hoverViewHolder ?: HoverViewHolder(hoverViewsStub.inflate())
                        .also { hoverViewHolder = it })
                        .apply holder@{
                            section.apply {
                                // Each hover starts a new load. Items pass through ItemListMapper,
                                // are mapped to titles, and blank titles are dropped. At most
                                // titleViews.size (three) are collected into a list for
                                // HoverTitlesConsumer.
                                loadItems()
                                        .flatMap(ItemListMapper())
                                        .map(TitleExtractor)
                                        .filter(NonBlankPredicate)
                                        .take(titleViews.size.toLong())
                                        .toList()
                                        .doOnSuccess(HoverTitlesConsumer(this@TocGridTile, this@holder, section))
                                        .subscribe(HoverTitlesSingleObserver())
                            }
                        }
            }
        } else {
            // Only fades; the panel stays VISIBLE at alpha 0 until hide or the next showTitles.
            hoverViewHolder?.apply { fadeOut() }
        }
    }

    override fun onHoverEvent(event: MotionEvent): Boolean {
        return when (event.action) {
            // Setting isHovered lets View call onHoverChanged on a state change; returning true
            // consumes the event.
            MotionEvent.ACTION_HOVER_ENTER -> {
                isHovered = true
                true
            }
            MotionEvent.ACTION_HOVER_EXIT -> {
                isHovered = false
                true
            }
            else -> super.onHoverEvent(event)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Square tile: the height follows the width
        val size = MeasureSpec.getSize(widthMeasureSpec)
        // For example, a width spec of 300 px in any mode gives an exact 300 px height.
        val newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec)
    }

    private fun applySection(section: Section) {
        // Reset first so the previous section's image does not linger while the new one loads.
        imageView.reset()
        val remoteId = section.remoteId
        val title = section.displayTitle
        titleTextView.text = if (section.isTopic) title?.decorateHashtag() else title
        val flipboardManager = FlipboardManager.instance
        // An account that exists for the service but is not signed in gets the sign-in tile: a
        // service color, gradient overlay and sign-in text instead of an image.
        if (flipboardManager.hasAccountForService(remoteId) && !flipboardManager.user.isSignedIn(remoteId)) {
            gradientOverlayView.visibility = View.VISIBLE
            val service = flipboardManager.getConfigService(section.remoteId)
            // The service color is stored without a leading '#'; for example "336699" is parsed as
            // "#336699".
            val backgroundColor = if (service.tocServiceTileColor != null) Color.parseColor("#" + service.tocServiceTileColor) else getColor(context, R.color.no_content_tile_background)
            setBackgroundColor(backgroundColor)
            subtitleTextView.text = service.tocSignInText() ?: context.getString(R.string.toc_sign_in_button_description)
            subtitleTextView.visibility = View.VISIBLE
        } else {
            gradientOverlayView.visibility = View.INVISIBLE
            // Clears a background color left over from an earlier sign-in binding of this tile.
            background = null
            subtitleTextView.text = null
            subtitleTextView.visibility = View.GONE

            val placeholder = context.getDrawableOrThrow(placeholderResId)
            val feedItem = section.tocItem

            imageView.setDrawable(placeholder)

            val briefingImageUrl = section.meta2.briefingSectionImageUrl

            // The briefing image takes priority only when the app is in briefing mode, the user is
            // a briefing user and a briefing URL exists. Otherwise the TOC item's image is used.
            if (flipboardManager.isInBriefing && flipboardManager.user.isBriefingUser() && briefingImageUrl != null) {
                ImageManager.createLoader(context).load(briefingImageUrl).placeholder(placeholder).observeInto(imageView)
                        .bindToView(this)
                        .doOnNext(BriefingImageLoadedConsumer(this))
                        .subscribe(DefaultObserver())
            } else if (feedItem != null) {
                val image = feedItem.availableImage
                if (image != null) {
                    ImageManager.createLoader(context).loadImage(image).placeholder(placeholder).observeInto(imageView)
                            .bindToView(this)
                            .doOnNext(ImageLoadedConsumer(this))
                            .subscribe(DefaultObserver())
                } else {
                    // With no image, the item title is shown as the subtitle over the placeholder,
                    // which also blocks the hover panel. A null TOC item leaves just the
                    // placeholder.
                    subtitleTextView.text = AvatarLoader.getItemTitle(feedItem)
                    subtitleTextView.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Wraps the inflated hover panel; its three title views cap how many titles one hover can
     * show.
     */
    internal class HoverViewHolder(private val hoverView: View) {
        val titleViews: Array<FLStaticTextView> = arrayOf(
                hoverView.findViewById(R.id.toc_grid_tile_hover_title_1),
                hoverView.findViewById(R.id.toc_grid_tile_hover_title_2),
                hoverView.findViewById(R.id.toc_grid_tile_hover_title_3)
        )

        fun showTitles(titles: List<String>, color: Int) {
            val titlesCount = titles.size

            // Views past the title count are GONE; for example, two titles show views 1 and 2 and
            // hide view 3.
            titleViews.forEachIndexed { i, view ->
                if (i < titlesCount) {
                    view.visibility = View.VISIBLE
                    view.text = titles[i]
                } else {
                    view.visibility = View.GONE
                }
            }

            hoverView.visibility = View.VISIBLE
            hoverView.setBackgroundColor(color)
            // Animates to full opacity over 200 ms, starting from the current alpha, which is 0
            // after hide or a finished fadeOut.
            hoverView.animate().alpha(1.0f).setDuration(200).withLayer().start()
        }

        fun hide() {
            hoverView.visibility = View.GONE
            hoverView.alpha = 0.0f
        }

        fun fadeOut() {
            hoverView.animate().alpha(0.0f).setDuration(200).withLayer().start()
        }
    }

    /**
     * Gives same-package helpers access to private views and to rebinding through applySection.
     */
    companion object {
        fun peekGradientOverlayView(tile: TocGridTile) = tile.gradientOverlayView
        fun peekSpinnerView(tile: TocGridTile) = tile.spinnerView
        fun peekSubtitleTextView(tile: TocGridTile) = tile.subtitleTextView
        fun bindSection(tile: TocGridTile, section: Section) =
                tile.applySection(section)
    }
}
