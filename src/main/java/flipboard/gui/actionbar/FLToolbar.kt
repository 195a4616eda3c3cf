/*
 * Extends the support Toolbar into an app bar whose look and contents come from XML attributes.
 * The constructor wraps the context in one of three themes and reads the attributes. initialize
 * then sets the back arrow or custom title, adds the optional follow button, busy view and title
 * view, and applies colors. Menu clicks reach super only through one dispatcher that walks a
 * listener list, so each populate method adds its own listener instead of replacing earlier ones.
 * populateFeedItemMenu and populateWebMenu rebuild the menu from a resource, prune items and
 * retint icons by the inverted and tabletFooter flags, and dispatchDraw paints a divider over the
 * children.
 */
package flipboard.gui.actionbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.v4.content.res.ResourcesCompat
import android.support.v4.widget.TextViewCompat
import android.support.v7.widget.Toolbar
import android.text.SpannableString
import android.text.Spanned
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import flipboard.app.R
import app.ui.ColorUtils
import app.ui.MutableLazy
import app.ui.StringFormatter
import app.ui.capitalize
import app.ui.getColorCompat
import app.ui.getDrawableOrThrow
import flipboard.gui.FLBusyView
import flipboard.gui.FLTextView
import flipboard.gui.FollowButton
import flipboard.gui.LikeFailureMessages
import flipboard.gui.community.CommunityJoinButton
import flipboard.gui.item.WebDetailView
import flipboard.model.ConfigService
import flipboard.model.FeedItem
import flipboard.service.FacebookMessengerProxy
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.CustomTypefaceSpan
import flipboard.util.FlipboardUtils
import flipboard.util.NativeAdHelper
import flipboard.util.SaveImageChecker
import flipboard.util.activity

class FLToolbar : Toolbar {
    private var homeEnabled = false
    private var showFlipboardLogo = false
    private var inverted: Boolean = false
    private var tabletFooter = false

    private var titleText: String? = null
    /**
     * Bit mask from the contentViews attribute: 0x1 adds the title view, 0x2 the follow button and
     * 0x4 the busy view. For example, 5 adds the title and busy view but no follow button.
     */
    private var contentViews = 0
    private var dividerEnabled: Boolean = false
    private var dividerColor: Int = 0
    /**
     * Horizontal inset in pixels, applied to both ends of the divider. It starts as
     * container_margin and may be overridden by the dividerInsets attribute.
     */
    private var dividerInsets: Int = 0
    /**
     * Only its color is ever set, from dividerColor in invalidateDivider. It is assigned in the
     * constructor before readAttributes, because readAttributes calls setDividerEnabled and so
     * touches it.
     */
    private val dividerPaint: Paint
    private var originLabel: String? = null
    private var followButton: FollowButton? = null
    private var sectionLabelView: TextView? = null

    private var titleTextView: FLTextView? = null

    private var loadingIndicator: FLBusyView? = null
    /**
     * Replaced on each populateFeedItemMenu call; the same observer is handed to the
     * CommentaryAttachListener for the like item.
     */
    private var commentaryObserver: FeedItem.CommentaryChangedObserver? = null
    /**
     * View placed in the title slot by replaceCustomTitleView; at most one is attached at a time,
     * since each replacement removes the previous one.
     */
    private var customTitleView: View? = null

    // Square loading indicator that fits inside the toolbar's minimum height.
    private var busyViewSize by MutableLazy { minimumHeight - 2 * contentInsetStart }

    /**
     * Returns the built-in title text view when the contentViews mask created one, otherwise the
     * custom title view, or null if neither exists.
     */
    val titleView: View?
        get() = if (titleTextView != null) titleTextView else customTitleView

    /**
     * Reads from titleTextView rather than the base Toolbar's own title, so the result is null
     * whenever the title bit was not set.
     */
    override fun getTitle(): CharSequence? = titleTextView?.text

