/*
 * Runs the social actions on feed items, sections, users and comments: liking, sharing through
 * other apps, flipping into a magazine, reading later, blocking, muting, flagging and voting.
 * Everything sits on one singleton object, and most entry points are @JvmStatic so Java can call
 * them; many are thin aliases that forward to a primary method. A typical action first checks
 * connectivity, login or the connected account. It then either shows an AlertDialogFragment whose
 * listener carries all arguments needed to continue, or calls straight into the next step, as in
 * likeItem → applyLike → likeItemWithService. Network work is an RxJava chain from flapClient or
 * flapService, usually subscribed on the IO scheduler and often bound to the activity or a view.
 * Shared state lives in FlipboardManager.instance, its user, its shared preferences and the
 * Facebook settings prefs.
 */
package flipboard.util

import android.animation.ArgbEvaluator
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v4.content.FileProvider
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.flipboard.bottomsheet.BottomSheetLayout
import com.flipboard.bottomsheet.commons.IntentPickerSheetView
import flipboard.activities.AccountLoginActivity
import flipboard.activities.CommentsActivity
import flipboard.activities.ContentLoginReason
import flipboard.activities.FlipboardActivity
import flipboard.activities.SectionActivity
import flipboard.activities.ShareActivity
import flipboard.app.screenshot.ScreenshotPool
import flipboard.app.R
import flipboard.gui.FLToast
import flipboard.gui.FlipComposer
import flipboard.gui.LikeFailureMessages
import flipboard.gui.community.GroupJoinDialogs
import flipboard.gui.dialog.AlertDialogFragment
import flipboard.gui.section.SectionNavigator
import flipboard.json.JsonHelper
import flipboard.model.Commentary
import flipboard.model.ConfigService
import flipboard.model.FeedItem
import flipboard.model.FeedSectionLink
import flipboard.model.FlapObjectResult
import flipboard.model.Magazine
import flipboard.model.UserState
import flipboard.service.Account
import flipboard.service.CrashListener
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.ServiceResultCallback
import flipboard.settings.Facebook
import flipboard.settings.Settings
import flipboard.toolbox.AndroidUtil
import app.ui.StringFormatter
import flipboard.toolbox.getAttributeColor
import flipboard.toolbox.getColorCompat
import app.ui.observeOnMain
import app.ui.subscribeOnIo
import flipboard.toolbox.subscribers.BindTransformer
import flipboard.toolbox.rx.ObserverAdapter
import flipboard.toolbox.usage.UsageEvent
import app.usage.UsageEventTracker
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import net.hockeyapp.android.ExceptionHandler
import java.lang.ref.WeakReference
import java.util.Arrays

/**
 * Being a Kotlin object, all state here is process-wide; the only per-object values are the
 * logger, the manager getter and the sort comparator.
 */
object SocialActions {
    /**
     * Passed through flagComment into FlagCommentConfirmListener together with the comment,
     * section, item and view; nothing here calls it directly.
     */
    interface OnFlagCommentListener {
        fun onFlagComment()
    }

    val logger = FlipLogger.create("SocialHelper")
    /**
     * A getter, so every access reads FlipboardManager.instance anew instead of capturing it when
     * this object is first initialised.
     */
    val flipboardManager: FlipboardManager get() = FlipboardManager.instance
    /**
     * Sorts the targets in the share sheet that shareIntentDirect builds.
     */
    private val activityComparator = ShareTargetComparator.instance

    /** This object, for callers that reach it through an instance. */
    val instance: SocialActions
        get() = this

    /** The same as [canFlagComment]. */
    @JvmStatic
    fun isReportable(commentary: Commentary): Boolean = canFlagComment(commentary)

    /** The preference key counting how often this share target was picked. */
    @JvmStatic
    fun activityKeyOf(info: IntentPickerSheetView.ActivityInfo): String = info.key

    /**
     * Increments the counter stored under the key that activityKeyOf returns for the same target.
     */
    @JvmStatic
    fun recordUsageOf(info: IntentPickerSheetView.ActivityInfo) = info.recordUsage()

    /**
     * Flips the section into a magazine.
     */
    @JvmStatic
    fun flipInto(activity: FlipboardActivity, section: Section, navFrom: String) = IntentFactory.openFlipCompose(activity, section.remoteId, navFrom)

    /**
     * An attribution line opens the item it names.
     */
    @JvmStatic
    fun handleAttributionClick(item: FeedItem, activity: FlipboardActivity, section: Section, navFrom: String) = openDetail(item, activity, navFrom)

    /** The same as [confirmMuteUser]. */
    @JvmStatic
    fun muteUser(activity: FlipboardActivity, profileSectionLink: FeedSectionLink) = confirmMuteUser(activity, profileSectionLink)

    /** The same as [toggleLike]. */
    @JvmStatic
    fun openFlipboardLike(activity: FlipboardActivity, section: Section, contentItem: FeedItem, itemForLikes: FeedItem, navFrom: String) = toggleLike(activity, section, contentItem, itemForLikes, navFrom)

    /** The same as [toggleLike]. */
    @JvmStatic
    fun likeItemForSocial(activity: FlipboardActivity, section: Section, contentItem: FeedItem, itemForLikes: FeedItem, navFrom: String) = toggleLike(activity, section, contentItem, itemForLikes, navFrom)

    /**
     * The comments of the item, with the comment box focused.
     */
    @JvmStatic
    fun openReplies(activity: FlipboardActivity, section: Section, item: FeedItem, navFrom: String) = openComments(item, section, activity, navFrom, true)

    /** The same as [openSectionFeed]. */
    @JvmStatic
    fun openSectionFeedAt(activity: FlipboardActivity, section: Section, navFrom: String, itemIndex: Int) = openSectionFeed(activity, section, navFrom, itemIndex)

    /**
     * Continues a like after the user signed in to the service: asks once about sharing it on
     * Facebook, then likes.
     */
    @JvmStatic
    fun shareWithFacebookPrompt(service: ConfigService, contentItem: FeedItem?, liked: Boolean, activity: FlipboardActivity, section: Section?, navFrom: String) {
        // Continues only when both the item and the section are present; with either one null, the
        // call silently does nothing.
        if (contentItem != null && section != null) {
            applyLike(service, contentItem, liked, activity, section, navFrom)
        }
    }

