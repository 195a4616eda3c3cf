/*
 * Carousel cover view for a section or magazine. bind stores the section and item, then fills in
 * the background image, info text, title, subtitle, metrics and privacy icon. When the view is
 * attached it listens on the section event bus for contributor updates for this section and then
 * asks the section to load its contributors. Those updates arrive through
 * updateContributorAvatars, which fills the author line, the face pile and the invite button.
 * onMeasure and onLayout stack the title, subtitle and contributor info from the top, and the info
 * text, metric bar and privacy icon from the bottom, over a full-size background.
 */
package flipboard.gui.section.cover

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView
import flipboard.app.R
import app.util.dpToPx
import app.util.events.SubscribeIgnoreErrors
import app.util.events.ViewLifecycleBinder
import app.util.getColorCompat
import app.util.pxToDp
import app.util.screenWidth
import app.util.setTextOrHide
import flipboard.activities.FlipboardActivity
import flipboard.gui.FLMediaView
import flipboard.gui.MarginLayoutGroup
import flipboard.gui.MessageHelper
import flipboard.gui.MetricBar
import flipboard.gui.bindViewProperty
import flipboard.gui.board.MagazineActions
import flipboard.gui.comments.OverlappingFacePileView
import flipboard.gui.section.AvatarLoader
import flipboard.gui.section.item.CarouselItem
import flipboard.model.FeedItem
import flipboard.model.Metric
import flipboard.service.AppConfig
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.ImageManager
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.ArrayList
import kotlin.math.min

class SectionCover(context: Context, attrs: AttributeSet) : MarginLayoutGroup(context, attrs), CarouselItem {

    private val backgroundImageView: FLMediaView by bindViewProperty(R.id.section_cover_background_image)
    private val bottomGradient: View by bindViewProperty(R.id.section_cover_bottom_gradient)
    private val titleTextView: TextView by bindViewProperty(R.id.section_cover_title)
    private val subtitleTextView: TextView by bindViewProperty(R.id.section_cover_subtitle)
    private val contributorInfo: View by bindViewProperty(R.id.section_cover_contributors_info)
    private val authorTextView: TextView by bindViewProperty(R.id.section_cover_author)
    private val contributorAvatars: OverlappingFacePileView by bindViewProperty(R.id.section_cover_contributor_avatars)
    /**
     * Internal so that MagazineShareConsumer can hide and show it while a share image is made.
     */
    internal val inviteButton: View by bindViewProperty(R.id.section_cover_invite_contributors)
    private val infoTextView: TextView by  bindViewProperty(R.id.section_cover_info)
    private val metricBar: MetricBar by bindViewProperty(R.id.section_cover_metric_bar)
    private val privacyIcon: View by bindViewProperty(R.id.section_cover_privacy_icon)