    /**
     * Index 0 holds the newest listener, because addOnMenuItemClickListener inserts at the front.
     * The dispatcher uses any, so it stops at the first listener that returns true.
     */
    private val onMenuItemClickListeners = ArrayList<Toolbar.OnMenuItemClickListener>()

    // Dispatches menu clicks to the registered listeners, most recently added first.
    private val menuItemClickListener = Toolbar.OnMenuItemClickListener { menuItem ->
        onMenuItemClickListeners.any { it.onMenuItemClick(menuItem) }
    }

    /**
     * The context is themed before super runs, so the base Toolbar reads its style from
     * FLToolbar_Regular, _Inverted or _TabletFooter. dividerInsets and dividerPaint must be set
     * before readAttributes, which may override the inset and calls setDividerEnabled. initialize
     * must come last because it builds views from the flags just read.
     */
    constructor(context: Context, attrs: AttributeSet) : super(createThemedContext(context, attrs, 0), attrs) {
        val a = getContext().resources
        dividerInsets = a.getDimensionPixelSize(R.dimen.container_margin)
        dividerPaint = Paint()
        readAttributes(attrs)
        initialize()
    }

    /**
     * Leaves the view hierarchy untouched when no custom title is set; the field is cleared either
     * way.
     */
    private fun removeCustomTitleView() {
        if (customTitleView != null) removeView(customTitleView)
        customTitleView = null
    }

    private val isLoadingIndicatorInitialized: Boolean
        get() = loadingIndicator != null

