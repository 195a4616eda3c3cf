/*
 * Renders an item's attribution strip: a face pile of avatars, a badge for the kind of
 * attribution, a one-line title and a subtitle. Callers use bind or bindStatus, which store the
 * item and section in lateinit fields before any builder runs. buildTitleText and
 * buildAttributionText read those fields, so they must only run after a bind. Both builders first
 * check the primary item for a retweet or quote tweet, then check the first presenter item for an
 * add, like or tweet. Small helpers build the gray username span and splice text or clickable
 * spans into string resources at their "%s".
 */
package flipboard.gui.section

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import flipboard.app.R
import app.ui.StringFormatter
import app.ui.getColorCompat
import flipboard.gui.FLTextView
import flipboard.gui.bindViewProperty
import flipboard.gui.comments.OverlappingFacePileView
import flipboard.gui.comments.OverlappingFacePileView.FacePileAvatar
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.CustomTypefaceSpan
import flipboard.util.TextHelper
import flipboard.util.TimeFormatter

/**
 * Builds and displays the attribution (avatars, badge, title and subtitle) of an item's action bar.
 */
class ItemActionBarAttribution @JvmOverloads constructor(context: Context, attrs: AttributeSet)
    : LinearLayout(context, attrs) {

    /**
     * These views come from the layout inflated in init, so they can only be read after that
     * inflate call has run.
     */
    private val avatarView: OverlappingFacePileView by bindViewProperty(R.id.attribution_face_pile)
    private val badgeView: AttributionBadgeView by bindViewProperty(R.id.attribution_badge)
    private val titleView: FLTextView by bindViewProperty(R.id.attribution_title)
    private val subtitleView: FLTextView by bindViewProperty(R.id.attribution_subtitle)

    /**
     * Assigned by bind or bindStatus; reading either field earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var item: FeedItem
    private lateinit var section: Section
    var inverted: Boolean = false
        set(newInverted) {
            field = newInverted
            val backgroundColor = if (newInverted) R.color.white_50 else R.color.black
            val backgroundColorInt = context.getColorCompat(backgroundColor)
            listOf(titleView, subtitleView).forEach { tv ->
                tv.setTextColor(backgroundColorInt)
                tv.setInverted(newInverted)
            }
        }

    init {
        // Passing this as the root attaches the layout's children to this LinearLayout, which
        // every bound view property relies on, including avatarSize on the next lines.
        LayoutInflater.from(context).inflate(R.layout.attribution_item_action_bar, this)
        orientation = HORIZONTAL
        avatarView.avatarSize = resources.getDimensionPixelSize(R.dimen.section_item_cover_facepile_avatar_size)
    }

    /**
     * Builds the attribution subtitle text, followed by the age of the first item when it has a creation date.
     */
    private fun buildAttributionText(referredByItems: List<FeedItem>): CharSequence? {
        var presenterText: CharSequence? = null
        // first() throws on an empty list; bind passes a list that starts with a non-null
        // presenter and bindStatus passes exactly one item.
        val presenterItem = referredByItems.first()

        val mainItem = item.primaryItem
        // Retweet case: the author's name gets the medium typeface and a username suffix when
        // isAuthorInSection holds, otherwise TextHelper's display text is used; either way the
        // name is spliced into the retweet subtitle. A null or empty name leaves presenterText as
        // that name.
        if (mainItem.isRetweetText) {
            val text = mainItem.authorDisplayName
            presenterText = text
            if (!text.isNullOrEmpty()) {
                presenterText = if (isAuthorInSection(mainItem, section)) {
                    val nameSpan = SpannableStringBuilder(text)
                    val typefaceSpan = CustomTypefaceSpan(FlipboardManager.instance.medium2)
                    nameSpan.setSpan(typefaceSpan, 0, nameSpan.length, 0)

                    val username = mainItem.authorUsername
                    if (username != null) {
                        nameSpan.append(" ")
                        nameSpan.append(buildUsernameSpan(username))
                    }
                    formatResourceWithSequence(R.string.attribution_retweet_subtitle, nameSpan)
                } else {
                    TextHelper.authorDisplayText(mainItem, section, "layout")?.let {
                        formatResourceWithSequence(R.string.attribution_retweet_subtitle, it)
                    }
                }
            }
        } else if (mainItem.isAttributionTweet() && mainItem.findOriginal() != mainItem) {
            val original = mainItem.findOriginal()
            val name = original.authorDisplayName ?: ""
            val nameSpan = SpannableStringBuilder(name)
            val typefaceSpan = CustomTypefaceSpan(FlipboardManager.instance.medium2)
            nameSpan.setSpan(typefaceSpan, 0, nameSpan.length, 0)

            val username = original.authorUsername
            if (username != null) {
                nameSpan.append(" ")
                nameSpan.append(buildUsernameSpan(username))
            }
            presenterText = formatResourceWithSequence(R.string.attribution_quote_tweet_subtitle, nameSpan)
        } else if (presenterItem.isAttributionAdd()) {
            val magazine = presenterItem.magazineSectionLink
            val magazineTitle = magazine?.title
            val magazineRemoteId = magazine?.remoteid
            // A missing or blank magazine title, or a magazine whose remote id equals this
            // section's TOC remote id, gives the plain "added this story" text. Any other magazine
            // gets a brand-red clickable title.
            if (magazineTitle.isNullOrBlank() || this.section.tocSection.remoteid == magazineRemoteId) {
                presenterText = context.resources.getString(R.string.added_this_story)
            } else {
                val text = context.resources.getString(R.string.added_to_magazine_format)
                val span = AttributionLinkSpan(this, magazine, R.color.brand_red)
                presenterText = formatWithClickableSpan(text, magazineTitle, span)
            }
        } else if (presenterItem.isAttributionLike) {
            presenterText = context.resources.getString(R.string.liked_this_story)
        } else if (presenterItem.isAttributionTweet) {
            // Tweet case: the author's section summary, or a fixed string when it is null or
            // empty.
            presenterText = presenterItem.authorSectionLink?.shortSummary
            if (presenterText.isNullOrEmpty()) {
                presenterText = context.resources.getString(R.string.tweeted_this_story)
            }
        }

        // Add timestamp
        if (presenterItem.dateCreated > 0) {
            // dateCreated is multiplied by 1000 before formatting, so it is treated as seconds; a
            // value of 0 or less adds no age at all.
            val age = TimeFormatter.formatAgeText(context, presenterItem.dateCreated * 1000, true)
            if (presenterText != null) {
                // Formatting yields new text, so the spans are first collected with their start
                // and end offsets and then reapplied at those same offsets onto a SpannableString
                // of the result.
                val originalSpans = (presenterText as? Spannable)?.getSpans(0, presenterText.length, Any::class.java)
                val spans = originalSpans?.map {
                    val spannable = presenterText as Spannable
                    SpanRange(it, spannable.getSpanStart(it), spannable.getSpanEnd(it))
                }
                val formattedString = StringFormatter.format(context.getString(R.string.publisher_author_attribution_format), presenterText, age)
                presenterText = if (spans == null) {
                    formattedString
                } else {
                    SpannableString(formattedString).apply {
                        spans.forEach {
                            setSpan(it.span, it.start, it.end, 0)
                        }
                    }
                }
            } else {
                // With no presenter text, the subtitle is only the age.
                presenterText = age
            }
        }
        return presenterText
    }

    private fun setBadge(item: FeedItem) {
        val presenterItem = item
        // The first match in the order add, like, tweet picks the badge; an item matching none of
        // them hides the badge.
        val attributionType = if (presenterItem.isAttributionAdd()) {
            AttributionBadgeView.AttributionType.ADD
        } else if (presenterItem.isAttributionLike) {
            AttributionBadgeView.AttributionType.LIKE
        } else if (presenterItem.isAttributionTweet) {
            AttributionBadgeView.AttributionType.TWEET
        } else null
        if (attributionType != null) {
            badgeView.setAttribution(attributionType)
            badgeView.visibility = View.VISIBLE
        } else {
            badgeView.visibility = View.GONE
        }
    }

    fun bind(section: Section, item: FeedItem) {
        this.item = item
        this.section = section
        val referredByItems = item.referredByItems
        // The first referrer is the presenter; with no referrers the whole view is set to GONE.
        val presenterItem = referredByItems?.firstOrNull()

        if (referredByItems != null && presenterItem != null) {
            val presenterSummary = presenterItem.authorSectionLink?.shortSummary
            // A presenter with neither plain text nor a summary is grouped with every referrer of
            // the same type, keeping the first item per username. For example, likes by a, b, a
            // become [a, b], and the title reads as a plus 1 other.
            val presenterItems = if (presenterItem.plainText.isNullOrEmpty() && presenterSummary.isNullOrEmpty()) {
                val presenterList = referredByItems.filter { it.type == presenterItem.type }
                presenterList.distinctBy { it.authorUsername }
            } else {
                listOf(presenterItem)
            }
            titleView.text = buildTitleText(presenterItems)
            TextHelper.ellipsizeToLines(titleView, 1)
            // The subtitle is ellipsized to one line only when the built text is a SpannedString.
            subtitleView.text = buildAttributionText(presenterItems)?.apply {
                if (this is SpannedString) {
                    TextHelper.ellipsizeToLines(subtitleView, 1)
                }
            }
            avatarView.setFacePileList(buildFacePileAvatars(presenterItems))
            // The avatar click listener receives the same presenter list that the title and
            // avatars were built from.
            avatarView.setOnClickListener(AuthorLinkClickListener(this, presenterItems))
            setBadge(presenterItem)
        } else {
            // no presenter item, hide this view
            visibility = View.GONE
        }
    }

    fun bindStatus(section: Section, item: FeedItem) {
        this.item = item
        this.section = section
        // For a status whose primary item is an add with a distinct original, attribution goes to
        // that original; otherwise it goes to the item itself. Visibility and the avatar click
        // listener are left unchanged.
        val firstRecipient: List<FeedItem> = if (item.isStatus && item.primaryItem.isAttributionAdd() && item.findOriginal() != item) {
            listOf(item.findOriginal())
        } else {
            listOf(item)
        }
        titleView.text = buildTitleText(firstRecipient)
        subtitleView.text = buildAttributionText(firstRecipient)
        avatarView.setFacePileList(buildFacePileAvatars(firstRecipient))
        setBadge(firstRecipient.first())
    }

    private fun buildFacePileAvatars(referredByItems: List<FeedItem>): List<FacePileAvatar> {
        // If any referrer is a retweet, a single avatar for the original author (when it has a
        // display name) replaces the list. Otherwise there is one avatar per referrer, skipping
        // referrers with no display name.
        referredByItems.firstOrNull { it.isRetweetText }?.findOriginal()?.let { original ->
            original.authorDisplayName?.let { name ->
                return listOf(FacePileAvatar(name, original.authorImage?.smallestAvailableUrl))
            }
        }
        return referredByItems.mapNotNull { referredByItem ->
            referredByItem.authorDisplayName?.let { name ->
                FacePileAvatar(name, referredByItem.authorImage?.smallestAvailableUrl)
            }
        }
    }

    /**
     * Builds the attribution title text, e.g. the author's name or "X and # others".
     */
    fun buildTitleText(referredByItems: List<FeedItem>): CharSequence {
        val builder = SpannableStringBuilder()
        val presenterItem = referredByItems.first()

        // Branches are checked in order: retweet, status add with an original, quote tweet, then
        // one or several presenters.
        val mainItem = item.primaryItem
        if (mainItem.isRetweetText) {
            val original = presenterItem.findOriginal()
            builder.append(TextHelper.authorDisplayText(original, section, "layout"))
            original.authorUsername?.let { username ->
                builder.append(" ")
                builder.append(buildUsernameSpan(username))
            }
        } else if (item.isStatus && item.isAttributionAdd() && item.findOriginal() != item) {
            item.findOriginal().let { original ->
                original.authorDisplayName?.let {
                    builder.append(TextHelper.authorDisplayText(original, section, "layout"))
                }
                original.authorUsername?.let { username ->
                    builder.append(" ")
                    builder.append(buildUsernameSpan(username))
                }
            }
        } else if (presenterItem.isAttributionTweet() && mainItem.findOriginal() != mainItem) {
            // The in-section author gets their raw display name in the medium typeface; other
            // authors get TextHelper's display text, added only when a display name exists.
            if (isAuthorInSection(item, section)) {
                val name = item.authorDisplayName ?: ""
                val nameSpan = SpannableStringBuilder(name)
                val typefaceSpan = CustomTypefaceSpan(FlipboardManager.instance.medium2)
                nameSpan.setSpan(typefaceSpan, 0, nameSpan.length, 0)
                builder.append(nameSpan)
            } else {
                item.authorDisplayName?.let {
                    builder.append(TextHelper.authorDisplayText(item, section, "layout"))
                }
            }
            item.authorUsername?.let {
                builder.append(" ")
                builder.append(buildUsernameSpan(it))
            }
        } else if (referredByItems.size == 1) {
            // A single presenter shows its display text; the username suffix is added only for
            // tweet attributions.
            TextHelper.authorDisplayText(presenterItem, section, "layout")?.let { presenterDisplayName ->
                builder.append(presenterDisplayName)
                if (presenterItem.isAttributionTweet) {
                    presenterItem.authorUsername?.let { username ->
                        builder.append(" ")
                        builder.append(buildUsernameSpan(username))
                    }
                }
            }
        } else if (referredByItems.size > 1) {
            val presenterName = presenterItem.authorDisplayName
            if (presenterName?.isNotEmpty() == true) {
                // The count passed is size - 1. Four presenters use the plural format with 3; two
                // use the singular format with 1.
                val resourceId = if (referredByItems.size > 2) R.string.multiple_person_like_plural_format else R.string.multiple_person_like_singular_format
                builder.append(StringFormatter.format(resources.getString(resourceId), presenterName, referredByItems.size - 1))
                // indexOf finds the first occurrence of the name in the formatted text; the black
                // author link and medium typeface are applied over that range only.
                val startIndex = builder.indexOf(presenterName)
                builder.setSpan(AuthorLinkSpan(this, presenterItem, Color.BLACK), startIndex, startIndex + presenterName.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                builder.setSpan(CustomTypefaceSpan(FlipboardManager.instance.medium2), startIndex, startIndex + presenterName.length, 0)
            }
        }
        return builder
    }

    private fun buildUsernameSpan(username: String): SpannableString {
        // The username is formatted through a string resource and colored gray_light across its
        // whole length.
        val usernameText = SpannableString(StringFormatter.format(context.getString(R.string.flipboard_username_format), username))
        val color = context.getColorCompat(R.color.gray_light)
        usernameText.setSpan(ForegroundColorSpan(color), 0, usernameText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        return  usernameText
    }

    private fun isAuthorInSection(mainItem: FeedItem, section: Section): Boolean {
        val remoteid = mainItem.authorSectionLink?.remoteid
        // False whenever the author has no section link remote id; otherwise it depends on
        // section.remoteId containing that id.
        return remoteid != null && section.remoteId.contains(remoteid)
    }

    private fun formatWithClickableSpan(format: String, string: String, span: TextHelper.FLClickableSpan): SpannableStringBuilder {
        // The span range assumes the argument is inserted at the first "%s". For a format "Added
        // to %s" and the title "Tech", argIndex is 9 and the span covers 9 to 13.
        val argIndex = format.indexOf("%s")
        val text = StringFormatter.format(format, string)
        val endIndex = argIndex + string.length
        return SpannableStringBuilder(text).apply {
            setSpan(span, argIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            setSpan(CustomTypefaceSpan(FlipboardManager.instance.medium2), argIndex, endIndex, 0)
        }
    }

    private fun formatResourceWithSequence(resource: Int, sequence: CharSequence): SpannableStringBuilder {
        // Splices the sequence in place of the first "%s" by hand, so spans inside the sequence
        // survive. For a template "Retweeted by %s", the text before index 13, the sequence, and
        // the text after index 15 are appended in turn; the template must contain "%s".
        val context = context
        val template = context.resources.getString(resource)
        val argIndex = template.indexOf("%s")
        val config = SpannableStringBuilder()
        config.append(template.subSequence(0, argIndex))
        config.append(sequence)
        config.append(template.subSequence(argIndex + 2, template.length))
        return config
    }
}
