/*
 * Builds the short formatted texts shown with feed items: author and cover bylines, a
 * headline-plus-age line, and relative or absolute dates. Bylines and meta text go through
 * applyLinkSpans. That function marks section links with a colored clickable span and an optional
 * typeface span, then turns every web URL in the text into a FLURLSpan. formatTimestamp uses
 * formatRelativeAge for items up to seven days old and formatAbsoluteDate otherwise, and all
 * timestamps are in seconds. spannableWithHashtag puts a small, light "#" in front of a text.
 */
package flipboard.util

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.format.DateUtils
import android.util.Patterns
import flipboard.app.R
import app.packageitem.ValidItemCard
import app.ui.StringFormatter
import app.ui.nullIfBlank
import flipboard.gui.section.cover.CoverContributor
import flipboard.model.FeedItem
import flipboard.model.ValidSectionLink
import flipboard.model.toValidSectionLink
import flipboard.service.FlipboardManager
import java.util.concurrent.TimeUnit

/**
 * Returns null when neither the author link's title nor the display name is non-blank. Otherwise
 * the byline format is filled with that name and passed to applyLinkSpans with the item's valid
 * links, where only textLink and author links are spanned.
 */
fun buildAuthorByline(
		item: FeedItem,
		context: Context,
		currentAccentColor: Int,
		typeface: Typeface? = null,
		onClickLink: ((ValidSectionLink) -> Unit)? = null
): CharSequence? {
	val author = (item.authorSectionLink?.title ?: item.authorDisplayName)?.nullIfBlank() ?: return null
	val by = StringFormatter.format(context.getString(R.string.toc_magazine_byline), author)
	return by?.let {
		// Links that toValidSectionLink maps to null are dropped. A null list stays null, which
		// applyLinkSpans treats as having no links.
		val links = item.sectionLinks?.mapNotNull {
			it.toValidSectionLink()
		}
		applyLinkSpans(by, links, currentAccentColor, typeface, onClickLink = onClickLink)
	}
}

/**
 * Joins the headline and the formatted age with the dot separator, skipping whichever one is null.
 * Without a card sectionLink the plain string is returned, so URLs are linkified only when a link
 * exists.
 */
fun buildMetaText(
		card: ValidItemCard<*>,
		context: Context,
		currentAccentColor: Int,
		typeface: Typeface?,
		onClickLink: (ValidSectionLink) -> Unit
): CharSequence {
	val title = card.sectionLink
	val timestamp = card.item.dateCreated
	val timeText = timestamp?.let { formatTimestamp(it, context) }
	val fullText = listOfNotNull(card.headline, timeText).joinToString(context.getString(R.string.dot_separator))
	return if (title == null) fullText else applyLinkSpans(fullText, listOf(title), currentAccentColor, typeface, onClickLink = onClickLink)
}

fun buildCoverByline(
		covers: List<CoverContributor>,
		context: Context
): CharSequence? {
	fun CoverContributor.toUserName() = author
	val names = covers.map { it.toUserName() }
	// Picks the wording by contributor count: 0 gives null, 1 a single byline, and 2 the two-name
	// format. Three or more give the first name and the count of the rest, so 4 contributors give
	// names[0] and 3.
	return when (covers.size) {
		0 -> null
		1 -> StringFormatter.format(context.getString(R.string.toc_magazine_byline), names[0])
		2 -> StringFormatter.format(context.getString(R.string.section_cover_by_xx_and_x_format), names[0], names[1])
		else -> {
			val others = covers.size - 1
			StringFormatter.format(context.getString(
					if (others == 1) R.string.section_cover_by_x_and_n_other_person_format
					else R.string.section_cover_by_xx_and_n_others_format),
					names[0],
					others)
		}
	}
}

fun formatTimestamp(
		timestampSeconds: Long,
		context: Context
): CharSequence {
	val delta = System.currentTimeMillis() - TimeUnit.SECONDS.toMillis(timestampSeconds)
	// The seven-day limit is inclusive, so an item exactly 7 days old still gets relative text. A
	// future timestamp gives a negative delta and also takes the relative path.
	return if (delta <= TimeUnit.DAYS.toMillis(7)) {
		formatRelativeAge(timestampSeconds, context)
	} else {
		formatAbsoluteDate(timestampSeconds, context, shouldIncludeTime = false)
	}
}

