/*
 * Turns a list of Group objects into pages for a FlipView. instantiateItem builds each SectionPage
 * through getPageForGroup, and createItemView fills the page with item views. Assigning groups
 * notifies the adapter. getItemPosition returns -2 for any page whose group has left the list or
 * holds a hidden item. The subscription in init records hidden item ids and notifies again.
 * destroyItem takes each page's toolbar out of its header and returns it to viewPool, the same
 * pool that instantiateItem hands to setupHeader. createItemView picks one view class per item by
 * testing item kinds in a fixed order, recursing for round-ups, activity items and magazine native
 * ads, and falls back to a FlaggedItemView.
 */
package flipboard.gui.section

import android.content.res.Configuration
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.json.GsonHelper
import flipboard.app.R
import app.ui.ActivityUtils
import app.ui.ColorUtils
import app.ui.ViewRecycler
import flipboard.activities.FlipboardActivity
import flipboard.flip.BasePagerAdapter
import flipboard.flip.FlipView
import flipboard.gui.community.FollowDiscoveryListView
import flipboard.gui.section.cover.SectionCover
import flipboard.gui.section.item.ActivityItemView
import flipboard.gui.section.item.AdItemView
import flipboard.gui.section.item.AdItemView2
import flipboard.gui.section.item.AlbumItemView
import flipboard.gui.section.item.AudioView
import flipboard.gui.section.item.AutoPlayVideoItemView
import flipboard.gui.section.item.CarouselItem
import flipboard.gui.section.item.DfpMraidAdView
import flipboard.gui.section.item.FlaggedItemView
import flipboard.gui.section.item.ImageItemViewPhone
import flipboard.gui.section.item.ImageItemViewTablet
import flipboard.gui.section.item.ItemController
import flipboard.gui.section.item.ListItemView
import flipboard.gui.section.item.MraidAdItemView
import flipboard.gui.section.item.NativeAdItemView
import flipboard.gui.section.item.PackageLinkItemView
import flipboard.gui.section.item.PageboxGrid
import flipboard.gui.section.item.PageboxItemView
import flipboard.gui.section.item.PageboxList
import flipboard.gui.section.item.PageboxPaginatedCarousel
import flipboard.gui.section.item.PostCoverView
import flipboard.gui.section.item.PostItemEnumeratedView
import flipboard.gui.section.item.PostItemView
import flipboard.gui.section.item.PostTabletView
import flipboard.gui.section.item.RateMeItemView
import flipboard.gui.section.item.RoundUpItemView
import flipboard.gui.section.item.SectionLinkItemView
import flipboard.gui.section.item.StatusItemView
import flipboard.gui.section.item.StoryboardVideoItemView
import flipboard.gui.section.item.VideoAdItemView
import flipboard.model.FeedItem
import flipboard.model.FeedItem as ItemFromServer
import flipboard.model.SectionPageTemplate
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.CrashReporter
import flipboard.util.FlipLogger
import flipboard.util.FlipboardUtils
import flipboard.util.bindToActivity

/**
 * Most constructor values are only passed on: the listeners, navFrom and the tracker go to
 * getPageForGroup or to the page's header setup. hideHeaders decides group.hideHeader, and
 * carouselFirstPage wraps page 0 in a padded frame. sectionPageDestroyed receives the group of
 * each destroyed SectionPage, posted to the container's queue.
 */
