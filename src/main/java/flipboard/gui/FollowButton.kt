/*
 * Follow/unfollow toggle view: a ViewFlipper switches, with fade animations, between a follow text
 * button and a following icon, and each child gets its own click listener. applyFollowing either
 * hands the request to an external followCallback or runs the built-in flow of login prompts,
 * subscribing or unfollow confirmation. While attached, the view listens to user section events
 * and syncs on the main thread. Nothing happens on a follow request until setSection supplies a
 * section.
 */
package flipboard.gui

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.design.widget.Snackbar
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.ViewFlipper
import flipboard.app.R
import app.ui.ColorUtils
import app.ui.StringFormatter
import app.ui.getColor
import app.ui.getDrawableOrThrow
import app.ui.observeOnMainThread
import flipboard.activities.AccountLoginActivity
import flipboard.activities.SimpleTabItem
import flipboard.gui.dialog.AlertDialogFragment
import flipboard.model.Ad
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.User
import flipboard.util.FlipboardUtils
import flipboard.util.LoginManager
import flipboard.util.bindTo
import flipboard.util.getActivity

class FollowButton : FrameLayout {
    /**
     * Target of follow actions; while null, applyFollowing does nothing.
     */
    internal var section: Section? = null
    var ad: Ad? = null
    private var requireAccount: Boolean = false
    internal var clickListener: View.OnClickListener? = null
    /**
     * When set, it replaces the built-in flow in applyFollowing and stops setSection and
     * onAttachedToWindow from syncing the flipper to the section's state.
     */
    internal var followCallback: ((Section, Boolean) -> Unit)? = null

    private val followButtonView by bindViewProperty<TextView>(R.id.follow_button_internal)
    private val followingButtonView by bindViewProperty<FLChameleonImageView>(R.id.following_button_internal)
    internal val followingButtonFlipperView by bindViewProperty<ViewFlipper>(R.id.follow_button_flipper)
    /**
     * Origin label passed to subscribe and to the login screen.
     */
    internal var from: String = "follow_button"

    /** Where the user follows from, for usage events. */
    fun setFrom(from: String) {
        this.from = from
    }


    /**
     * Both constructors inflate the layout into this view, wire the two child click listeners and
     * load the fade animations from the app context.
     */
    constructor(context: Context) : super(context) {
        (getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.follow_button, this, true)
        followButtonView.setOnClickListener(FollowButtonClickListener(this))
        followingButtonView.setOnClickListener(FollowingButtonClickListener(this))
        followingButtonFlipperView.inAnimation = AnimationUtils.loadAnimation(FlipboardManager.instance.appContext, R.anim.fade_in)
        followingButtonFlipperView.outAnimation = AnimationUtils.loadAnimation(FlipboardManager.instance.appContext, R.anim.fade_out)
    }

    /**
     * Same setup as the one-argument constructor, used when the view is inflated from XML
     * attributes.
     */
    constructor(context: Context, attr: AttributeSet) : super(context, attr) {
        (getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.follow_button, this, true)
        followButtonView.setOnClickListener(FollowButtonClickListener(this))
        followingButtonView.setOnClickListener(FollowingButtonClickListener(this))
        followingButtonFlipperView.inAnimation = AnimationUtils.loadAnimation(FlipboardManager.instance.appContext, R.anim.fade_in)
        followingButtonFlipperView.outAnimation = AnimationUtils.loadAnimation(FlipboardManager.instance.appContext, R.anim.fade_out)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val myTarget = section

        // Refreshes the flipper from the section on each attach, unless an external callback
        // manages the state.
        if (myTarget != null && followCallback == null) {
            showFollowingState(followingButtonFlipperView, myTarget.isFollowing)
        }

        // Skipped in the layout editor's edit mode; the event stream is tied to this view through
        // bindTo and handled by FollowEventConsumer.
        if (!isInEditMode) {
            FlipboardManager.instance.user.eventBus.eventsFor(*arrayOf(User.Message.SECTION_ADDED, User.Message.SECTION_REMOVED, User.Message.FOLLOWING_CHANGED, User.Message.SYNC_FAILED)).bindTo(this).observeOnMainThread().doOnNext(FollowEventConsumer(this)).subscribe()
        }
    }

    /**
     * Switches the two children between two styles: true gives black text and paper backgrounds,
     * false gives white text and the dark variants.
     */
    fun setInverted(inverted: Boolean) {
        if (inverted) {
            followButtonView.setBackgroundResource(R.drawable.paperbutton_round)
            followButtonView.setTextColor(getColor(getContext(), R.color.text_black))
            followingButtonView.setBackgroundResource(R.drawable.paperbutton_following)
            followingButtonView.setDefaultColorResource(R.color.separator_inverted)
        } else {
            followButtonView.setBackgroundResource(R.drawable.follow_button)
            followButtonView.setTextColor(getColor(getContext(), R.color.text_white))
            followingButtonView.setBackgroundResource(R.drawable.paperbutton_following_dark)
            followingButtonView.setDefaultColorResource(R.color.grey_text_attribution)
        }
    }

    /**
     * super is not called, so the listener is only stored here and is never installed as the
     * frame's own click handler.
     */
    override fun setOnClickListener(clickListener: View.OnClickListener?) {
        this.clickListener = clickListener
    }

    fun setOnFollowButtonClicked(callback: ((Section, Boolean) -> Unit)?) {
        this.followCallback = callback
    }