    /** The same as [createScreenshotUri]. */
    @JvmStatic
    fun getShareImageUri(activity: FlipboardActivity): Uri? = createScreenshotUri(activity)

    /** The same as [voteComment2]. */
    @JvmStatic
    fun voteComment(comment: Commentary, vote: Commentary.CommentVote) = voteComment2(comment, vote)

    /**
     * The same as [animateToSheet]; itemIndex is passed on as its cover colour.
     */
    @JvmStatic
    @JvmOverloads
    fun showItemAnimation(activity: FlipboardActivity, container: View?, section: Section?, rootItem: FeedItem, navFrom: String, sectionTitle: String?, background: View? = null, itemIndex: Int = 0) =
            animateToSheet(activity, container, section, rootItem, navFrom, sectionTitle, background, itemIndex)

    /** Flips the item, the same as [animateToSheet]. */
    @JvmStatic
    fun shareItem(activity: FlipboardActivity, container: View, section: Section, item: FeedItem, navFrom: String, sectionTitle: String) =
            animateToSheet(activity, container, section, item, navFrom, sectionTitle)

    /** Shares the item through another app, the same as [shareIntentDirect]. */
    @JvmStatic
    fun shareItem(activity: FlipboardActivity, item: FeedItem, section: Section, navFrom: String) = shareIntentDirect(activity, item, section, navFrom)

    /** The same as [shareIntentDirect]. */
    @JvmStatic
    fun share(activity: FlipboardActivity, item: FeedItem, section: Section, origin: String) = shareIntentDirect(activity, item, section, origin)

    /** Saves the item for later, the same as [addItemToSection]. */
    @JvmStatic
    /** Makes the item the cover of the section's magazine (the item menu's "Make cover"). */
    fun addItemToSection(activity: FlipboardActivity, feedItem: FeedItem, section: Section, navMethod: UsageEvent.MethodEventData, navFrom: String) =
            MagazineActions.addItemToMagazine(section, feedItem, flipboard.gui.board.CoverResetObserver(section, navMethod, navFrom, activity))

    /**
     * Whether the current user may flag this comment: it has to be a Flipboard comment with an id,
     * written by someone else, and the user must not be anonymous.
     */
    @JvmStatic
    fun canFlagComment(commentary: Commentary): Boolean {
        val service = commentary.service
        // Compares case-insensitively, so "Flipboard" also counts; a null service never counts.
        val isFlipboardComment = service != null && service.equals("flipboard", ignoreCase = true)
        val userid = commentary.userid
        // A comment with a null userid is never treated as the user's own, so it can still be
        // flaggable.
        val isOwnComment = userid != null && userid == flipboardManager.user.uid
        // All four conditions must hold. For example, an anonymous user gets false for every
        // comment, and so does a comment whose id is null.
        return !flipboardManager.user.isAnonymous && isFlipboardComment && commentary.id != null && !isOwnComment
    }

    /**
     * Asks once whether likes of Flipboard items may also be shared on Facebook, otherwise likes the item right away.
     */
    @JvmStatic
    fun applyLike(service: ConfigService?, contentItem: FeedItem, liked: Boolean, activity: FlipboardActivity, section: Section, navFrom: String) {
        val user = flipboardManager.user
        val facebookAccount = user.getAccount("facebook")
        val facebookProps = Settings.getPrefsFor(Facebook::class.java)
        val primaryItem = contentItem.primaryItem

        // The prompt appears only while the "implicit_share_facebook" preference key is absent,
        // the primary item comes from the "flipboard" service, the user is not anonymous, has a
        // Facebook account and the section is public; failing any one skips straight to the like.
        if (!facebookProps.contains("implicit_share_facebook") && primaryItem.service == "flipboard" && !user.isAnonymous && facebookAccount != null && section.isPublic) {
            AlertDialogFragment().apply {
                setTitle(R.string.facebook_open_graph_alert_title)
                setMessage(R.string.facebook_open_graph_alert_message)
                setPositiveText(R.string.yes_button)
                setNegativeText(R.string.no_button)
                // The listener receives every argument of this call plus the prefs, so it can
                // finish the like after the user answers.
                setDialogListener(ShareToFacebookDialogListener(facebookProps, service, contentItem, liked, activity, section, navFrom))
                show(activity.supportFragmentManager, "implicit_share_facebook")
            }
        } else {
            // service must be non-null on this path; the !! throws otherwise.
            likeItemWithService(service!!, contentItem, liked, activity, section, navFrom)
        }
    }

    @JvmStatic
    fun likeItem(contentItem: FeedItem, activity: FlipboardActivity, section: Section, navFrom: String) {
        val primaryItem = contentItem.primaryItem
        // True when the item is not liked yet, so this call means "like it"; the same value is
        // passed on as the new liked state.
        val isUnliked = !primaryItem.isLiked
        val service = flipboardManager.getConfigService(primaryItem.socialServiceName())

        if (!flipboardManager.networkManager2.isConnected()) {
            // Offline, the item keeps the state read above (isLiked = !isUnliked is its current
            // value) and an error toast is shown instead of any request.
            primaryItem.isLiked = !isUnliked
            FLToast.showError(activity, activity.resources.getString(R.string.network_not_available))
            return
        }

        // the service can't unlike this item
        if (!isUnliked && !primaryItem.canUnlike(service)) {
            AlertDialogFragment().apply {
                setTitle(R.string.unlike_error_title)
                setMessage(StringFormatter.format(activity.getString(R.string.unlike_error_unsupported_format), service.name))
                setPositiveText(R.string.ok_button)
                show(activity.supportFragmentManager, "error_like")
            }
            // Forces the flag back to true, because a caller may already have flipped it to show
            // the unlike.
            primaryItem.isLiked = true
            return
        }

        // we don't have a connected account, so prompt
        if (flipboardManager.user.getAccount(service.id) == null) {
            // Without a connected account, a like asks the user to sign in, and
            // SocialLikeDialogListener carries the like forward; an unlike only clears the flag
            // locally, with no request.
            if (isUnliked) {
                AlertDialogFragment().apply {
                    setTitle(R.string.login_alert_title)
                    setMessage(LikeFailureMessages.getLikeLoginMessage(activity, service))
                    setNegativeText(R.string.cancel_button)
                    setPositiveText(R.string.ok_button)
                    setDialogListener(SocialLikeDialogListener(activity, service, primaryItem, isUnliked, navFrom, contentItem, section))
                    show(activity.supportFragmentManager, "login")
                }
            } else {
                primaryItem.isLiked = false
            }
        } else {
            // With an account, for example an item not yet liked gives isUnliked = true, so
            // applyLike is asked to like it.
            applyLike(service, contentItem, isUnliked, activity, section, navFrom)
        }
    }

