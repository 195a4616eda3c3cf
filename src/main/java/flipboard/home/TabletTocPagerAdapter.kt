/*
 * Builds and serves the pages of the tablet contents flip view. These are an optional cover page
 * and a contents page that shows the user's avatar, name and magazine count, a TocView of
 * sections, and buttons for account, search, notifications and refresh. Both pages are inflated
 * once in init and reused, so instantiateItem and destroyItem only add and remove them. Remote
 * config decides whether the cover exists, which moves the contents page between positions 0 and
 * 1. User-change and unread-notification events rebind the header and the badge on the main
 * thread, through subscriptions bound to the root view.
 */
package flipboard.home

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import flipboard.app.R
import app.onboarding.OnboardingUtil
import app.ui.StringFormatter
import app.ui.observeOnMainThread
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import flipboard.activities.FlipboardActivity
import flipboard.flip.BasePagerAdapter
import flipboard.gui.FLStaticTextView
import flipboard.gui.FLTextView
import flipboard.gui.notifications.NotificationsView
import flipboard.gui.personal.TocView
import flipboard.gui.toc.CoverPage
import flipboard.service.FlipboardManager
import flipboard.service.User
import flipboard.util.ImageManager
import flipboard.util.bindToView

class TabletTocPagerAdapter(private val activity: FlipboardActivity, model: TabletTocActivity.TabletTocViewModel, root: ViewGroup)
    : BasePagerAdapter() {

    private val coverPage: CoverPage
    private val tocPage: View
    private val avatarImage: ImageView
    private val userName: FLTextView
    private val userInfo: FLStaticTextView
    /**
     * Public so that UnreadBadgeObserver can show or hide it.
     */
    val notificationsBadge: android.view.View

    init {
        coverPage = activity.layoutInflater.inflate(R.layout.tablet_cover_page, root, false) as CoverPage
        coverPage.initialize()

        tocPage = activity.layoutInflater.inflate(R.layout.tablet_toc, root, false)
        avatarImage = tocPage.findViewById<ImageView>(R.id.toc_page_avatar)
        userName = tocPage.findViewById<FLTextView>(R.id.toc_page_user_name)
        userInfo = tocPage.findViewById<FLStaticTextView>(R.id.toc_page_user_info)
        notificationsBadge = tocPage.findViewById<android.view.View>(R.id.toc_page_notifications_badge)

        val sectionsContainer = tocPage.findViewById<ViewGroup>(R.id.toc_page_sections_container)
        val tocView = TocView(activity, model, false, false, null, null, true, 10)

        sectionsContainer.addView(tocView.getView())
        // Binds the header once here; later rebinds come from UserChangeObserver.
        bindUser(FlipboardManager.instance.user)

        OnboardingUtil.userChanges.events()
                .observeOnMainThread()
                .doOnNext(UserChangeObserver(this))
                .bindToView(root)
                .subscribe()

        // The badge is not set here, only when the first UNREAD_NOTIFICATIONS_UPDATED event
        // arrives, so until then it keeps the visibility from its layout.
        FlipboardManager.instance.user.eventBus.eventsFor(User.Message.UNREAD_NOTIFICATIONS_UPDATED)
                .observeOnMainThread()
                .doOnNext(UnreadBadgeObserver(this))
                .bindToView(root)
                .subscribe()

        tocPage.findViewById<android.view.View>(R.id.toc_page_account).setOnClickListener(AccountClickListener(this))
        tocPage.findViewById<android.view.View>(R.id.toc_page_search).setOnClickListener(SearchClickListener(this))
        tocPage.findViewById<android.view.View>(R.id.toc_page_notifications_container)
                .setOnClickListener(NotificationsClickListener(this, model))
        tocPage.findViewById<android.view.View>(R.id.toc_page_refresh).setOnClickListener(RefreshClickListener(tocView))
    }

    fun openSearch() {
        SearchFragment().showIfActive(activity, "search")
    }

    fun openProfile() {
        ProfileFragment().showIfActive(activity, "profile")
    }

    fun bindUser(user: User) {
        if (!user.isAnonymous()) {
            // A signed-in user is expected to have a "flipboard" account; if there is none, this
            // throws.
            val smartAccount = user.getAccount("flipboard") ?: throw KotlinNullPointerException()
            if (smartAccount.icon == null) {
                avatarImage.setImageResource(R.drawable.avatar_default)
            } else {
                ImageManager.createLoader(activity)
                    .circleCrop()
                    .placeholder(R.drawable.avatar_default)
                    .load(smartAccount.icon)
                    .into(avatarImage)
            }

            userName.text = smartAccount.name
            val sections = user.magazines
            // Picks singular or plural text and formats it with the count. For example, 1 magazine
            // uses n_magazine and 3 use n_magazines. With no magazines the line is hidden.
            if (sections.isNotEmpty()) {
                val sectionCount = sections.size
                val sectionString = if (sectionCount == 1) activity.resources.getString(R.string.n_magazine)
                        else activity.resources.getString(R.string.n_magazines)
                userInfo.text = StringFormatter.format(sectionString, sectionCount)
                userInfo.visibility = View.VISIBLE
            } else {
                userInfo.visibility = View.GONE
            }
        } else {
            // Anonymous users see an edit-account prompt, placeholder text and the default avatar.
            val resources = activity.resources
            userName.text = resources.getString(R.string.fl_account_edit_title)
            userInfo.text = resources.getString(R.string.flipboard_account_username_placeholder_text)
            userInfo.visibility = View.VISIBLE
            avatarImage.setImageResource(R.drawable.avatar_default)
        }
    }

    fun openNotifications(notificationsViewModel: NotificationsView.NotificationsViewModel) {
        val fragment = NotificationsFragment()
        // The model is set before the dialog is shown because the fragment reads it in
        // onCreateView; a fragment that the system restores looks the model up itself.
        fragment.model = notificationsViewModel
        fragment.showIfActive(activity, "notifications")
    }

    override fun getCount(): Int {
        return if (hasCover()) 2 else 1
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Maps the position to a prebuilt page. With a cover, 0 is the cover and 1 the contents.
        // Without one, the contents page is 0 and the cover position is -1, which never matches.
        val view = when (position) {
            getCoverPosition() -> {
                coverPage
            }
            getTocPosition() -> {
                tocPage
            }
            else -> {
                throw IllegalArgumentException("position doesn't exist: " + position)
            }
        }

        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Removes the matching prebuilt view rather than the object passed in, so the view stays
        // available for later reuse.
        container.removeView(when (position) {
            getCoverPosition() -> {
                coverPage
            }
            getTocPosition() -> {
                tocPage
            }
            else -> {
                throw IllegalArgumentException("position doesn't exist: " + position)
            }
        })
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // This works because instantiateItem returns the page view itself as the key object.
        return view == `object`
    }

    companion object {
        /**
         * -1 never equals a real position, so with no cover only the contents page can match.
         */
        private fun getCoverPosition() = if (hasCover()) 0 else -1
        fun getTocPosition() = if (hasCover()) 1 else 0

        private fun hasCover(): Boolean {
            // Reads remote config on every call, so the page count and positions follow the
            // current value. Any value other than no_cover keeps the cover.
            return FirebaseRemoteConfig.getInstance().getString("tablet_toc_cover_type") != "no_cover"
        }
    }
}