    fun setRequireAccount(requireAccount: Boolean) {
        this.requireAccount = requireAccount

        // Anonymous users get a fixed width from search_lock_follow_button_size, even when
        // requireAccount is false; signed-in users get wrap_content.
        followButtonView.layoutParams.width = if (FlipboardManager.instance.user.isAnonymous()) resources.getDimensionPixelOffset(R.dimen.search_lock_follow_button_size) else ViewGroup.LayoutParams.WRAP_CONTENT

        // The lock icon appears only for an anonymous user when an account is required; every
        // other case clears the compound drawables.
        if (FlipboardManager.instance.user.isAnonymous() && requireAccount) {
            var lockDrawable: Drawable? = getActivity().getDrawableOrThrow(R.drawable.ic_lock_small)
            lockDrawable!!.colorFilter = ColorUtils.colorFilterForResource(getContext(), R.color.white)
            // Lock icon is drawn at 65% of its intrinsic size
            lockDrawable.setBounds(0, 0, (lockDrawable.intrinsicWidth.toDouble() * 0.65).toInt(), (lockDrawable.intrinsicHeight.toDouble() * 0.65).toInt())
            // setCompoundDrawables uses the bounds set above, so a 24 px icon draws at 15 px (15.6
            // truncated).
            followButtonView.setCompoundDrawables(lockDrawable, null, null, null)
        } else {
            followButtonView.setCompoundDrawables(null, null, null, null)
        }
    }

    fun setSection(target: Section?) {
        section = target

        if (target != null && followCallback == null) {
            showFollowingState(followingButtonFlipperView, target.isFollowing)
        }
    }

    /**
     * Index 1 is the following state and 0 the not-following state; displayedChild is written only
     * when it differs from the target.
     */
    fun showFollowingState(flipper: ViewFlipper, following: Boolean) {
        if (following && flipper.displayedChild != 1) {
            flipper.displayedChild = 1
        } else if (!following && flipper.displayedChild != 0) {
            flipper.displayedChild = 0
        }
    }

    /**
     * Order of checks: external callback, then pending-account login, then the anonymous profile
     * alert, then the normal follow or unfollow.
     */
    internal fun applyFollowing(following: Boolean) {
        val section = section
        if (section != null) {
            // With a callback, no subscribe happens here; the flipper jumps to the requested state
            // at once.
            if (followCallback != null) {
                followCallback!!.invoke(section, following)
                showFollowingState(followingButtonFlipperView, following)
                return
            }

            // Only follow requests reach login, and only with a pending account and requireAccount
            // set; FollowStateListener carries the requested state.
            if (following && LoginManager.hasPendingAccount() && requireAccount) {
                AccountLoginActivity.startLogin(getActivity(), from, SimpleTabItem(section.displayTitle), FollowStateListener(this, following))
            } else if (section.isProfile() && FlipboardManager.instance.user.isAnonymous()) {
                val fragment = AlertDialogFragment()
                fragment.setTitle(R.string.login_alert_title)
                fragment.setMessage(R.string.login_alert_follow_item_msg_format)
                fragment.setPositiveText(R.string.ok_button)
                fragment.setNegativeText(R.string.cancel_button)
                fragment.setDialogListener(FollowLoginDialogListener(this, section, following))
                fragment.show(getActivity().supportFragmentManager, "login")
            } else {
                // Checked before the following flag: with a finished section and, e.g., 2 sections
                // in the user's list, only the unfollow-failure toast shows, whichever state was
                // requested.
                if (section.isFinished && FlipboardManager.instance.user.sections.size <= 2) {
                    getActivity().getToaster().showError(context.getString(R.string.unfollow_fail_error_title))
                } else if (following) {
                    // A follow subscribes with the section's follow ad metric and the ad, then
                    // shows a short snackbar naming the section.
                    FlipboardManager.instance.user.subscribe(section, true, true, from, section.adMetrics?.getFollow(), ad)
                    FlipboardUtils.showSnackbarText(this, context, StringFormatter.format(context.getString(R.string.section_subscribed_toast_message_format), section.displayTitle), Snackbar.LENGTH_SHORT)
                } else {
                    // Unfollowing always goes through a confirmation dialog first.
                    showUnfollowConfirmation(section)
                }
            }
        }
    }

    /**
     * The dialog message names the section; UnfollowConfirmListener receives the section and
     * handles the user's answer.
     */
    private fun showUnfollowConfirmation(section: Section) {
        val fragment = AlertDialogFragment()
        fragment.setTitle(R.string.remove_subscription_alert_title)
        fragment.setMessage(StringFormatter.format(getResources().getString(R.string.remove_subscription_alert_message), section.displayTitle))
        fragment.setPositiveText(R.string.unfollow_button)
        fragment.setNegativeText(R.string.cancel_button)
        fragment.setDialogListener(UnfollowConfirmListener(this, section))
        fragment.show(getActivity(), "unfollow_confirmation")
    }

    /**
     * Moves only the following icon: centered, or at the end and vertically centered.
     */
    var isGravityCentered: Boolean = false
        set(centered) {
            field = centered
            val layoutParams = followingButtonView.getLayoutParams() as FrameLayout.LayoutParams
            layoutParams.gravity = if (centered) Gravity.CENTER else Gravity.END or Gravity.CENTER_VERTICAL
            followingButtonView.setLayoutParams(layoutParams)
        }

}