    fun removeFromSection(activity: FlipboardActivity, item: FeedItem, section: Section) {
        // The removal and its result handling are delegated; RemoveItemObserver receives the
        // section, item and activity to react to the outcome.
        SectionItemActions.remove(section, item, RemoveItemObserver(section, item, activity))
    }

    @JvmStatic
    fun likeItemWithLoginCheck(activity: FlipboardActivity?, section: Section, feedItem: FeedItem, navFrom: String) {
        // sharing needs a connection
        val networkManager = flipboardManager.networkManager2
        if (!networkManager.isConnected()) {
            // When offline, activity must be non-null, since the !! throws before the null check
            // below is reached.
            FLToast.showError(activity!!, activity.resources.getString(R.string.network_not_available))
            return
        }
        // An inactive or null activity skips the action silently, with no dialog or share.
        if (activity != null && activity.isActive) {
            val item: FeedItem = feedItem.primaryItem
            val service: ConfigService = flipboardManager.getConfigService(item.service)
            val user = flipboardManager.user
            // The login dialog's ServiceLoginAction carries the section, item and navFrom, so the
            // share can continue after signing in; with an account present the share starts at
            // once.
            if (user.getAccount(service.id) == null) {
                AlertDialogFragment().apply {
                    setTitle(R.string.login_alert_title)
                    setMessage(LikeFailureMessages.getShareLoginMessage(activity, service))
                    setNegativeText(R.string.cancel_button)
                    setPositiveText(R.string.ok_button)
                    setDialogListener(ServiceLoginAction(activity, service, section, item, navFrom))
                    show(activity.supportFragmentManager, "login")
                }
            } else {
                startShare(activity, section, item, navFrom)
            }
        }
    }

    @JvmStatic
    fun toggleLike(flipboardActivity: FlipboardActivity, section: Section, contentItem: FeedItem, itemForLikes: FeedItem, navFrom: String) {
        // A signed-out user is sent to login with all arguments wrapped in LikeAfterLoginCallback,
        // and nothing else happens in this call.
        if (LoginManager.needsLogin()) {
            AccountLoginActivity.startLogin(flipboardActivity, navFrom, ContentLoginReason(null),
                    LikeAfterLoginCallback(flipboardActivity, section, contentItem, itemForLikes, navFrom))
            return
        }
        // members only in community groups
        if (section.isCommunityGroup && !section.meta.isMember) {
            GroupJoinDialogs.showJoinPrompt(flipboardActivity, section, navFrom)
            return
        }
        val flipboardSocialActivityId = itemForLikes.flipboardSocialActivityId
        // Liking needs the social activity id; without it, a crash report carrying the section id
        // and the item as JSON is recorded and the like is dropped.
        if (flipboardSocialActivityId == null) {
            CrashReporter.reportCrash(IllegalStateException("Cannot like/unlike an item without oid"),
                    "section: " + section.remoteId + ", item: " + JsonHelper.toJson(itemForLikes))
            return
        }
        // Built before the branch so that both paths run the same action: directly, or from the
        // dialog listener after the user answers.
        val toggleLikeAction = ToggleLikeAction(itemForLikes, contentItem, section, flipboardSocialActivityId, navFrom, flipboardActivity)
        val user = flipboardManager.user
        val facebookAccount = user.getAccount("facebook")
        val facebookProps = Settings.getPrefsFor(Facebook::class.java)
        // Same gate as in applyLike, except the primary item's service is not checked here.
        if (!facebookProps.contains("implicit_share_facebook") && !user.isAnonymous && facebookAccount != null && section.isPublic) {
            AlertDialogFragment().apply {
                setTitle(R.string.facebook_open_graph_alert_title)
                setMessage(R.string.facebook_open_graph_alert_message)
                setPositiveText(R.string.yes_button)
                setNegativeText(R.string.no_button)
                setDialogListener(ImplicitShareDialogListener(facebookProps, toggleLikeAction))
                show(flipboardActivity.supportFragmentManager, "implicit_share_facebook")
            }
        } else {
            toggleLikeAction.invoke()
        }
    }

    @JvmStatic
    fun likeItemWithService(service: ConfigService, contentItem: FeedItem, liked: Boolean, activity: FlipboardActivity, section: Section, navFrom: String) {
        val alert = service.pastTenseLikeAlertTitle()
        // The confirmation message is posted to the main thread, and only for a like, never for an
        // unlike.
        if (liked && alert != null) {
            flipboardManager.postToMainThread(ShowMessageRunnable(activity, alert))
        }
        val actionCallback = LikeActionCallback(liked, activity, service)
        val actionCallbackReference = WeakReference<ServiceResultCallback>(actionCallback)
        val primaryItem = contentItem.primaryItem
        // The item is marked liked or unliked before the request is sent, so the UI reflects the
        // change immediately; LikeItemCallback receives the primary item along with the result.
        primaryItem.isLiked = liked
        val likeCallback = LikeItemCallback(liked, section, contentItem, navFrom, actionCallbackReference, primaryItem, activity)

        // Append implicit facebook share info to Flipboard shares.
        val user = flipboardManager.user
        val facebookAccount = user.getAccount("facebook")
        var bundle: Bundle? = null
        // The "implicitShare" extra is sent only when the user has turned on implicit sharing and
        // the same item, user, account and section conditions as the prompt hold; otherwise the
        // bundle stays null.
        if (Facebook.implicit_share_facebook) {
            if (primaryItem.service == "flipboard" && !user.isAnonymous && facebookAccount != null && section.isPublic) {
                // Capacity of one, enough for the single extra.
                bundle = Bundle(1)
                bundle.putString("implicitShare", "facebook")
            }
        }

        flipboardManager.flapService.setItemLiked(user, liked, section, primaryItem, bundle, likeCallback)
    }