    /**
     * Adds the follow button, then the busy view, then the title, each only if its bit in
     * contentViews is set. The created views are kept in fields so later setters can reach them.
     */
    private fun addContentViews() {
        val hasFollowButton = contentViews and 0x2 == 0x2
        val hasTitle = contentViews and 0x1 == 0x1
        val hasLoadingIndicator = contentViews and 0x4 == 0x4
        // The start content inset doubles as the busy view's top and bottom margin. busyViewSize
        // is minimumHeight minus two insets, so height 56 with inset 16 gives a 24-pixel square
        // with 16 above and below, exactly filling the minimum height.
        val margin = contentInsetStart
        // For logged-out users the follow button is never created, so followButton stays null and
        // setFollowButtonSection and setFollowButtonVisibility do nothing.
        if (hasFollowButton && !FlipboardManager.instance.isLoggedOut) {
            val v = FollowButton(activity)
            v.setInverted(inverted)
            val layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.END or Gravity.CENTER_VERTICAL)
            resources.run { layoutParams.marginEnd = getDimensionPixelSize(R.dimen.spacing_12) }
            addView(v, layoutParams)
            followButton = v
        }
        if (hasLoadingIndicator) {
            val loadingIndicator = FLBusyView(activity)
            // Starts hidden; callers reach it through getLoadingIndicator to show it.
            loadingIndicator.visibility = View.GONE
            loadingIndicator.id = R.id.loading_indicator_spinner
            val busyViewSize = this.busyViewSize
            val layoutParams = LayoutParams(busyViewSize, busyViewSize, Gravity.START or Gravity.CENTER_VERTICAL)
            layoutParams.setMargins(0, margin, 0, margin)
            addView(loadingIndicator, layoutParams)
            this.loadingIndicator = loadingIndicator
        }
        if (hasTitle) {
            val titleTextView = FLTextView(context)
            titleTextView.setTextColor(context.getColorCompat(if (inverted) R.color.white else R.color.true_black))
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.header_title_fltoolbar))
            titleTextView.maxLines = 2
            // Skipped in the layout editor preview, so the preview does not touch
            // FlipboardManager.instance.
            if (!isInEditMode) {
                titleTextView.typeface = FlipboardManager.instance.medium2
            }
            // Shrinks the text in 1-pixel steps, from header_title_fltoolbar down to
            // header_title_fltoolbar_min, so a long title fits within its two lines.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(titleTextView,
                    resources.getDimensionPixelSize(R.dimen.header_title_fltoolbar_min),
                    resources.getDimensionPixelSize(R.dimen.header_title_fltoolbar), 1, TypedValue.COMPLEX_UNIT_PX)
            val layoutParams = LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER)
            addView(titleTextView, layoutParams)
            this.titleTextView = titleTextView
            // Pushes the titleText attribute through the overridden setTitle, which only has an
            // effect now that titleTextView is assigned.
            title = titleText
        }
    }

    /**
     * Rebuilds the navigation icon from homeEnabled and inverted and, when showFlipboardLogo is
     * set, replaces the title slot. Called from initialize and again by configure.
     */
    private fun updateNavigation() {
        if (isHomeEnabled) {
            val drawable = context.getDrawableOrThrow(R.drawable.ic_arrow_back)
            val color = if (inverted) Color.WHITE else Color.BLACK
            // API 21 and later tint through ColorUtils.tintDrawable; older versions set a color
            // filter on a mutated drawable so other users of the same resource are not recolored.
            if (Build.VERSION.SDK_INT >= 21) {
                navigationIcon = ColorUtils.tintDrawable(drawable, color)
            } else {
                val d = drawable.mutate()
                d.colorFilter = ColorUtils.colorFilterFor(color)
                navigationIcon = drawable
            }
            setNavigationContentDescription(R.string.back_button)
            // The arrow acts like the system back key by calling the activity's onBackPressed.
            setNavigationOnClickListener { activity.onBackPressed() }
        } else {
            navigationIcon = null
        }

        if (showFlipboardLogo) {
            val upToFlipboard = LayoutInflater.from(context).inflate(R.layout.toolbar_up_to_flipboard, this, false)
            val upToFlipboardText = upToFlipboard.findViewById<View>(R.id.toolbar_up_text) as FLTextView
            val string = resources.getString(R.string.read_more_on_flipboard)
            // The search runs on a lowercased copy so the word is found in any capitalization. The
            // found range is then bolded in the original string with CustomTypefaceSpan; if the
            // word is absent, the text stays plain.
            val colorheader = string.toLowerCase()
            val targetString = "flipboard"
            val index = colorheader.indexOf(targetString)
            if (index >= 0) {
                val str = SpannableString(string)
                val currentFont = FlipboardManager.instance.bold2
                str.setSpan(CustomTypefaceSpan(currentFont), index, index + targetString.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                upToFlipboardText.text = str
            } else {
                upToFlipboardText.text = string
            }
            upToFlipboardText.maxLines = 2
            upToFlipboardText.setTextColor(if (inverted) Color.WHITE else Color.BLACK)
            upToFlipboard.setOnClickListener(SingleItemBackClickListener(this))
            replaceCustomTitleView(upToFlipboard, Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            // In logo mode the like item is dropped and every other item is pushed into the
            // overflow menu.
            hideUnusedMenuItems()
        } else {
            // Only the logo is cleared here; a custom title view added earlier stays in place.
            logo = null
        }
    }

    /**
     * Reapplies the inverted-dependent colors to the views that exist; followButton and
     * titleTextView may be null if their bits were not set.
     */
    private fun refreshColors() {
        followButton?.setInverted(inverted)
        titleTextView?.setTextColor(context.getColorCompat(if (inverted) R.color.white else R.color.true_black))

        // -1 means the divider color follows the theme.
        if (dividerColor == -1) {
            dividerColor = defaultDividerColor
        }
        if (dividerEnabled) {
            invalidateDivider()
        }
    }

    /**
     * The like item is removed before counting, so the loop covers only the remaining items. Items
     * added later keep their own show-as-action setting.
     */
    private fun hideUnusedMenuItems() {
        val menu = menu
        menu.removeItem(likeMenuItemId)
        val viewCount = menu.size()
        for (i in 0 until viewCount) {
            val menuItem = menu.getItem(i)
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
        }
    }

    /**
     * setDividerEnabled calls this even when disabling, so the redraw drops the line.
     */
    private fun invalidateDivider() {
        dividerPaint.color = dividerColor
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (dividerEnabled) {
            // Draws after super, so the divider lies on top of the children, flush with the bottom
            // padding and offset by scroll. For example, height 56, no padding and dividerHeight 1
            // give a strip from y 55 to 56, inset by dividerInsets at both sides.
            val yPos = (scrollY.toFloat() + height.toFloat() - paddingBottom.toFloat() - dividerHeight.toFloat())
            canvas.drawRect(
                    (scrollX + dividerInsets).toFloat(),
                    yPos,
                    (scrollX + width - dividerInsets).toFloat(),
                    yPos + dividerHeight,
                    dividerPaint
            )
        }
    }

    /**
     * Used only when dividerColor holds the -1 marker; it is resolved once, in refreshColors.
     */
    private val defaultDividerColor: Int
        get() = context.getColorCompat(if (inverted) R.color.separator_inverted else R.color.separator)

    fun getDividerEnabled() = dividerEnabled

    /**
     * Throws instead of returning null when the busy view was never created (bit 0x4 unset) or was
     * removed by addSstreamHomeButton.
     */
    fun getLoadingIndicator(): FLBusyView? {
        if (isLoadingIndicatorInitialized) {
            return loadingIndicator
        } else {
            throw RuntimeException("No FLBusyView in this FLToolbar")
        }
    }

    /**
     * Inflates with this toolbar as parent, which only resolves layout params. The view is then
     * attached through replaceCustomTitleView with the shared TITLE_LAYOUT_PARAMS, which fill the
     * toolbar height and center the view.
     */
    fun setCustomTitleView(layout: Int) {
        replaceCustomTitleView(LayoutInflater.from(context).inflate(layout, this, false),
                TITLE_LAYOUT_PARAMS)
    }

    fun setDividerEnabled(enabled: Boolean) {
        dividerEnabled = enabled
        invalidateDivider()
    }

    fun setFollowButtonVisibility(visibility: Int) {
        followButton?.let { it.visibility = visibility }
    }

    /**
     * Only stores the flag. Colors, the navigation icon and menu tints pick it up the next time
     * updateNavigation, refreshColors, updateMenuIcons or a populate method runs.
     */
    fun setInverted(inverted: Boolean) {
        this.inverted = inverted
    }

    val isInverted: Boolean
        get() = inverted

    /**
     * Every listener other than the internal dispatcher is ignored; extra listeners go through
     * addOnMenuItemClickListener instead.
     */
    override fun setOnMenuItemClickListener(listener: Toolbar.OnMenuItemClickListener) {
        if (listener === menuItemClickListener) {
            super.setOnMenuItemClickListener(listener)
        }
    }

    /**
     * Routes through setTitle(CharSequence), so resource titles also land in titleTextView.
     */
    override fun setTitle(titleResId: Int) {
        title = resources.getString(titleResId)
    }

    /**
     * Turns auto-sizing off, leaving whatever text size the view has at that moment.
     */
    fun resetTitleSize() {
        titleTextView?.let {
            TextViewCompat.setAutoSizeTextTypeWithDefaults(it, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE)
        }
    }

    fun hideSectionLabel() {
        sectionLabelView?.let {
            it.visibility = View.GONE
        }
    }

    val isHomeEnabled: Boolean
        get() = homeEnabled

    /**
     * The dispatcher is installed first, and refreshColors runs after addContentViews so it can
     * reach the new follow button and title. NavMenuClickListener is added last, so listeners
     * added by later populate calls are asked before it. Each call adds another set of content
     * views and another NavMenuClickListener.
     */
    fun initialize() {
        setOnMenuItemClickListener(menuItemClickListener)
        updateNavigation()
        addContentViews()
        refreshColors()
        addOnMenuItemClickListener(NavMenuClickListener(this))
    }

    /**
     * Each attribute falls back to the field's current value, so defaults come from the field
     * initializers or, for dividerInsets, from the constructor. The typed array is recycled even
     * if a read throws.
     */
    private fun readAttributes(attrs: AttributeSet) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.FLToolbar, 0, 0)
        try {
            homeEnabled = a.getBoolean(R.styleable.FLToolbar_homeEnabled, homeEnabled)
            showFlipboardLogo = a.getBoolean(R.styleable.FLToolbar_showFlipboardLogo, showFlipboardLogo)
            inverted = a.getBoolean(R.styleable.FLToolbar_inverted, inverted)
            tabletFooter = a.getBoolean(R.styleable.FLToolbar_tabletFooter, tabletFooter)
            titleText = a.getString(R.styleable.FLToolbar_titleText) ?: titleText
            contentViews = a.getInt(R.styleable.FLToolbar_contentViews, contentViews)
            // Default divider color depends on inverted status.
            setDividerEnabled(a.getBoolean(R.styleable.FLToolbar_dividerEnabled, dividerEnabled))
            // Read after setDividerEnabled, so the paint keeps its old color until refreshColors
            // calls invalidateDivider during initialize. Without the attribute the value stays 0,
            // which is fully transparent.
            dividerColor = a.getColor(R.styleable.FLToolbar_dividerColor, dividerColor)
            dividerInsets = a.getDimensionPixelSize(R.styleable.FLToolbar_dividerInsets, dividerInsets)
        } finally {
            a.recycle()
        }
    }

    /**
     * Has no effect when no follow button was created; otherwise the button is bound to the
     * section and made visible.
     */
    fun setFollowButtonSection(section: Section, from: String) {
        followButton?.let {
            it.setSection(section)
            it.from = from
            it.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Without a title view the text is dropped; the base Toolbar's own title is not filled.
     */
    override fun setTitle(s: CharSequence?) {
        titleTextView?.run { setText(s) }
    }

    private fun replaceCustomTitleView(v: View, layoutParams: ViewGroup.LayoutParams) {
        removeCustomTitleView()
        customTitleView = v
        addView(v, layoutParams)
    }

    /**
     * Creates the join button view once and reuses it on later calls; hideSectionLabel only hides
     * it. Gravity puts it at the end when isNotDesktop is true, and at the start otherwise.
     */
    fun showSectionLabel(section: Section, from: String) {
        if (sectionLabelView == null) {
            sectionLabelView = CommunityJoinButton(activity, section, from).joinButtonView.apply {
                val gravity = Gravity.CENTER_VERTICAL or if (FlipboardManager.instance.isNotDesktop) Gravity.END else Gravity.START
                val layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity)
                addView(this, layoutParams)
            }
        }
        sectionLabelView?.let {
            it.visibility = View.VISIBLE
        }
    }

    /**
     * originLabel is only stored, while the navigation icon and logo are rebuilt at once from the
     * new flags.
     */
    fun configure(homeEnabled: Boolean, showFlipboardLogo: Boolean, originLabel: String?) {
        this.homeEnabled = homeEnabled
        this.showFlipboardLogo = showFlipboardLogo
        this.originLabel = originLabel
        updateNavigation()
    }

    /**
     * Retints after inflating so resource icons match the toolbar's colors. The base inflateMenu
     * adds items to the existing menu rather than replacing it.
     */
    override fun inflateMenu(resId: Int) {
        super.inflateMenu(resId)
        updateMenuIcons()
    }

    /**
     * Added with order 0 and left untinted until updateMenuIcons runs.
     */
    fun addMenuItem(id: Int, title: CharSequence): MenuItem {
        return menu.add(Menu.NONE, id, 0, title)
    }

    /**
     * Returns early for unknown ids or when nothing changes, so an icon is retinted only on a
     * switch from hidden to visible. The compose item and a checked like item keep their own
     * colors.
     */
    fun setMenuItemVisible(id: Int, visible: Boolean) {
        val menuItem = menu.findItem(id)
        if (menuItem == null || menuItem.isVisible == visible) {
            return
        }
        menuItem.isVisible = visible

        if (visible && menuItem.itemId != flipComposeMenuItemId && (menuItem.itemId != likeMenuItemId || !menuItem.isChecked)) {
            val drawable = menuItem.icon
            if (drawable != null) {
                // Same choice as iconTintColor: nav_gray for a tablet footer, otherwise white when
                // inverted and black when not.
                val color = if (tabletFooter) {
                    context.getColorCompat(R.color.nav_gray)
                } else {
                    if (inverted) Color.WHITE else Color.BLACK
                }
                menuItem.icon = ColorUtils.tintDrawable(drawable, color)
            }
        }
    }

    fun setMenuItemTitle(id: Int, title: String) {
        menu.findItem(id)?.let {
            it.title = title
        }
    }

    /**
     * Adds the debug menu only when the section's ad hints yield an ad unit id and the preference
     * flag is on. With a null section the id is null, so populateWebMenu's call adds nothing.
     */
    fun configureDfpDebugMenu(section: Section? = null) {
        val adUnitId = section?.meta?.adHints?.let { NativeAdHelper.findDfpAdUnit(it) }?.unit_id
        if (adUnitId != null && FlipboardManager.instance.sharedPreferences.getBoolean("pref_key_enable_dfp_debug_menu_in_toolbar", false)) {
            inflateMenu(R.menu.dfp_debug_menu)
            addOnMenuItemClickListener(DfpDebugMenuClickListener(this, adUnitId))
        }
    }

    /**
     * Inserted at child index 0 so it precedes the other children. Auto-sizing runs from 14 down
     * to 11 dp in 1 dp steps to keep the text on one line.
     */
    fun addSstreamHomeButton(originSection: Section, from: String, titleOverride: String?) {
        val homeButtonLayoutId = if (inverted) R.layout.actionbar_home_button_sstream_inverted else R.layout.actionbar_home_button_sstream
        val homeButton = activity.layoutInflater.inflate(homeButtonLayoutId, this, false) as Button
        homeButton.maxLines = 1
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(homeButton, 11, 14, 1, TypedValue.COMPLEX_UNIT_DIP)
        var title: String? = titleOverride
        if (title == null) {
            title = originSection.displayTitle
        }
        homeButton.text = title
        homeButton.setPadding(homeButton.paddingLeft, 0, homeButton.paddingRight, 0)
        addView(homeButton, 0, LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.START or Gravity.CENTER_VERTICAL))

        val homeButtonClickListener = SwitchAppClickListener(this, originSection, from)
        homeButton.setOnClickListener(homeButtonClickListener)
        // The button and the navigation icon share one listener, which replaces the back-press
        // handler set by updateNavigation.
        setNavigationOnClickListener(homeButtonClickListener)

        // replace the loading indicator with the home button!
        if (isLoadingIndicatorInitialized) {
            removeView(loadingIndicator)
            // With the field nulled, getLoadingIndicator throws from now on.
            loadingIndicator = null
        }
    }

    /**
     * Clears the menu and reinflates social_actions, then removes each item that the item, service
     * or user state does not allow. Retinting comes last so only surviving icons are touched.
     */
    fun populateFeedItemMenu(
            section: Section,
            item: FeedItem,
            showLike: Boolean,
            showComment: Boolean,
            originalItem: FeedItem,
            from: String,
            showReport: Boolean) {
        val service = FlipboardManager.instance.getConfigService("flipboard")
        val commentaryObserver = ActionBarCommentaryObserver(this, service)
        this.commentaryObserver = commentaryObserver
        // Both the like item and the social share item require the user's social setting and
        // showLike.
        val isSocialEnabled = FlipboardManager.instance.user.isSocialEnabled && showLike
        val menu = menu
        menu.clear()
        val inflater = activity.menuInflater
        inflater.inflate(R.menu.social_actions, menu)

        if (isSocialEnabled && originalItem.canShare(service)) {
            menu.findItem(shareSocialMenuItemId)
                    .setTitle(capitalize(service.singularShareItemString()))
                    .setIcon(FlipboardUtils.getShareActionIconRes(service))
        } else {
            menu.removeItem(shareSocialMenuItemId)
        }
        if (!originalItem.canShareLink) {
            menu.removeItem(shareSystemMenuItemId)
        } else if (FacebookMessengerProxy.canForwardToMessenger) {
            val shareSystemMenuItem = menu.findItem(shareSystemMenuItemId)
            if (shareSystemMenuItem != null) {
                shareSystemMenuItem.setIcon(R.drawable.actionbar_facebook_messenger)
            }
        }
        val likeableItem = item.itemForFlipboardLike
        if (isSocialEnabled && likeableItem != null) {
            val liked = likeableItem.isLiked
            val likeItem = menu.findItem(likeMenuItemId)
                    .setTitle(capitalize(LikeFailureMessages.getLikeLabel(activity, service)))
                    .setIcon(getLikeIcon(service, liked))
            likeItem.isChecked = liked
            // A new attach listener is added on every call, tying the observer to this view's
            // attach state for the likeable item.
            addOnAttachStateChangeListener(CommentaryAttachListener(likeableItem, commentaryObserver))
        } else {
            menu.removeItem(likeMenuItemId)
        }
        if (item.primaryItem.canReply && showComment) {
            menu.findItem(commentMenuItemId).setIcon(FlipboardUtils.getReplyActionIconRes(service))
        } else {
            menu.removeItem(commentMenuItemId)
        }
        if (originalItem.canShareLink) {
            val shareItem = menu.findItem(flipMenuItemId)
            shareItem.title = capitalize(resources.getString(R.string.add_button))
        } else {
            menu.removeItem(flipMenuItemId)
        }
        if (!SaveImageChecker.isImageSavable(originalItem)) {
            menu.removeItem(saveImageMenuItemId)
        }
        val reader = FlipboardManager.instance.user.primaryService
        if (originalItem.canShareLink && reader?.displayName() != null && FlipboardManager.instance.user.isSocialEnabled) {
            val readLater = menu.findItem(readLaterMenuItemId)
            readLater.title = StringFormatter.format(context.getString(R.string.save_to_service_format),
                    reader.displayName())
        } else {
            menu.removeItem(readLaterMenuItemId)
        }
        // View on web needs a non-blank URL. The first entry of urls is used, falling back to
        // sourceURL when urls is null or empty.
        if ((originalItem.urls?.firstOrNull() ?: originalItem.sourceURL).isNullOrBlank()) {
            menu.removeItem(viewOnWebMenuItemId)
        }
        // Mark unread stays only for an item that can be read and unread and is currently read.
        if (!originalItem.canRead || !originalItem.canUnread || !originalItem.isRead) {
            menu.removeItem(markUnreadMenuItemId)
        }
        if (!showReport) {
            menu.removeItem(reportMenuItemId)
        }
        // Show less requires both showReport and a topic locale match.
        if (!FlipboardManager.instance.isTopicLocaleMatch || !showReport) {
            menu.removeItem(showLessMenuItemId)
        }

        configureDfpDebugMenu(section)
        // Added after any debug listener from configureDfpDebugMenu, so this listener is asked
        // first.
        addOnMenuItemClickListener(ItemMenuClickListener(this, section, originalItem, from, likeableItem, item, showLike))
        updateMenuIcons()
        if (showFlipboardLogo) {
            hideUnusedMenuItems()
        }
    }

    /**
     * Populates the action bar using the given WebDetailView.
     */
    fun populateWebMenu(webDetailView: WebDetailView, section: Section?, from: String) {
        val menu = menu
        menu.clear()
        activity.menuInflater.inflate(R.menu.url_actions, menu)
        configureDfpDebugMenu()
        // The web listener goes to the front of the list, ahead of the listeners from earlier
        // populate calls.
        addOnMenuItemClickListener(WebDetailMenuClickListener(this, webDetailView, section, from))
        updateMenuIcons()
    }

    /**
     * tabletFooter wins over inverted, so a footer that is also inverted still gets nav_gray.
     */
    private val iconTintColor: Int
        get() = when {
            tabletFooter -> context.getColorCompat(R.color.nav_gray)
            inverted -> Color.WHITE
            else -> Color.BLACK
        }

    /**
     * Liked icons are brand_red whatever the theme. mutate keeps the tint from reaching other
     * users of the same resource, and the !! makes a missing resource throw.
     */
    fun getLikeIcon(service: ConfigService, on: Boolean): Drawable {
        val tintColor = if (on) context.getColorCompat(R.color.brand_red) else iconTintColor
        val drawableId = FlipboardUtils.getLikeActionIconRes(service, on)
        val drawable = ResourcesCompat.getDrawable(resources, drawableId, null)!!.mutate()
        ColorUtils.tintDrawable(drawable, tintColor)
        return drawable
    }

    /**
     * Tints every icon with iconTintColor except the compose item and a checked like item, whose
     * red from getLikeIcon must survive.
     */
    fun updateMenuIcons() {
        val menu = menu
        val viewCount = menu.size()
        for (i in 0 until viewCount) {
            val menuItem = menu.getItem(i)

            if (!(menuItem.itemId == flipComposeMenuItemId || menuItem.itemId == likeMenuItemId && menuItem.isChecked)) {
                val drawable = menuItem.icon
                if (drawable != null) {
                    val color = iconTintColor
                    menuItem.icon = ColorUtils.tintDrawable(drawable, color)
                }
            }
        }
    }

    fun addOnMenuItemClickListener(listener: Toolbar.OnMenuItemClickListener) {
        onMenuItemClickListeners.add(0, listener)
    }

    // Subtitles are not shown by this toolbar.
    override fun setSubtitle(s: CharSequence) {
    }

    override fun setSubtitle(resId: Int) {}

    override fun getSubtitle(): CharSequence? {
        return null
    }

    override fun setSubtitleTextColor(color: Int) {}

    override fun setTitleTextAppearance(context: Context, resId: Int) {}

    override fun setSubtitleTextAppearance(context: Context, resId: Int) {}

    companion object {
        /**
         * One params instance shared by every custom title set through setCustomTitleView.
         */
        private val TITLE_LAYOUT_PARAMS = Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER)
        val commentMenuItemId = R.id.menu_comment
        val shareSocialMenuItemId = R.id.menu_share_social
        val shareSystemMenuItemId = R.id.menu_share_system
        val flipMenuItemId = R.id.menu_flip
        @JvmField
        val saveImageMenuItemId = R.id.menu_save_image
        val likeMenuItemId = R.id.menu_like
        val readLaterMenuItemId = R.id.menu_read_later
        val viewOnWebMenuItemId = R.id.menu_view_on_web
        val showLessMenuItemId = R.id.menu_show_less_like_this
        val reportMenuItemId = R.id.menu_report
        val markUnreadMenuItemId = R.id.menu_mark_unread
        private val flipComposeMenuItemId = R.id.menu_flip_compose

        /**
         * Reads inverted and tabletFooter before the Toolbar superclass exists, since the theme
         * must be fixed before super runs. tabletFooter takes precedence over inverted.
         */
        private fun createThemedContext(context: Context, attrs: AttributeSet, defStyleAttr: Int): Context {
            val a = context.obtainStyledAttributes(attrs, R.styleable.FLToolbar, defStyleAttr, 0)
            val inverted = a.getBoolean(R.styleable.FLToolbar_inverted, false)
            val tabletFooter = a.getBoolean(R.styleable.FLToolbar_tabletFooter, false)
            a.recycle()
            val styleId = when {
                tabletFooter -> R.style.FLToolbar_TabletFooter
                inverted -> R.style.FLToolbar_Inverted
                else -> R.style.FLToolbar_Regular
            }
            return ContextThemeWrapper(context, styleId)
        }

        /**
         * Divider thickness in pixels, shared by all instances through the companion.
         */
        private var dividerHeight = 1
    }
}