class SectionPagerAdapter(
        private val activity: FlipboardActivity,
        private val section: Section,
        private val onClickListener: View.OnClickListener,
        private val onMenuItemClickListener: Toolbar.OnMenuItemClickListener,
        private val mastheadClickListener: View.OnClickListener,
        private val onHorizontalPageChange: () -> Unit,
        private val navFrom: String,
        private val hideHeaders: Boolean,
        private val hasFullBleed: Boolean,
        private val showLabels: Boolean,
        private val sectionViewUsageTracker: PageCounter?,
        private val carouselFirstPage: Boolean,
        private val sectionPageDestroyed: (Group) -> Unit) : BasePagerAdapter() {

    /**
     * Replacing the list replaces every group at once, and the setter calls notifyDataSetChanged
     * itself, so callers need no separate notify after assigning.
     */
    var groups: List<Group> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Holds ids of items hidden while this adapter lives. It is filled only by the subscription in
     * init and never cleared. getItemPosition reads it to force rebuilds, and getPageForGroup
     * receives it so those items are drawn as hidden FlaggedItemViews.
     */
    private val hiddenItemSet = mutableSetOf<String>()

    /**
     * One page per group, so an empty groups list gives zero pages.
     */
    override fun getCount(): Int = groups.size

    /**
     * Carousel pages are wrapped in a FrameLayout, so the SectionPage is taken from child 0. The
     * result is the group's current index, or -2 when the object holds no SectionPage, its group
     * is no longer in groups (indexOf compares with equals) or holds a hidden item (the page is
     * made again, showing the item as hidden).
     */
    override fun getItemPosition(obj: Any): Int {
        val view = when (obj) {
            is SectionPage -> obj
            is ViewGroup -> obj.getChildAt(0) as? SectionPage
            else -> null
        }
        val group = view?.group

        return if (group != null) {
            val indexOfGroup = groups.indexOf(group)
            // none is true for a group with no items, so such a group keeps its index. Example:
            // groups [A, B] with B holding item "x"; once "x" enters hiddenItemSet, B's page
            // returns -2 instead of 1.
            if (indexOfGroup >= 0 && group.items.none { it.id in hiddenItemSet }) {
                indexOfGroup
            } else {
                -2
            }
        } else {
            -2
        }
    }

    /**
     * The container must be a FlipView, or the cast throws. group.hideHeader is set before
     * getPageForGroup runs because that call copies it into each item's
     * ItemViewFlags.hasOpaqueHeader.
     */
    override fun instantiateItem(container: ViewGroup, i: Int): Any {
        val flipView = container as FlipView
        val group = groups[i]

        // With hideHeaders set, the header is hidden only when every item is "mraid" (true for an
        // empty items list too) or any item is an MRAID full-bleed ad. Without hideHeaders the
        // value is always true.
        val finalHeaders = when {
            hideHeaders -> group.items.all { it.type == "mraid" } || group.items.any { it.isMraidAdxFullBleed() }
            else -> true
        }

        group.hideHeader = finalHeaders

        // This flag reaches createItemView as its flipMode argument, so favorites covers take the
        // flip-mode branches there, such as PostCoverView for posts.
        val isFavorites = group.pageType == Group.Type.FAVORITE_COVER
        var page = getPageForGroup(activity, section, group, isFavorites, hiddenItemSet, onClickListener,
                onHorizontalPageChange, sectionViewUsageTracker, navFrom)
        // Only page 0 gets section-specific setup, tested in the order topic, private, community,
        // so a section matching several gets only the first.
        if (i == 0) {
            if (section.isTopic) {
                page.setupForTopic()
            } else if (section.isPrivateVisible) {
                page.setupForPrivateSection()
            } else if (section.isCommunity) {
                page.setupForCommunity()
            }
        }

        // When carouselFirstPage is set, page 0 goes inside a FrameLayout whose top padding equals
        // the carousel title bar height. It gets no setupHeader call, and addPage receives false
        // for it. getItemPosition unwraps it by reading child 0.
        val isCarousel = carouselFirstPage && i == 0
        val pageView: ViewGroup
        if (isCarousel) {
            pageView = FrameLayout(activity)
            val padding = pageView.resources.getDimensionPixelSize(R.dimen.home_carousel_title_bar_height)
            pageView.setPadding(0, padding, 0, 0)
            pageView.addView(page)
        } else {
            // A magazine's first page that is still loading gets no header setup
            if (!section.isMagazine || i != 0 || group.pageType != Group.Type.LOADING) {
                // The shared viewPool is passed in so setupHeader can reuse toolbars that
                // destroyItem recycled.
                page.setupHeader(mastheadClickListener, onMenuItemClickListener, showLabels, hasFullBleed, viewPool)
            }
            pageView = page
        }

        // finishSetup runs after header setup or carousel wrapping on both paths. The returned
        // object is the exact view added to the FlipView, which isViewFromObject relies on.
        page.finishSetup()
        flipView.addPage(pageView, !isCarousel)
        return pageView
    }

    /**
     * obj must be a ViewGroup for the cast. Only a SectionPage gets the toolbar recycling and the
     * destroyed callback, so the FrameLayout wrapper of a carousel page 0 gets neither.
     */
    override fun destroyItem(container: ViewGroup, i: Int, obj: Any) {
        container.removeView(obj as ViewGroup)
        if (obj is SectionPage) {

            val headerView = obj.headerView
            val actionBarView = headerView?.toolbar

            // The toolbar is detached from its header before recycling, so a pooled toolbar has no
            // parent. If a parent remains anyway, it is reported instead of pooled.
            if (headerView != null && actionBarView != null) {
                headerView.removeView(actionBarView)
                if (actionBarView.parent == null) {
                    viewPool.recycle(actionBarView)
                } else {
                    CrashReporter.reportCrash(IllegalStateException("Toolbar still had a parent"),
                            "Parent was a " + actionBarView.parent?.javaClass)
                }
            }

            // Report the destroyed page's group asynchronously
            container.post { sectionPageDestroyed(obj.group) }
        }
    }

    /**
     * Identity holds because instantiateItem returns the very view it added to the container.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }

    /**
     * Each hidden-item event adds the id to hiddenItemSet and notifies, so any live page holding
     * that item gets -2 from getItemPosition and is rebuilt with the item shown as hidden. A
     * duplicate id leaves the set unchanged but still notifies.
     */
    init {
        FlipboardManager.instance.user.hiddenItemEvents.asObservable()
                .bindToActivity(activity)
                .subscribe {
                    hiddenItemSet.add(it)
                    notifyDataSetChanged()
                }
    }

    /**
     * Shared by setupHeader in instantiateItem and by destroyItem, so toolbars taken from
     * destroyed pages can be reused by new pages.
     */
    private val viewPool = ViewRecycler(6)

    /**
     * Per-item layout inputs. area is the template slot the item fills, positionInSection is the
     * displayed number, and itemsOnPage is the template's item count. inverted and hasOpaqueHeader
     * are var because createItemView sets hasOpaqueHeader to true on this same object before
     * recursing for activity items and magazine native ads. positionInGroup is private and unread
     * here, yet it still takes part in data-class equality.
     */
    data class ItemViewFlags(
        val area: SectionPageTemplate.Area,
        var inverted: Boolean,
        var hasOpaqueHeader: Boolean,
        val positionInSection: Int,
        val itemsOnPage: Int,
        private val positionInGroup: Int
    )

    companion object {

        // Returns a view for every call. A hidden item is checked first, then storyboards, then
        // item kinds in the order below, and the first match wins. An unmatched item, or an album
        // without children, ends as a plain FlaggedItemView. The flipMode argument is whatever the
        // caller passes; getPageForGroup passes isFavorites, not the orientation.
        fun createItemView(
                inflater: LayoutInflater,
                parent: ViewGroup?,
                section: Section,
                group: Group?,
                item: FeedItem,
                flipMode: Boolean,
                viewFlags: ItemViewFlags,
                isFirstVideoPage: Boolean,
                shouldHideItem: Boolean,
                onClickListener: View.OnClickListener,
                onHorizontalPageChange: () -> Unit = {},
                isAlbumChild: Boolean,
                sectionViewUsageTracker: PageCounter?): CarouselItem {
            val orientation = FlipboardManager.instance.resources.configuration.orientation
            // Full bleed needs the area's flag for the current orientation and no opaque header.
            // For example, an area that is full-bleed only in landscape gives false in portrait.
            // Any activity item or magazine ad sets hasOpaqueHeader, which also forces false here.
            val showFullBleed = (orientation == Configuration.ORIENTATION_PORTRAIT && viewFlags.area.getFullBleedPortrait() ||
                    orientation != Configuration.ORIENTATION_PORTRAIT && viewFlags.area.getFullBleedLandscape()) && !viewFlags.hasOpaqueHeader
            // Compares the area's on-screen aspect ratio with 1.25. Example: 1080x1920 portrait
            // with an area 1 wide and 0.5 high gives 1080/960 = 1.125, so not wide. 1920x1080
            // landscape with a full area gives about 1.78, so wide. Only the audio and
            // section-link branches read this value.
            val isWide = (ActivityUtils.getScreenWidth() * viewFlags.area.getWidth(orientation == Configuration.ORIENTATION_PORTRAIT) /
                    (ActivityUtils.getScreenHeight() * viewFlags.area.getHeight(orientation == Configuration.ORIENTATION_PORTRAIT))).toDouble() > 1.25

            var view: CarouselItem? = null

            // Checked before any type test, so a hidden item of any kind shows the hidden-item
            // text instead of its content.
            if (shouldHideItem) {
                val fiv = FlaggedItemView(inflater.context, parent, R.layout.flagged_item)
                val hiddenTextView = fiv.view.findViewById<View>(R.id.removed_text) as android.widget.TextView
                hiddenTextView.setText(inflater.context.getResources().getString(R.string.hidden_item_text_hidden))
                view = fiv
            } else if (item.isStoryBoard()) {
                val itemView = ItemController(inflater.context)
                itemView.sectionViewUsageTracker = sectionViewUsageTracker
                itemView.setViewFlags(viewFlags)
                itemView.setListeners(onClickListener, onHorizontalPageChange)
                view = itemView
            } else {
                val itemsFromServer: List<ItemFromServer>? = group?.items

                // A round-up is used only off desktop, for a group of exactly one item, outside
                // flip mode and not as a nested child. The nested call passes isAlbumChild = true,
                // so it skips this branch and builds the ordinary view, which gets its item, click
                // listener and tag here.
                if (FlipboardManager.instance.isNotDesktop && itemsFromServer != null &&
                        itemsFromServer.size == 1 &&
                        !isAlbumChild && item.isRoundUp() && !flipMode) {
                    val roundupItemView = RoundUpItemView(inflater.context)
                    roundupItemView.sectionViewUsageTracker = sectionViewUsageTracker
                    roundupItemView.tag = item
                    val childView = createItemView(inflater, roundupItemView, section, group, item, flipMode, viewFlags, false, false, onClickListener, onHorizontalPageChange, true, sectionViewUsageTracker)
                    roundupItemView.setChildView(childView)
                    val newView = childView.view
                    childView.setItem(section, item)
                    newView.setOnClickListener(onClickListener)
                    newView.tag = item
                    view = roundupItemView
                } else if (item.isStatus()) {
                    view = inflater.inflate(R.layout.item_status, parent, false) as StatusItemView
                } else if (item.isVideo() && item.getVideoService() != "youtube" && item.getCustomizerVideoUrl() != null) {
                    view = StoryboardVideoItemView(inflater.context)
                } else if (item.isVideo() && item.getH264URL() != null) {
                    val videoItem = AutoPlayVideoItemView(inflater.context)
                    videoItem.sectionViewUsageTracker = sectionViewUsageTracker
                    // isFirstVideoPage is true only for the first item on the page with an H.264
                    // video, as computed in getPageForGroup, so other videos on the page do not
                    // autoplay.
                    videoItem.allowAutoPlay = isFirstVideoPage
                    videoItem.tag = item
                    view = videoItem
                } else if (item.isImage() || item.isVideo()) {

                    if (FlipboardManager.instance.isTablet) {
                        val imageView = inflater.inflate(R.layout.item_image_tablet, parent, false) as ImageItemViewTablet
                        val attribution = imageView.findViewById<View>(R.id.attribution)
                        attribution.tag = item
                        view = imageView
                    } else {
                        val inverterImageView = inflater.inflate(R.layout.item_image_phone, parent, false) as ImageItemViewPhone
                        inverterImageView.setInverted(viewFlags.inverted)
                        // The phone image goes full bleed only when the item itself fits the area
                        // and the page-level showFullBleed also holds.
                        inverterImageView.setIsFullBleed(ImageItemViewPhone.canShowFullBleed(item, viewFlags.area.getWidth(orientation == Configuration.ORIENTATION_PORTRAIT), viewFlags.area.getHeight(orientation == Configuration.ORIENTATION_PORTRAIT)) && showFullBleed)
                        view = inverterImageView
                    }

                } else if (item.isPost() || item.isPromotedAction()) {
                    // Flip mode off desktop takes precedence over numbering. A numbered section
                    // gets the enumerated layout showing positionInSection.
                    if (FlipboardManager.instance.isNotDesktop && flipMode) {
                        val postCoverView = PostCoverView(inflater.context)
                        postCoverView.setAllowAutoPlay(isFirstVideoPage)
                        postCoverView.tag = item
                        view = postCoverView
                    } else if (section.meta.numbered) {
                        val postItemEnumeratedView = inflater.inflate(R.layout.item_post_enumerated, parent, false) as PostItemEnumeratedView
                        postItemEnumeratedView.setNumber(viewFlags.positionInSection)
                        view = postItemEnumeratedView
                        postItemEnumeratedView.view.tag = item
                    } else {
                        // In a community section the item numbered 1 is kept from full bleed.
                        val isFirstInCommunity = section.isCommunity && viewFlags.positionInSection == 1
                        val canShowFullBleed = showFullBleed && item.canShowFullBleedImage(viewFlags.area.getWidth(orientation == Configuration.ORIENTATION_PORTRAIT), viewFlags.area.getHeight(orientation == Configuration.ORIENTATION_PORTRAIT)) && !isFirstInCommunity
                        if (FlipboardManager.instance.isNotDesktop) {
                            val postItemView = PostItemView(inflater.context)
                            postItemView.allowAutoPlay = isFirstVideoPage
                            // A post with at least 12 images alone on its page is a gallery.
                            // canFullBleed requires an area at the top (y 0) spanning the full
                            // width and a page of 1 or at least 3 items, so a two-item page never
                            // qualifies. mustFullBleed is applied only to non-gallery posts.
                            val isGalleryType = item.imageCount >= 12 && viewFlags.itemsOnPage == 1
                            val canFullBleed = viewFlags.area.getY(orientation == Configuration.ORIENTATION_PORTRAIT) == 0f && viewFlags.area.getWidth(orientation == Configuration.ORIENTATION_PORTRAIT) == 1f && !isFirstInCommunity && (viewFlags.itemsOnPage == 1 || viewFlags.itemsOnPage >= 3)
                            postItemView.setCanFullBleed(canFullBleed)
                            if (!isGalleryType && canShowFullBleed) {
                                postItemView.setMustFullBleed(true)
                            }
                            postItemView.setIsGalleryPost(isGalleryType)
                            view = postItemView
                        } else {
                            val postItemView = PostTabletView(inflater.context)
                            postItemView.mustFullBleed = canShowFullBleed
                            postItemView.setOneUp(viewFlags.itemsOnPage == 1)
                            view = postItemView
                        }
                        view.view.tag = item
                    }

                } else if (item.isAlbum()) {
                    // An album with null or empty items leaves view null, which leads to the
                    // flagged fallback.
                    if (item.items != null && !item.items.isEmpty()) {
                        val albumView = inflater.inflate(R.layout.item_album, parent, false) as AlbumItemView
                        val attribution = albumView.findViewById<View>(R.id.attribution)
                        attribution.tag = item
                        view = albumView
                    }

                } else if (item.isAudio()) {
                    // Wide areas get the landscape audio layout; configure always receives true
                    // along with the full-bleed flag.
                    val audioView = if (isWide)
                        inflater.inflate(R.layout.audio_item_land, parent, false) as AudioView
                    else
                        inflater.inflate(R.layout.audio_item_core, parent, false) as AudioView

                    audioView.configure(true, showFullBleed)
                    audioView.tag = item
                    view = audioView
                } else if (item.isType("list")) {
                    view = inflater.inflate(R.layout.item_list_tablet, parent, false) as ListItemView

                } else if (item.isSection() && item.getSection()?.feedType == "bundle") {
                    val packageLinkItemView = PackageLinkItemView(inflater.context)
                    packageLinkItemView.setIsFullBleed(showFullBleed)
                    view = packageLinkItemView
                    packageLinkItemView.view
                    packageLinkItemView.tag = item
                } else if (item.isSection()) {
                    view = if (isWide)
                        inflater.inflate(R.layout.section_link_item_land, parent, false) as SectionLinkItemView
                    else
                        inflater.inflate(R.layout.section_link_item_core, parent, false) as SectionLinkItemView

                    view.setIsFullBleed(showFullBleed)
                    view.view.tag = item

                } else if (item.isSectionCover()) {
                    val sectionCover = inflater.inflate(R.layout.section_cover, parent, false) as SectionCover
                    view = sectionCover
                    view.view.tag = item

                } else if (item.isActivityItem()) {
                    // refersTo must be non-null or the !! throws. hasOpaqueHeader is set on the
                    // shared flags first, so the nested child computes showFullBleed as false.
                    // Both the wrapper and the child are tagged with the referred item.
                    view = inflater.inflate(R.layout.item_activity, parent, false) as ActivityItemView
                    viewFlags.hasOpaqueHeader = true
                    val childView = createItemView(inflater, view, section, group, item.refersTo!!, flipMode, viewFlags, false, false, onClickListener, onHorizontalPageChange, true, sectionViewUsageTracker)

                    view.setChildView(childView)
                    view.view.tag = item.refersTo
                    childView.view.tag = item.refersTo
                } else if (item.isNativeAd()) {
                    // Magazine-subtype native ads wrap a nested view of refersTo and keep
                    // isFirstVideoPage, so the inner video may autoplay. The click listener and
                    // tags are attached only when there is no Facebook native ad. Other native ads
                    // use AdItemView2, full bleed when a unified DFP ad is present.
                    val isMagazineAd = item.flintAd?.sub_type == "magazine"
                    if (isMagazineAd) {
                        view = inflater.inflate(R.layout.item_native_ad, parent, false) as NativeAdItemView
                        viewFlags.hasOpaqueHeader = true
                        val childView = createItemView(inflater, view, section, group, item.refersTo!!, flipMode, viewFlags, isFirstVideoPage, false, onClickListener, onHorizontalPageChange, true, sectionViewUsageTracker)
                        val newItemView = childView.view
                        if (item.facebookNativeAd == null) {
                            newItemView.setOnClickListener(onClickListener)
                            newItemView.tag = item.refersTo
                            view.tag = item.refersTo
                        }
                        view.setChildView(childView)
                    } else {
                        val isFullBleed = item.dfpUnifiedNativeAd != null
                        view = AdItemView2(inflater.context, isFullBleed)
                    }
                } else if (item.isMraidAd()) {
                    // Reuses the view already held by the ad holder, which must exist or the !!
                    // throws. It is detached from any earlier parent so it can be attached to this
                    // page.
                    val mraidView = item.adHolder?.view!! as MraidAdItemView
                    view = mraidView
                    (mraidView.parent as? ViewGroup)?.removeView(mraidView)
                } else if (item.isMraidAdx()) {
                    val dfpMraidAdView = DfpMraidAdView(inflater.context).apply { setAdView(item.adHolder?.view!!) }
                    view = dfpMraidAdView
                    (dfpMraidAdView.parent as? ViewGroup)?.removeView(dfpMraidAdView)

                } else if (item.isRateMe()) {
                    val rateMeItemView = inflater.inflate(R.layout.item_rate_me, parent, false) as RateMeItemView
                    view = rateMeItemView

                } else if (item.isVideoAd()) {
                    val videoAdItemView = inflater.inflate(R.layout.item_video_ad, parent, false) as VideoAdItemView
                    // A video ad sharing its page with other items is drawn blended.
                    if (viewFlags.itemsOnPage > 1) {
                        videoAdItemView.blend = true
                    }
                    view = videoAdItemView
                } else if (item.type == "follow_discovery") {
                    val followDiscoveryListView = inflater.inflate(R.layout.item_follow_discovery_list, parent, false) as FollowDiscoveryListView
                    view = followDiscoveryListView
                    followDiscoveryListView.sectionViewUsageTracker = sectionViewUsageTracker
                }
            }

            // Every matched view gets a white or grey selector background according to
            // viewFlags.inverted. The fallback FlaggedItemView gets no background and no hidden
            // text.
            return if (view != null) {
                if (viewFlags.inverted)
                    view.view.setBackgroundResource(R.drawable.rich_item_white_selector)
                else
                    view.view.setBackgroundResource(R.drawable.rich_item_grey_selector)
                view
            } else {
                FlaggedItemView(inflater.context, parent, R.layout.flagged_item)
            }
        }

        // Asserts it runs on the UI thread. NO_CONTENT and LOADING groups both give a
        // SectionLoadingView, differing only in whether the spinner shows. A group with an ad
        // returns early as a full-bleed AdSectionPage holding one AdItemView, and skips the item
        // loop.
        fun getPageForGroup(activity: FlipboardActivity, section: Section, group: Group, isFavorites: Boolean, hiddenItemSet: Set<String>, itemClickListener: View.OnClickListener, onHorizontalPageChange: () -> Unit, sectionViewUsageTracker: PageCounter?, navFrom: String): SectionPage {
            FlipboardUtils.assertUiThread("SectionViewAdapter.getPageForGroup")
            val page: SectionPage
            if (group.pageType === Group.Type.NO_CONTENT) {
                val loadingView = SectionLoadingView(activity, section, navFrom)
                loadingView.hideLoading()
                page = loadingView
            } else if (group.pageType === Group.Type.LOADING) {
                val loadingView = SectionLoadingView(activity, section, navFrom)
                loadingView.showLoading()
                page = loadingView
            } else {
                val ad = group.ad
                if (ad != null) {
                    val adAd = ad.ad
                    val adPage = AdSectionPage(activity, group, section, navFrom, adAd)
                    val adItemView = View.inflate(activity, R.layout.item_ad, null) as AdItemView
                    adItemView.setAd(section, group.ad)
                    adItemView.setVideoInfo(adPage.ad)
                    adPage.addItem(adItemView as CarouselItem)
                    adPage.setFullBleed(true)
                    return adPage
                }

                page = SectionPage(activity, group, section, sectionViewUsageTracker, navFrom)
                // All one type?  If so, mark the page accordingly
                var isFirstVideoPage = true
                val inverted: Boolean
                // A page whose items are all one type is marked with that type; an empty items
                // list counts as all images. Only all-image pages on tablets are drawn inverted.
                if (group.items.all { it.type == "image" }) {
                    page.setImagePage(true)
                    inverted = FlipboardManager.instance.isTablet
                } else {
                    if (group.items.all { it.type == "video" }) {
                        page.setVideoPage(true)
                    } else if (group.items.all { it.type == "section" }) {
                        page.setSectionTilePage(true)
                    } else if (group.items.all { it.type == "audio" }) {
                        page.setAudioPage(true)
                    }
                    inverted = false
                }
                page.setInverted(inverted)

                // This orientation flag chooses areas and full-bleed flags, while createItemView
                // gets isFavorites as its flipMode.
                val flipMode = FlipboardManager.instance.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

                // An item without a type is reported and drawn as a status item, using its first
                // referring item instead when one exists.
                for (itemIndex in 0..group.items.size - 1) {
                    var item = group.items[itemIndex]
                    val type: String?
                    if (item.type == null) {
                        CrashReporter.reportCrash(IllegalStateException("Unknown item in group"), GsonHelper.toJson(item))
                        FlipLogger.MAIN.log("Not sure what kind of item %s is!", item)
                        val referringItem = item.referredByItems?.firstOrNull()
                        if (referringItem != null) {
                            item = referringItem
                        }
                        type = "status"
                    } else {
                        type = item.type
                    }

                    // Areas are looked up by item index, so the template must list at least as
                    // many areas as the group has items, or this throws.
                    val area = group.template.getAreas(flipMode)[itemIndex]

                    // Full bleed follows the area's flag for the orientation and is always turned
                    // off when the group has franchise metadata.
                    var showFullBleed = flipMode && area.getFullBleedPortrait() || !flipMode && area.getFullBleedLandscape()
                    val hasFranchise = group.franchiseMeta != null
                    if (showFullBleed && hasFranchise) {
                        showFullBleed = false
                    }
                    val hasExcerpt = item.strippedExcerptText != null && item.strippedExcerptText.isNotEmpty()
                    val hasTitle = item.title != null && item.title.isNotEmpty()

                    val inflater = LayoutInflater.from(activity)
                    var view: CarouselItem? = null
                    // A pagebox group must carry a pagebox or this throws. The hint type picks the
                    // view, and an unrecognised type leaves view null, so nothing is added for
                    // that item.
                    if (type == "pagebox") {
                        val pagebox = group.pagebox ?: throw IllegalStateException("Missing pagebox in pagebox group")
                        val pageboxHints = pagebox.getPageboxHints()
                        val isTablet = FlipboardManager.instance.isNotDesktop
                        val pageBoxItemTypeSet = listOf("pageboxCreateAccount", "pageboxAddService", "pageboxFindFriends", "pageboxCompleteProfile")
                        val pageboxType = pageboxHints.type
                        if (pageboxType == "pageboxList") {
                            view = View.inflate(activity, R.layout.item_pagebox_list, null) as PageboxList
                            page.setFullBleed(isTablet)
                        } else if (pageboxType == "pageboxGrid") {
                            view = View.inflate(activity, R.layout.item_pagebox_grid, null) as PageboxGrid
                        } else if (pageBoxItemTypeSet.contains(pageboxType)) {
                            view = PageboxItemView(activity)
                        } else if (pageboxType == "pageboxCarousel") {
                            val carouselView = View.inflate(activity, R.layout.item_pagebox_paginated_carousel, null) as PageboxPaginatedCarousel
                            page.setFullBleed(true)
                            carouselView.setItem(section, null)
                            view = carouselView
                        }

                    } else {
                        // The displayed number continues from the group's first number. For
                        // example, firstItemDisplayNumber 10 at index 2 gives 12.
                        val itemNumber = group.firstItemDisplayNumber + itemIndex
                        val itemsOnPage = group.template.numberOfItems
                        val viewFlags = ItemViewFlags(
                                area,
                                inverted = inverted,
                                hasOpaqueHeader = hasFranchise || group.hideHeader,
                                positionInSection = itemNumber,
                                itemsOnPage = itemsOnPage,
                                positionInGroup = itemIndex
                        )

                        // isFirstVideoPage becomes false after the first item with an H.264 URL.
                        // For a page holding a post with an inline video followed by a video, the
                        // post gets true and the video gets false.
                        val h264video = when {
                            item.isVideo -> item
                            item.isPost -> item.inlineH264VideoItem
                            item.isNativeAd -> item.refersTo?.inlineH264VideoItem
                            else -> null
                        }
                        val isVideoItem = h264video?.h264URL != null && isFirstVideoPage
                        if (isVideoItem) {
                            isFirstVideoPage = false
                        }

                        view = createItemView(inflater, page, section, group, item, isFavorites, viewFlags, isVideoItem, hiddenItemSet.contains(item.id), itemClickListener, onHorizontalPageChange, false, sectionViewUsageTracker)

                        val isTablet = FlipboardManager.instance.isNotDesktop
                        // The first matching branch sets the page style. A caption item always
                        // turns full bleed off. Images, videos and posts with no title, no excerpt
                        // and an available image go full bleed only on phones, when the item fits
                        // the area and showFullBleed holds.
                        if (item.captionItem != null) {
                            page.setFullBleed(false)
                        } else if (type == "image" || type == "post" && !hasExcerpt && !hasTitle && item.getAvailableImage() != null || type == "video") {
                            if (!FlipboardManager.instance.isTablet && ImageItemViewPhone.canShowFullBleed(item, area.getWidth(flipMode), area.getHeight(flipMode)) && showFullBleed) {
                                page.setFullBleed(true)
                            }
                        } else if (type == "post" || type == "promotedAction") {
                            if (!section.meta.numbered) {
                                // This counts template areas, not items. setFullBleed is called
                                // here only with true, so an earlier item's full bleed is never
                                // cleared by a later post.
                                val excessImages: Boolean = item.imageCount >= 12 && group.template.areas.size == 1
                                val displayingCaption = item.captionItem != null
                                if (!excessImages && showFullBleed) {
                                    val fullBleed = item.canShowFullBleedImage(area.getWidth(flipMode), area.getHeight(flipMode)) && !displayingCaption
                                    if (fullBleed) {
                                        page.setFullBleed(fullBleed)
                                    }
                                }
                            }
                        } else if (item.isAlbum) {
                            if (item.items != null && !item.items.isEmpty() && itemIndex == 0 && group.items.size == 1) {
                                page.setFullMargin(true)
                            }
                        } else if (type == "audio") {
                            if (!FlipboardManager.instance.isTablet && showFullBleed) {
                                page.setFullBleed(true)
                            }
                        } else if (type == "section") {
                            // Section tiles follow showFullBleed off desktop and are never full
                            // bleed on desktop.
                            page.setFullBleed(if (isTablet) showFullBleed else false)
                        } else if (type == "sectionCover" || item.isMraidAdxFullBleed) {
                            page.setInverted(true)
                            page.setFullBleed(showFullBleed)
                            page.applyCoverStyle()
                        } else if (item.isVideoAd) {
                            if (group.template.numberOfItems == 1) {
                                page.setHeaderBackground(ColorUtils.parseColorOrBlack(item.backgroundColor))
                            }
                        } else if (item.isStoryBoard) {
                            page.setAlwaysHideSeperator(true)
                        } else if (item.isMraidAd) {
                            // An MRAID ad alone on its page makes the page full bleed and
                            // inverted; with other items it gets a light background instead.
                            if (viewFlags.itemsOnPage == 1) {
                                page.setFullBleed(true)
                                page.setInverted(true)
                            } else {
                                (view as MraidAdItemView).setLightBackground(true)
                            }
                        }
                    }

                    // The muted-item check runs after the page style has been applied, so a muted
                    // item is swapped for a flagged view while the page keeps that style. Every
                    // added view gets the item click listener plus a TagClickListener at index 0.
                    if (view != null) {
                        if (section.isMutedItem(item)) {
                            view = FlaggedItemView(activity, page, R.layout.flagged_item)
                        }
                        view.view.setOnClickListener(itemClickListener)
                        view.setClickListener(0, TagClickListener(view.view, activity, section))
                        page.addItem(view)
                    }
                }
            }

            return page
        }
    }


}