fun formatRelativeAge(timestampSeconds: Long, context: Context): CharSequence {
	// Clamped at 0 so that a timestamp in the future reads as just now.
	val deltaMillis = maxOf(System.currentTimeMillis() - TimeUnit.SECONDS.toMillis(timestampSeconds), 0L)
	// The thresholds are checked in order, and the TimeUnit conversions truncate. For example, 90
	// seconds gives 1 in n_m_format, 5 hours gives 5 in n_h_format, 30 hours gives yesterday, and
	// 50 hours gives 2 in n_d_format.
	return when {
		deltaMillis < TimeUnit.MINUTES.toMillis(1) -> context.getString(R.string.just_now)
		deltaMillis < TimeUnit.HOURS.toMillis(1) -> StringFormatter.format(context.getString(
				R.string.n_m_format), TimeUnit.MILLISECONDS
				.toMinutes(deltaMillis))
		deltaMillis < TimeUnit.DAYS.toMillis(1) -> StringFormatter.format(context.getString(
				R.string.n_h_format), TimeUnit.MILLISECONDS
				.toHours(deltaMillis))
		deltaMillis < TimeUnit.DAYS.toMillis(2) -> context.getString(R.string.yesterday)
		else -> StringFormatter.format(context.getString(
				R.string.n_d_format), TimeUnit.MILLISECONDS.toDays(deltaMillis))
	}
}

/**
 * Shows the date, plus the time unless shouldIncludeTime is false; formatTimestamp passes false.
 */
fun formatAbsoluteDate(
		timestampSeconds: Long,
		context: Context,
		shouldIncludeTime: Boolean = true
): CharSequence {
	val timestampMillis = TimeUnit.SECONDS.toMillis(timestampSeconds)
	return DateUtils.formatDateTime(
			context,
			timestampMillis,
			if (shouldIncludeTime) {
				DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME
			} else {
				DateUtils.FORMAT_SHOW_DATE
			})
}

/**
 * Unless shouldSpanAllLinks is set, only textLink and author links get spans. A link's text is its
 * non-blank referringText, else its title. Its start is the first referringTextLoc entry, else the
 * first occurrence of that text, and links that are not found are skipped.
 */
fun applyLinkSpans(
		text: CharSequence,
		links: List<ValidSectionLink>?,
		currentAccentColor: Int,
		typeface: Typeface? = null,
		shouldSpanAllLinks: Boolean = false,
		onClickLink: ((ValidSectionLink) -> Unit)? = null
): CharSequence {
	val formatted = SpannableString.valueOf(text)
	val spannedLinks = if (shouldSpanAllLinks) links else {
		links?.filter { it.type == "textLink" || it.type == "author" }
	}
	for (link in spannedLinks ?: emptyList()) {
		val linkText = (link.referringText?.nullIfBlank()) ?: link.title?.nullIfBlank()
		if (linkText != null) {
			// For example, the text "by Ann" with title "Ann" and no referringTextLoc gives a span
			// from 3 to 6.
			val linkPosition = link.referringTextLoc?.takeIf { it.isNotEmpty() }?.get(0) ?: formatted.indexOf(linkText)
			if (linkPosition > -1) {
				// A SectionLinkSpan2 is added only when onClickLink is given, and a
				// CustomTypefaceSpan only when a typeface is given. With neither, the link text
				// stays plain.
				val linkEnd = linkPosition + linkText.length

				// Set section link if needed
				onClickLink?.let { onClickLinkLocal ->
					formatted.setSpan(
							SectionLinkSpan2(
									link = link,
									start = linkPosition,
									end = linkEnd,
									spannable = formatted,
									color = currentAccentColor,
									onLinkClick = onClickLinkLocal,
									typeface = typeface),
							linkPosition, linkEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
				}

				// Set custom typeface if needed
				typeface?.let { typefaceLocal ->
					formatted.setSpan(CustomTypefaceSpan(typefaceLocal), linkPosition, linkEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
				}
			}
		}
	}

	// Linkify all URLs
	Patterns.WEB_URL.matcher(formatted).run {
		// Runs over the whole text after the section links, so a URL inside a link text gets a
		// FLURLSpan as well.
		while (find()) {
			formatted.setSpan(TextHelper.FLURLSpan(group(), currentAccentColor), start(), end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
		}
	}

	return formatted
}

/**
 * The result is "#" followed by text. Only the "#" gets the light typeface and the half-size span,
 * because both spans end before text is appended.
 */
fun spannableWithHashtag(text: CharSequence): CharSequence {
	return SpannableStringBuilder().run {
		val hashtagSizeSpan = HashtagSizeSpan(0.5f)
		val start = length
		// Arguments are evaluated left to right, so the start is 0 and append's returned builder
		// length, 1, marks the end of the "#".
		setSpan(CustomTypefaceSpan(FlipboardManager.instance.getLight2()), length, append("#").length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
		setSpan(hashtagSizeSpan, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
		append(text)
		SpannedString(this)
	}
}

/**
 * The text with a small "#" in front, as topic names are shown. The same as
 * [spannableWithHashtag].
 */
@JvmName("decorateHashtagOf")
fun CharSequence.decorateHashtag(): CharSequence = spannableWithHashtag(this)

fun decorateHashtag(text: CharSequence): CharSequence = spannableWithHashtag(text)