    private fun saveShareImage(activity: FlipboardActivity, bitmap: Bitmap?): Uri? {
        // A null bitmap gives a null Uri and writes no file.
        if (bitmap == null) {
            return null
        }
        val context: Context = activity
        // The file is named after the current time in milliseconds, so two calls in the same
        // millisecond would target the same name.
        val file = AndroidUtil.createCacheFile(context, "share_images", System.currentTimeMillis().toString() + ".jpg")
        var uri: Uri? = null
        if (file != null) {
            // images wider than 600px are scaled down
            if (bitmap.width > 600) {
                val scaledBitmap = Bitmap.createScaledBitmap(bitmap, 600, bitmap.height * 600 / bitmap.width, true)
                FlipboardUtils.saveBitmap(scaledBitmap, file)
                // Only the scaled copy is recycled; the caller still owns the bitmap passed in.
                scaledBitmap.recycle()
            } else {
                FlipboardUtils.saveBitmap(bitmap, file)
            }
            // The file is exposed through the FileProvider authority from resources; if
            // createCacheFile returns null, the result stays null.
            uri = FileProvider.getUriForFile(context, activity.resources.getString(R.string.share_file_provider_authorities), file)
        }
        return uri
    }

    fun createScreenshotUri(callingActivity: FlipboardActivity): Uri? {
        var uri: Uri? = null
        val screenshot = callingActivity.takeScreenshot()
        // With no screenshot available, the result is null.
        if (screenshot != null) {
            val screenshotBitmap = screenshot.bitmap
            // Both branches copy the pixels, because the screenshot's bitmap goes back to the pool.
            val bitmap = if (screenshotBitmap.width > 600) {
                val matrix = Matrix()
                // One factor for both axes keeps the aspect ratio; for example, a 1080x1920
                // capture scales by 600/1080 ≈ 0.556 to about 600x1067.
                matrix.setScale(600f / screenshotBitmap.width, 600f / screenshotBitmap.width)
                Bitmap.createBitmap(screenshotBitmap, 0, 0, screenshotBitmap.width, screenshotBitmap.height, matrix, true)
            } else {
                screenshotBitmap.copy(screenshotBitmap.config, false)
            }
            uri = saveShareImage(callingActivity, bitmap)
            // The pooled screenshot is returned only after saveShareImage has written the copy.
            ScreenshotPool.recycle(screenshot)
        }
        return uri
    }

    @JvmStatic
    fun sendInviteEmail(callingActivity: FlipboardActivity, authorDisplayName: String, title: String, inviteLink: String,
                        magazineLink: String, shareImageUri: Uri?) {
        val subject = StringFormatter.format(callingActivity.getString(R.string.email_invite_to_contrubute_subject_format),
                authorDisplayName, title)
        val body = StringFormatter.format(callingActivity.getString(R.string.email_body_footer_format),
                "http://app.example/now")
        // Joins the invite body and the footer with three HTML line breaks; the body format
        // receives inviteLink and magazineLink twice each.
        val message = StringFormatter.format("%s<BR/><BR/><BR/>%s",
                StringFormatter.format(callingActivity.getString(R.string.email_invite_to_contrubute_body_format),
                        authorDisplayName, title, inviteLink, inviteLink, magazineLink, magazineLink),
                body)
        sendEmail(callingActivity, subject, message, shareImageUri)
    }