    private var section: Section? = null
    /**
     * Read by ContributorsMapper on every event, and also exposed as item.
     */
    internal var feedItem: FeedItem? = null
    /**
     * Holds the full contributor count, even though at most five avatars are drawn.
     */
    internal var contributorCount = 0
    override val item: FeedItem?
        get() = feedItem
    override val view: View
        get() = this

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // bind must run before attach: with no section or feed item, no subscription is made and
        // no contributors are loaded.
        val section = section ?: return
        feedItem ?: return
        // The chain keeps only this section's ContributorsUpdated events and stops with the view
        // lifecycle. It maps each event to contributors and shares that one mapping. It then hops
        // to the main thread because the handler changes views, and errors are swallowed.
        Section.eventBus.events()
                .filter(ContributorsUpdatedFilter(section))
                .compose(ViewLifecycleBinder.bind(this))
                .map(ContributorsMapper(this))
                .share()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(ContributorsUpdateHandler(this))
                .subscribe(SubscribeIgnoreErrors())
        // The subscription above already exists when the load starts, so a ContributorsUpdated
        // event produced by the load can reach the handler.
        section.loadContributors()
    }

    fun isCollapsible(): Boolean = false

    fun isItemSelected(index: Int): Boolean = false

    /**
     * Children exist only after inflation, so listeners, colors, the gradient and the avatar size
     * are set here once.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        inviteButton.setOnClickListener(CoverInviteClickListener(this))
        metricBar.setUnselectedTextColor(context.getColorCompat(R.color.white))
        bottomGradient.background = AvatarLoader.gradientBackground(context.getColorCompat(R.color.gradient_base), 8, 80)
        contributorAvatars.avatarSize = resources.getDimensionPixelSize(R.dimen.section_item_cover_facepile_avatar_size)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // All positions are relative to this view, so right - left is its width. The gradient sits
        // at the bottom edge with its measured height.
        backgroundImageView.layout(0, 0, right - left, bottom - top)
        bottomGradient.layout(0, bottom - top - bottomGradient.measuredHeight, right - left, bottom - top)
        val contentLeft = paddingLeft
        val contentRight = right - left - paddingRight
        // The return value is used as the height taken, not as a coordinate. For example, a 60 px
        // title gives titleBottom 60, and a 40 px subtitle then puts the contributor info at 100.
        // The title starts at 0, with no top padding.
        val titleBottom = layoutVerticalTop(titleTextView, 0, contentLeft,
            contentRight, Gravity.START)
        val contributorInfoBottom = titleBottom + layoutVerticalTop(subtitleTextView,
            titleBottom, contentLeft, contentRight, Gravity.START)
        layoutVerticalTop(contributorInfo, contributorInfoBottom, contentLeft, contentRight, Gravity.START)
        val contentBottom = bottom - top - paddingBottom
        // Example: height 800 with bottom padding 16 gives contentBottom 784. A 30 px info text
        // then puts the shared bottom of the metric bar and privacy icon at 754, with the bar at
        // the start and the icon at the end.
        val metricBottom = contentBottom - layoutVerticalBottom(infoTextView, contentBottom,
            contentLeft, contentRight, Gravity.CENTER_HORIZONTAL)
        layoutVerticalBottom(metricBar, metricBottom, contentLeft, contentRight, Gravity.START)
        layoutVerticalBottom(privacyIcon, metricBottom, contentLeft, contentRight, Gravity.END)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Takes the spec sizes as they are, whatever the measure mode.
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec))
        measureChildWithMargins(backgroundImageView, widthMeasureSpec, 0, heightMeasureSpec, 0)
        measureChildWithMargins(bottomGradient, widthMeasureSpec, 0, heightMeasureSpec, 0)
        measureChildWithMargins(titleTextView, widthMeasureSpec, 0, heightMeasureSpec, 0)
        measureChildWithMargins(contributorInfo, widthMeasureSpec, 0, heightMeasureSpec, 0)
        measureChildWithMargins(subtitleTextView, widthMeasureSpec, 0, heightMeasureSpec, 0)
        measureChildWithMargins(infoTextView, widthMeasureSpec, 0, heightMeasureSpec, 0)

        // The privacy icon must be measured first, because its width with margins is counted as
        // used width for the metric bar, which leaves room on their shared row.
        measureChildWithMargins(privacyIcon, widthMeasureSpec, 0, heightMeasureSpec, 0)
        measureChildWithMargins(metricBar, widthMeasureSpec, widthWithMargins(privacyIcon), heightMeasureSpec, 0)
    }

    /**
     * The image comes from the first available of these: the main item's available image, the
     * item's own cover image, an item picked from the section's items by AvatarLoader, or the
     * default magazine image URL from settings. The info text always follows the item whose image
     * is used, and only in the last case is it left untouched.
     */
    private fun setBackgroundImageView(item: FeedItem) {
        val coverImage = item.mainItem?.availableImage
        val loader = when {
            coverImage != null -> {
                // coverImage can be non-null only when mainItem is non-null, so the !! cannot
                // throw here.
                setInfoText(item.mainItem!!)
                ImageManager.createLoader(context).load(coverImage)
            }
            item.coverImage != null -> {
                setInfoText(item)
                ImageManager.createLoader(context).load(item.coverImage)
            }
            else -> {
                val backupCoverItem = AvatarLoader.pickCoverItem(section?.items, 10)
                if (backupCoverItem != null) {
                    setInfoText(backupCoverItem)
                    ImageManager.createLoader(context).load(backupCoverItem.availableImage)
                } else {
                    ImageManager.createLoader(context).load(AppConfig.getSettings().getDefaultMagazineImageURLString())
                }
            }
        }
        loader.into(backgroundImageView)
    }

    private fun setInfoText(item: FeedItem) {
        setTextOrHide(infoTextView, AvatarLoader.infoTextFor(item))
        val sourceUri = item.sourceURL
        // The listener is cleared when there is no source URL, so a listener from an earlier bind
        // does not remain.
        if (sourceUri != null) {
            infoTextView.setOnClickListener(SourceLinkClickListener(sourceUri, this))
        } else {
            infoTextView.setOnClickListener(null)
        }
    }

    internal fun share() {
        val section = section
        // The context must be a FlipboardActivity, or this cast throws.
        val activity = context as FlipboardActivity
        val account = FlipboardManager.instance.user.getAccount("flipboard")
        val magazineTitle = section?.displayTitle
        // If the section, the "flipboard" account or the title is missing, the user gets a generic
        // error toast and no request is made.
        if (section == null || account == null || magazineTitle == null) {
            MessageHelper.showToast(activity, activity.getString(R.string.share_error_generic))
            return
        }
        // The TOC lookup feeds the link shortener, whose URL pair feeds the invite email. The
        // whole chain ends with the view lifecycle, and errors are ignored.
        MagazineActions.fetchTocSection(section.remoteId)
                .flatMap(MagazineLinkLoader(activity, section))
                .doOnNext(MagazineShareConsumer(this, activity, account, magazineTitle, section))
                .compose(ViewLifecycleBinder.bind(this))
                .subscribe(SubscribeIgnoreErrors())
    }

    internal fun updateMetrics(metrics: List<Metric>) {
        val maxUniqueMetrics = 4
        // Keeps at most the first four metrics. For example, 6 metrics become indices 0 to 3, 2
        // metrics stay as they are, and an empty list gives an empty sublist.
        metricBar.setMetrics(metrics.subList(0, min(maxUniqueMetrics, metrics.size)), MetricFormatter())
    }

    override fun bind(section: Section?, item: FeedItem?) {
        // A null section leaves all earlier state and views as they were.
        section ?: return
        this.section = section
        // When no item is given, the section's own cover item is used, which may also be null; in
        // that case the image, metrics, title and subtitle are left unchanged.
        this.feedItem = item ?: section.coverItem

        privacyIcon.visibility = if (section.isMagazinePublic) View.GONE else View.VISIBLE
        feedItem?.apply {
            setBackgroundImageView(this)
            // Cached profile metrics are used unless they are missing or shouldFetchActivity says
            // the current time calls for a fetch. In that case commentary is requested for
            // itemActivityId, if one exists, and CoverProfileMetricsHandler receives it.
            if (commentary.profileMetrics != null && !shouldFetchActivity(System.currentTimeMillis())) {
                updateMetrics(commentary.profileMetrics)
            } else {
                (itemActivityId)?.let {
                    FlipboardManager.instance.subscribeCommentary(listOf(it), CoverProfileMetricsHandler(this@SectionCover))
                }
            }
            // Inside apply the receiver is the feed item, so the qualifier makes sure the view's
            // own setTitle receives the item's title.
            this@SectionCover.setTitle(title)
            setTextOrHide(subtitleTextView, description)
        }
        // Re-bound each time so the click handler refers to the current section.
        contributorInfo.setOnClickListener(CoverMagazineClickListener(this, section))
    }

    internal fun updateContributorAvatars(contributors: List<CoverContributor>) {
        // With two or more contributors, nameAt is tried with 3, then 2, then 1. The first text
        // whose unconstrained width plus twice the container margin is less than the screen width
        // is kept. If none fits, the text from 1 stays. The view is invisible while these trials
        // run.
        if (contributors.size > 1) {
            val contributorInfoPadding = resources.getDimensionPixelSize(R.dimen.container_margin) * 2
            authorTextView.visibility = View.INVISIBLE
            for (i in 3 downTo 1) {
                authorTextView.text = AvatarLoader.nameAt(contributors, i)
                authorTextView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                if (authorTextView.measuredWidth + contributorInfoPadding < screenWidth) {
                    break
                }
            }
            authorTextView.visibility = View.VISIBLE
        } else {
            // With zero or one contributor, nameAt(…, 1) is used, and the view is hidden when that
            // text is empty.
            setTextOrHide(authorTextView, AvatarLoader.nameAt(contributors, 1))
        }

        val section = section
        // Only magazines can show the invite button. The user must be in the section, or be a
        // member of the magazine target when that magazine lets contributors invite others.
        val canInvite = if (section != null && section.isMagazine) {
            val magazineTarget = section.meta2.getMagazineTarget()
            val contributorsCanInvite = magazineTarget != null &&
                FlipboardManager.instance.user.isMember(magazineTarget) &&
                section.meta2.getMagazineContributorsCanInviteOthers()
            section.isUserInSection(FlipboardManager.instance.user) || contributorsCanInvite
        } else {
            false
        }
        inviteButton.visibility = if (canInvite) View.VISIBLE else View.GONE
        contributorCount = contributors.size
        contributorAvatars.visibility = View.VISIBLE

        val avatars = ArrayList<OverlappingFacePileView.FacePileAvatar>(contributorCount)
        // The loop stops once five avatars are added, so a contributor list of 8 shows 5 faces
        // while contributorCount is 8. A contributor with no image gives a null URL.
        for (contributor in contributors) {
            avatars.add(OverlappingFacePileView.FacePileAvatar(contributor.name, contributor.image?.getSmallestUrl()))
            if (avatars.size >= 5) {
                break
            }
        }
        contributorAvatars.setFacePileList(avatars)
    }

    /**
     * A null or blank title hides the title view. Otherwise the text size shrinks one dp at a
     * time, from the dimension size down to 85% of it, until the title plus 64 dp of padding is
     * narrower than the screen.
     */
    private fun setTitle(title: String?) {
        if (title.isNullOrBlank()) {
            titleTextView.visibility = View.GONE
        } else {
            val sizePadding = dpToPx(32f, context) * 2
            var initialSize = pxToDp(resources.getDimensionPixelSize(R.dimen.section_item_cover_title), context)
            val initialFontSize = initialSize.toFloat()
            // Lowest size to try, as an integer. For example, 40 dp gives 34, so the sizes tried
            // are 40, 39 and so on down to 34.
            val maxIterations = (initialSize * 0.85f).toInt()
            val screenWidth = screenWidth
            titleTextView.visibility = View.INVISIBLE
            titleTextView.text = title
            // Try smaller font sizes until the title fits the screen width, otherwise keep the original size
            if (initialSize >= maxIterations) {
                // The loop leaves only through the two breaks. One is when a size fits, and that
                // size stays. The other is after the lowest size fails, and then the size reset
                // below leaves the title at its original size.
                do {
                    titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, initialSize.toFloat())
                    titleTextView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                    if (titleTextView.measuredWidth + sizePadding < screenWidth) {
                        break
                    }
                    // Each failed size is undone at once, so the view never keeps a size that did
                    // not fit.
                    titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, initialFontSize)
                    if (initialSize == maxIterations) {
                        break
                    }
                } while (initialSize-- != null)
            }
            titleTextView.visibility = View.VISIBLE
        }
    }

    override fun setActionClickListener(index: Int, onClickListener: View.OnClickListener?) {
    }
}