    @JvmStatic
    fun sendEmail(context: Context, subject: String?, messageBody: String?, attachmentUri: Uri?) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
        // The RFC 822 MIME type steers the chooser toward email apps.
        intent.type = "message/rfc822"
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        }
        if (attachmentUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, attachmentUri)
        }
        if (messageBody != null) {
            // The body is treated as HTML and converted to styled text; the subject, attachment
            // and body are each added only when non-null.
            intent.putExtra(Intent.EXTRA_TEXT, AndroidUtil.fromHtml(messageBody))
        }
        // A chooser is always shown, titled with the invite_others string, even when only one app
        // can handle the intent.
        context.startActivity(Intent.createChooser(intent, context.resources.getString(R.string.invite_others)))
    }

    fun shareSection(activity: FlipboardActivity, section: Section, navFrom: String) {
        val title = section.title
        // Requests a share URL for the section; SectionLinkConsumer handles it, and bindTo ties
        // the request to the activity's lifetime.
        flipboardManager.flapClient.requestShareUrl(activity, section.remoteId, title, section.imageUrl, false, null)
                .doOnNext(SectionLinkConsumer(title, activity, section, navFrom))
                .bindTo(activity)
                .subscribe(ObserverAdapter())
    }

    @JvmStatic
    fun shareIntentDirect(activity: FlipboardActivity?, item: FeedItem?, section: Section?, navFrom: String, setHiddenBackground: Boolean = true, listener: IntentPickerSheetView.OnIntentPickedListener? = null) {
        // A null or inactive activity ends the call without tracking or UI.
        if (activity == null || !activity.isActive) return

        if (item == null) {
            // A null item is recorded through the HockeyApp exception handler rather than thrown,
            // and no sheet is shown.
            ExceptionHandler.saveException(IllegalArgumentException("Caught: item is null when trying to share using intent"),
                    Thread.currentThread(), CrashListener())
            return
        }

        // The usage event is counted under the section category when the item stands for a
        // section, otherwise under the item category.
        val event = UsageEventTracker.createUsageEvent(if (item.isSection) UsageEvent.EventCategory.section else UsageEvent.EventCategory.item,
                UsageEvent.EventAction.tap_share,
                section,
                item,
                null)
        event.set(UsageEvent.CommonEventData.nav_from, navFrom)
        event.submit()

        // These package names, including the Bluetooth and NFC system apps, are left out of the
        // share sheet through ExcludePackagesFilter.
        val packageBlacklist = ArrayList(Arrays.asList("flipboard.app", "flipboard.internal", "flipboard.app.debug",
                "flipboard.cn", "flipboard.cn.internal", "flipboard.cn.internal.debug",
                "com.android.bluetooth", "com.android.nfc"))

        val accounts = flipboardManager.user
        // The initial capacity comes from the user object's size; the list is passed as the
        // sheet's extra targets below.
        val customTargets = ArrayList<IntentPickerSheetView.ActivityInfo>(accounts.size)

        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
        val context: Context = activity
        // The pick listener receives the intent, item, section and caller's listener, so it fills
        // and sends the share once a target is chosen.
        val share = IntentPickerSheetView(context, intent, R.string.share_button, ShareIntentListener(item, intent, activity, section, navFrom, listener))
        share.setFilter(ExcludePackagesFilter(packageBlacklist))
        share.setMixins(customTargets)
        share.setSortMethod(activityComparator)
        // On tablets the sheet is only as wide as its content; on phones it spans the screen.
        share.layoutParams = FrameLayout.LayoutParams(if (flipboardManager.isTablet) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        // The sheet first peeks at half the height of the bottom sheet layout.
        activity.bottomSheetLayout.setPeekSheetTranslation((activity.bottomSheetLayout.height / 2).toFloat())
        activity.bottomSheetLayout.showWithSheetView(share)

        // The page background is saved before the optional swap, so it can be put back when the
        // sheet hides.
        val originalPageBackground = activity.contentView.background
        if (setHiddenBackground) {
            activity.contentView.background = ColorDrawable(context.getColorCompat(R.color.background_light))
        }
        activity.bottomSheetLayout.addOnSheetStateChangeListener(object : BottomSheetLayout.OnSheetStateChangeListener {
            override fun onSheetStateChanged(state: BottomSheetLayout.State) {
                if (state == BottomSheetLayout.State.HIDDEN) {
                    activity.contentView.background = originalPageBackground
                    // The listener removes itself on the first HIDDEN state, so the background is
                    // restored once and the listener does not pile up across shares.
                    activity.bottomSheetLayout.removeOnSheetStateChangeListener(this)
                }
            }
        })
    }

    private val IntentPickerSheetView.ActivityInfo.key: String
        get() {
            val target = tag
            // An Account tag keys by service, for example serviceId "twitter" gives
            // "times_used_compose_twitter"; any other target keys by its activity class name.
            val keyTarget = if (target is Account) "compose_" + target.serviceId else componentName.className
            return "times_used_$keyTarget"
        }

    // Counts how often a share target was picked.
    private fun IntentPickerSheetView.ActivityInfo.recordUsage() {
        val key = key
        // A target never picked before reads 0, so its first pick stores 1; apply() writes the
        // preference asynchronously.
        val count = flipboardManager.sharedPreferences.getInt(key, 0)
        flipboardManager.sharedPreferences.edit().putInt(key, count + 1).apply()
    }

    @JvmStatic
    fun openComments(item: FeedItem, section: Section, activity: Activity, socialCardNavFrom: String, commentsInFocus: Boolean) {
        // focus on the comment box is passed to CommentsActivity through its intent.
        activity.startActivity(CommentsActivity.createIntent(activity, section, item, socialCardNavFrom, commentsInFocus))
        // Do not animate the CommentsActivity transition.
        activity.overridePendingTransition(0, 0)
    }

    @JvmStatic
    fun openDetail(item: FeedItem, act: FlipboardActivity, from: String): Unit {
        val primaryItem = item.primaryItem
        val detailSectionLink = primaryItem.detailSectionLink
        // Without a detail link, a section is built from the item and its primary item instead of
        // from a link.
        if (detailSectionLink == null) {
            if (primaryItem.isStatus) {
                // For a status item, the first child with no referring items gets the primary item
                // as its referrer before the section opens; if every child already has referrers,
                // or there are no children, nothing changes.
                val firstUnreferred = item.items?.find { it.referredByItems == null }
                firstUnreferred?.referredByItems = listOf(primaryItem)
            }
            SectionNavigator.forSection(Section(item, primaryItem)).open(act, from)
        } else {
            SectionNavigator.forSectionLink(detailSectionLink).open(act, from)
        }
    }

    fun openSectionFeed(activity: FlipboardActivity, section: Section, navFrom: String, itemIndex: Int = 0) {
        // SourceUrlConsumer receives itemIndex; unlike shareSection, this chain is not bound to
        // the activity.
        flipboardManager.flapClient.requestShareUrl(activity, section.remoteId, section.title, section.imageUrl, false, null)
                .doOnNext(SourceUrlConsumer<Any>(section, activity, navFrom, itemIndex))
                .subscribe(ObserverAdapter())
    }

    @JvmStatic
    @JvmOverloads
    fun animateToSheet(activity: FlipboardActivity, container: View?, section: Section?, rootItem: FeedItem, navFrom: String, sectionTitle: String?, background: View? = null, coverColor: Int = 0) {
        // On the login path, container and section must be non-null, since the !! throws
        // otherwise; a null sectionTitle becomes an empty string.
        if (LoginManager.needsLogin()) {
            AccountLoginActivity.startLogin(activity, navFrom, ContentLoginReason(sectionTitle),
                    ShareConfirmCallback(activity, container!!, section!!, rootItem, navFrom, sectionTitle ?: ""))
            return
        }

        // The container's parent serves as the default cover view; a null container or a non-View
        // parent gives null, which disables the animation.
        val statusBar = container?.parent as? View
        if (activity.animationsEnabled && null != statusBar) {
            // 0 means the light background colour; any other value is treated as a theme attribute
            // id and resolved to a colour.
            val color = when (coverColor) {
                0 -> activity.getColorCompat(R.color.background_light)
                else -> activity.getAttributeColor(coverColor)
            }
            // Runs the private seven-argument showItemAnimation below, with the parent as
            // background when none is given.
            showItemAnimation(activity, container!!, section, rootItem, navFrom, background ?: statusBar, color)
        } else {
            // Without the animation, the share screen opens with the primary item's source URL;
            // with no URL, nothing happens.
            val item = rootItem.primaryItem
            item.sourceURL?.let {
                openShareActivity(activity, it, section)
            }
        }
    }

    @JvmStatic
    fun openShareActivity(activity: FlipboardActivity, url: String, section: Section?) {
        val shareIntent = Intent(activity, ShareActivity::class.java)
        shareIntent.putExtra(Intent.EXTRA_TEXT, url)
        section?.let {
            // The section's remote id is added only when a section is given; the navigation origin
            // is always "detail".
            shareIntent.putExtra("extra_section_id", it.remoteId)
        }
        shareIntent.putExtra("flipboard.extra.navigating.from", "detail")
        activity.startActivity(shareIntent)
    }

    private fun showItemAnimation(activity: FlipboardActivity, container: View, section: Section?, item: FeedItem, navFrom: String, background: View, animHelperCoverColor: Int) {
        // Without a source URL nothing can be flipped, so only an error toast appears.
        if (item.sourceURL != null) {
            UsageEventTracker.createFlipEvent(section?.usageId, navFrom).submit()
            val animHelper = FlipComposer(activity, section, item, null, navFrom, FlipFinishedHandler(activity))
            animHelper.setOnBeganEditingCaptionListener(CaptionEditingListener(activity))
            val originalBackground = container.background
            // The container gets the cover colour at once; its original background is handed to
            // BottomSheetStateListener along with the container.
            container.background = ColorDrawable(animHelperCoverColor)
            activity.bottomSheetLayout.addOnSheetStateChangeListener(BottomSheetStateListener(activity, container, originalBackground))
            val margin = activity.resources.getDimension(R.dimen.container_margin)
            val padding = 2 * margin
            // the item is scaled down to fit into the top third of the content view
            val containerHeight = activity.contentView.height / 3 - padding
            val containerWidth = activity.contentView.width - padding
            val scaleX = container.width / containerWidth
            val scaleY = container.height / containerHeight
            // The axis that overflows more decides the scale. For a 1000x800 container in that
            // box, scaleX ≈ 0.95 and scaleY ≈ 1.32, so scale = 608/800 = 0.76; a container smaller
            // than the box on that axis keeps 1.
            val scale = if (scaleX > scaleY) {
                if (container.width < containerWidth) 1f else containerWidth / container.width
            } else {
                if (container.height < containerHeight) 1f else containerHeight / container.height
            }
            val containerPosition = AndroidUtil.getLocationInAncestor(container, activity.contentView, null)
            val moveRight = containerPosition[0] + container.width / 2f
            val moveDown = containerPosition[1] + container.height / 2f
            // Offsets move the container's centre onto the box centre. For a 1000x800 container at
            // (40,600), the centre is (540,1000), so offsetX = 524+16-540 = 0 and offsetY =
            // 304+16-1000 = -680.
            val offsetX = containerWidth / 2f + margin - moveRight
            val offsetY = containerHeight / 2f + margin - moveDown
            // Every view between the container and the content view stops clipping its children,
            // so the moved item stays visible outside its parents; these views are also given
            // hardware layers and handed to SheetShownRestorer.
            val parents: List<View> = if (activity.contentView !== container) {
                AndroidUtil.viewsNotContaining(container, activity.contentView).also {
                    AndroidUtil.setClipChildren(container, activity.contentView, false)
                }
            } else {
                ArrayList()
            }
            parents.forEach { parent ->
                parent.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            }
            // Zero peek translation, so the composer sheet opens fully instead of stopping
            // halfway.
            activity.bottomSheetLayout.setPeekSheetTranslation(0f)
            activity.bottomSheetLayout.addOnSheetDismissedListener(SheetShownRestorer(activity, container, parents))
            val originalCoverBackground = (background.background as? ColorDrawable)
            // Starts from the cover view's current ColorDrawable colour, or 0 (transparent) when
            // its background is not a plain colour.
            val coverDrawableOldColor = originalCoverBackground?.color ?: 0
            val imageColor = item.availableImage?.dominantColors?.getOrNull(0)
            val coverDrawableNewColor = if (imageColor != null) {
                // The target colour is 30% translucent black composited over the image's first
                // dominant colour, or plain black when the item has none.
                AndroidUtil.compositeColors(activity.getColorCompat(R.color.translucent_black_30), imageColor)
            } else {
                activity.getColorCompat(R.color.black)
            }
            // A fresh drawable replaces the cover background, so SheetSlideAnimator can blend its
            // colour from old to new with the ArgbEvaluator while it moves and scales the
            // container.
            val coverDrawable = ColorDrawable(coverDrawableOldColor)
            background.background = coverDrawable
            val argbEvaluator = ArgbEvaluator()
            activity.bottomSheetLayout.showWithSheetView(animHelper, SheetSlideAnimator(container, offsetX, offsetY, scale, parents, coverDrawable, argbEvaluator, coverDrawableOldColor, coverDrawableNewColor))
        } else {
            activity.toaster.showError(activity.getString(R.string.flip_error_generic))
        }
    }

    fun shareItem(activity: FlipboardActivity, item: FeedItem, section: Section, navMethod: UsageEvent.MethodEventData, navFrom: String) {
        // Hides the item on the server through SectionItemActions, but removes it from the local
        // section right away without waiting for the result.
        SectionItemActions.hide(section, item, QualityObserver(section, navMethod, navFrom))
        section.removeItem(item)
        if (activity is SectionActivity) {
            // Only a SectionActivity is refreshed, and the refresh is posted to the main thread.
            flipboardManager.postToMainThread(SectionRefreshAction(activity))
        }
    }

    fun startShare(act: FlipboardActivity, section: Section, item: FeedItem, navFrom: String) {
        val service = flipboardManager.getConfigService(item.service)
        val choices = ArrayList<String>()
        val actions = ArrayList<DialogInterface.OnClickListener>()

        val shareResultObserver = ShareResultObserver(item, section, navFrom, service, act)
        // At most this one choice is added, and only when the service has a primary share title.
        val primaryShare: String? = service.primaryShareButtonTitle()
        if (primaryShare != null) {
            choices.add(primaryShare)
            actions.add(ShareDialogClickListener(section, item, shareResultObserver))
        }

        if (actions.size == 1) {
            // With exactly one action, it runs immediately with a null dialog and index 0; with no
            // action, nothing happens.
            actions[0].onClick(null, 0)
        } else if (choices.size > 1) {
            AlertDialogFragment().apply {
                setItemList(choices.toTypedArray<CharSequence>())
                setDialogListener(ListDialogClickDispatcher(actions))
                show(act.supportFragmentManager, "choose")
            }
        }
    }

    @JvmStatic
    fun promoteToCover(activity: FlipboardActivity, magazine: Magazine, url: String, caption: String) {
        // Composes the caption and URL as a post to the magazine's own target on its service.
        val composeRequest = flipboardManager.flapClient.network.compose(caption, magazine.service, url, magazine.remoteid, listOf(magazine.magazineTarget), null)
        // The request runs on IO, is checked by FlapResultValidator, is bound to the activity and
        // delivers results on the main thread.
        val request = composeRequest.subscribeOnIo()
                .map(FlapResultValidator.instance)
                .bindTo(activity)
                .observeOnMain()
        val progressDialogParams = activity.createProgressDialogParams()
        progressDialogParams.setMessage(R.string.sending)
        progressDialogParams.setCancelable(true)
        // A cancelable "sending" progress dialog wraps the request; success goes to
        // FlipResultConsumer and completion finishes the activity.
        request.compose(progressDialogParams.toTransformer())
                .doOnNext(FlipResultConsumer(activity, magazine))
                .doOnComplete(FinishActivityAction(activity))
                .doOnError(ErrorToastConsumer<Any>(activity))
                .subscribe(ObserverAdapter<FlapObjectResult<String>>())
    }

    fun openSourceUrl(activity: FlipboardActivity, item: FeedItem?) {
        // An item without a source URL opens nothing.
        if (item == null || item.sourceURL == null) return

        // The first entry of urls wins over sourceURL when present.
        var sourceUrl = item.urls?.firstOrNull() ?: item.sourceURL

        // items of a connected service open inside the app
        val serviceName = item.contentService
        if (serviceName != null) {
            // Items from a service the user has connected, with user info present, open inside the
            // app instead of the browser.
            flipboardManager.user.getAccount(serviceName)?.let { account ->
                if (account.userInfo != null) {
                    FlipboardUtils.openUrl(activity, sourceUrl, item.sectionID)
                    return
                }
            }
        }
        val uri = Uri.parse(sourceUrl)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // Browser extras ask to tag the page with this application id and open it in a new tab.
        intent.putExtra("com.android.browser.application_id", "flipboard")
        intent.putExtra("create_new_tab", true)
        activity.startActivity(intent)
    }

    fun readLater(activity: FlipboardActivity, item: FeedItem, section: Section) {
        if (flipboardManager.user.readLaterService != null) {
            // With a read-later service set, the item is saved directly; otherwise a login dialog
            // offers to set one up, and ReadLaterDialogListener carries the section and item.
            addItemToSection(section, item, activity)
        } else {
            AlertDialogFragment().apply {
                setTitle(R.string.login_alert_title)
                setMessage(R.string.login_alert_read_later_msg_format)
                setNegativeText(R.string.cancel_button)
                setPositiveText(R.string.login_button)
                setDialogListener(ReadLaterDialogListener(activity, section, item))
            }.show(activity.supportFragmentManager, "read_later")
        }
    }

    @JvmStatic
    fun promptServiceLogin(activity: FlipboardActivity, cService: ConfigService, loginObserver: ServiceLoginObserver) {
        AlertDialogFragment().apply {
            setTitle(R.string.login_alert_title)
            setMessage(StringFormatter.format(activity.getString(R.string.login_alert_generic_action_msg), cService.name))
            setNegativeText(R.string.cancel_button)
            setPositiveText(R.string.ok_button)
            setDialogListener(ServiceLoginDialogListener(activity, cService, loginObserver))
            // Shown through the activity overload of show, not the fragment manager; the listener
            // reports the outcome to loginObserver.
            show(activity, "login")
        }
    }

    @JvmStatic
    fun addItemToSection(section: Section, feedItem: FeedItem, activity: FlipboardActivity) {
        val service = flipboardManager.user.readLaterService
        // Without a read-later service or a source URL, the call does nothing and gives no
        // feedback.
        if (service != null && feedItem.sourceURL != null) {
            // The config service is looked up by the read-later service's string form; its display
            // name goes to the callback for messages.
            val configService = flipboardManager.getConfigService(service.toString())
            val serviceDisplayName = configService.name
            val saveCallback = ReadLaterSaveCallback(feedItem, configService, activity, serviceDisplayName, service)
            flipboardManager.socialManager.saveForLater(flipboardManager.user, service, section, feedItem, saveCallback)
        }
    }

    fun toggleBlockUser(section: Section, activity: FlipboardActivity) {
        // The current block state picks the request: blocked sections are unblocked, others
        // blocked; section.userId must be non-null.
        val blockObservable = (if (section.isBlocked) {
            flipboardManager.flapClient.network.unblock(listOf(section.userId!!), "flipboard")
        } else {
            flipboardManager.flapClient.network.block(listOf(section.userId!!), "flipboard")
        })
                .subscribeOn(Schedulers.io())
                .bindTo(activity)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(ToggleSectionAction(section))
                .doOnError(SocialErrorConsumer(activity))
        if (section.isBlocked) {
            // Unblocking starts at once; blocking first asks for confirmation, and the chain is
            // handed unsubscribed to ShareConfirmListener.
            blockObservable.subscribe(ObserverAdapter())
        } else {
            AlertDialogFragment().apply {
                setTitle(activity.getString(R.string.block_user_alert_title, section.authorName))
                setMessage(activity.resources.getString(R.string.block_user_alert_message))
                setNegativeText(R.string.block_user_cancel_button)
                setPositiveText(R.string.block_user_confirm_button)
                setDialogListener(ShareConfirmListener(activity, section, blockObservable))
                show(activity, "block")
            }
        }
    }

    fun confirmMuteUser(activity: FlipboardActivity, profileSectionLink: FeedSectionLink) {
        AlertDialogFragment().apply {
            setTitle(R.string.show_less_mute_user)
            // The message names the profile through its link title; UnsubscribeDialogListener
            // receives the activity and profile link.
            setMessage(StringFormatter.format(activity.resources.getString(R.string.confirm_mute_user_optional_msg_format), profileSectionLink.title))
            setNegativeText(R.string.cancel_button)
            setPositiveText(R.string.hide_confirm_button)
            setDialogListener(UnsubscribeDialogListener(activity, profileSectionLink))
            show(activity, "mute_profile")
        }
    }

    fun flagComment(comment: Commentary, section: Section, item: FeedItem, supportFragmentManager: FragmentManager, onFlagCommentListener: OnFlagCommentListener, view: View) {
        AlertDialogFragment().apply {
            setTitle(R.string.are_you_sure)
            setMessage(R.string.report_author_alert_message)
            setNegativeText(R.string.cancel_button)
            setPositiveText(R.string.flag_inappropriate)
            // The listener receives the comment, section, item, view and listener, so the flag can
            // proceed after confirmation.
            setDialogListener(FlagCommentConfirmListener(comment, section, item, view, onFlagCommentListener))
            show(supportFragmentManager, "flag_comment")
        }
    }

    fun reportComment(comment: Commentary, section: Section, item: FeedItem, view: View) {
        val flapClient = flipboardManager.flapClient
        // Sends the "reportComment" action on IO, bound to the view's lifetime.
        flapClient.sendCommentAction(section, item, comment.id, "reportComment")
                .subscribeOn(Schedulers.io())
                .compose(BindTransformer.forView(view))
                .subscribe(ObserverAdapter())
        // The author is muted locally right away, without waiting for the report result.
        muteAuthor(comment)
    }

    private fun muteAuthor(comment: Commentary) {
        // Copies the comment's author name, display name, user id and service into the mute
        // record.
        val mutedAuthor = UserState.MutedAuthor().apply {
            authorUsername = comment.authorUsername
            authorDisplayName = comment.authorDisplayName
            authorID = comment.userid
            serviceName = comment.service
        }
        flipboardManager.user.muteAuthors(listOf(mutedAuthor))
    }

    fun voteComment2(comment: Commentary, vote: Commentary.CommentVote) {
        val flapClient = flipboardManager.flapClient
        // A fire-and-forget vote sent on IO with the vote's enum name; no result reaches the UI.
        flapClient.network.voteComment(comment.id, vote.name).subscribeOn(Schedulers.io()).subscribe(ObserverAdapter())
    }

    object Reporter {

        /**
         * Only the dialog is shown here; FlagItemDialogListener gets both report and unreport
         * callbacks, along with whether the target is a section.
         */
        fun flagItem(activity: FlipboardActivity, section: Section, item: FeedItem, type: String, isSection: Boolean, reportCallback: View.OnClickListener?, unreportCallback: View.OnClickListener?) {
            AlertDialogFragment().apply {
                setTitle(R.string.flag_inappropriate_confirm_title)
                setMessage(R.string.flag_inappropriate_confirm_message)
                setNegativeText(R.string.cancel_button)
                setPositiveText(R.string.flag_inappropriate)
                setDialogListener(FlagItemDialogListener(isSection, item, section, type, reportCallback, unreportCallback))
                show(activity.supportFragmentManager, "flag")
            }
        }

        /** The same as [reportUser]. */
        @JvmStatic
        fun flagUser2(activity: FlipboardActivity, userId: String, userUrl: String?, section: Section) = reportUser(activity, userId, userUrl, section)

        /** The same as [reportAuthor]. */
        @JvmStatic
        fun reportAuthorOf(authorID: String, section: Section, activity: FlipboardActivity, authorUsername: String?) = reportAuthor(authorID, section, activity, authorUsername)

        fun reportUser(activity: FlipboardActivity, userId: String, userUrl: String?, section: Section) {
            AlertDialogFragment().apply {
                setTitle(R.string.are_you_sure)
                setMessage(activity.resources.getString(R.string.report_author_alert_message))
                setNegativeText(R.string.cancel_button)
                setPositiveText(R.string.flag_inappropriate)
                // ReportDialogListener receives the user id, section and optional URL to send the
                // report once confirmed.
                setDialogListener(ReportDialogListener(activity, userId, section, userUrl))
                show(activity.supportFragmentManager, "report_user_confirmation_dialog")
            }
        }

        private fun reportAuthor(authorID: String, section: Section, activity: FlipboardActivity, authorUsername: String?) {
            // The flag request runs on IO; ReportUserConsumer sees each result on the main thread,
            // completion shows a hidden-item toast and errors go to SocialErrorConsumer.
            flipboardManager.flapClient.network.flagUser(authorID, section.remoteId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(ReportUserConsumer)
                    .doOnComplete(HiddenItemToastAction(activity))
                    .doOnError(SocialErrorConsumer(activity))
                    .subscribe(ObserverAdapter())
            val authorToHide = UserState.MutedAuthor()
            authorToHide.authorID = authorID
            // A missing username falls back to the section title; the author is muted under the
            // "flipboard" service immediately after the request is started.
            authorToHide.authorUsername = authorUsername ?: section.title
            authorToHide.serviceName = "flipboard"
            flipboardManager.user.muteAuthors(listOf(authorToHide))
        }
    }

    interface ServiceLoginObserver {
        /**
         * Passed to promptServiceLogin and on to ServiceLoginDialogListener, which reports whether
         * the service ended up connected.
         */
        fun onServiceLogin(isConnected: Boolean, service: ConfigService)
    }

}
