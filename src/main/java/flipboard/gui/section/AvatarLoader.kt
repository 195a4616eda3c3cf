package flipboard.gui.section

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import app.ui.StringFormatter
import flipboard.app.R
import flipboard.gui.FLMediaView
import flipboard.gui.section.cover.CoverContributor
import flipboard.model.FeedItem
import flipboard.model.Metric
import flipboard.service.ConfigStore
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.ImageManager
import flipboard.util.IntentFactory
import flipboard.util.formatTimestamp
import java.util.Locale

/**
 * Helpers that turn people, items and counts into what the feed shows: avatars (loaded or drawn
 * from the initial of a name), attribution and byline texts, human counts, cover gradients and
 * the terms-of-use text.
 */
object AvatarLoader {

    private const val DEFAULT_BORDER_COLOR = Color.WHITE

    // ---- avatars ----

    /**
     * Loads [imageUrl] as a round avatar into [view]. While loading, or when there is no url, the
     * initial of [name] is shown. [borderThicknessPx] of [borderColor] is drawn around the avatar.
     */
    @JvmStatic
    @JvmOverloads
    fun loadAvatar(
        context: Context, name: String?, imageUrl: String?, view: FLMediaView, size: Int,
        borderThicknessPx: Int, borderColor: Int = DEFAULT_BORDER_COLOR
    ) {
        val placeholder = createAvatar(context, name, size)
        view.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(borderColor)
        }
        view.setPadding(borderThicknessPx, borderThicknessPx, borderThicknessPx, borderThicknessPx)
        if (imageUrl.isNullOrBlank()) {
            view.setDrawable(placeholder)
        } else {
            ImageManager.createLoader(context).load(imageUrl).placeholder(placeholder).into(view)
        }
    }

    /**
     * Same as [loadAvatar].
     */
    @JvmStatic
    fun load(
        context: Context, name: String?, imageUrl: String?, view: FLMediaView, size: Int,
        borderThicknessPx: Int, borderColor: Int
    ) = loadAvatar(context, name, imageUrl, view, size, borderThicknessPx, borderColor)

    /**
     * A round avatar of [size] px showing the first letter of [name] (or nothing) on a colour
     * picked from the name, so one name always gets the same colour.
     */
    @JvmStatic
    fun createAvatar(context: Context, name: String?, size: Int): Drawable {
        val colors = context.resources.obtainTypedArray(R.array.avatar_background_colors)
        val palette = IntArray(colors.length()) { colors.getColor(it, Color.GRAY) }
        colors.recycle()
        val initial = name?.trim()?.firstOrNull()?.toString()?.toUpperCase(Locale.getDefault()) ?: ""
        val color = if (palette.isEmpty()) Color.GRAY else palette[Math.abs((name ?: "").hashCode()) % palette.size]
        return LetterAvatarDrawable(initial, color, size)
    }

    @JvmStatic
    fun defaultAvatar(context: Context, name: String?, size: Int): Drawable = createAvatar(context, name, size)

    // ---- texts ----

    /**
     * The attribution line of [item]: its source, its age and its author, each only when asked
     * for and known, joined by a dot. The source is coloured with [color] unless it is 0.
     */
    @JvmStatic
    fun buildAttribution(
        context: Context, section: Section?, item: FeedItem?, color: Int,
        showSource: Boolean, showTime: Boolean, showAuthor: Boolean
    ): CharSequence? {
        if (item == null) {
            return null
        }
        val separator = context.getString(R.string.dot_separator)
        val text = SpannableStringBuilder()
        if (showSource) {
            getSourceLabel(item)?.let { source ->
                text.append(source)
                if (color != 0) {
                    text.setSpan(ForegroundColorSpan(color), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }
        if (showTime) {
            item.dateCreated?.takeIf { it > 0L }?.let {
                if (text.isNotEmpty()) text.append(separator)
                text.append(formatTimestamp(it, context))
            }
        }
        if (showAuthor) {
            getAuthorText(section, item)?.takeIf { !showSource || it != getSourceLabel(item) }?.let {
                if (text.isNotEmpty()) text.append(separator)
                text.append(it)
            }
        }
        return if (text.isEmpty()) null else text
    }

    /**
     * Same as [buildAttribution], for subtitles.
     */
    @JvmStatic
    fun createSubtitle(
        context: Context, section: Section?, item: FeedItem?, color: Int,
        showSource: Boolean, showTime: Boolean, showAuthor: Boolean
    ): CharSequence? = buildAttribution(context, section, item, color, showSource, showTime, showAuthor)

    /**
     * The author of [item] when it is worth naming in [section]: null when blank or when it is
     * just the section's own title.
     */
    @JvmStatic
    fun getAuthorText(section: Section?, item: FeedItem): String? {
        val author = item.authorDisplayName
        return if (author.isNullOrBlank() || author == section?.title) null else author
    }

    /**
     * Where [item] comes from: its domain, else its author.
     */
    @JvmStatic
    fun getSourceLabel(item: FeedItem?): String? =
        item?.sourceDomain?.takeIf { it.isNotBlank() } ?: item?.authorDisplayName?.takeIf { it.isNotBlank() }

    /**
     * The title of [item], without markup, or null when it has none.
     */
    @JvmStatic
    fun getItemTitle(item: FeedItem?): String? =
        (item?.strippedTitle ?: item?.title)?.takeIf { it.isNotBlank() }

    /**
     * A name for a file saved from [item].
     */
    @JvmStatic
    fun nameOf(item: FeedItem): String = getItemTitle(item) ?: item.id ?: "image"

    /**
     * The credit shown on a cover image taken from [item].
     */
    @JvmStatic
    fun infoTextFor(item: FeedItem): String? = getSourceLabel(item) ?: getItemTitle(item)

    /**
     * The first of the first [max] [items] that has an image, to stand in as a cover.
     */
    @JvmStatic
    fun pickCoverItem(items: List<FeedItem>?, max: Int): FeedItem? =
        items?.take(max)?.firstOrNull { !it.isSectionCover && it.availableImage != null }

    /**
     * The people credited on the cover of [section]: the author of [coverItem] (when there is one)
     * first, then the contributors, each name once.
     */
    @JvmStatic
    fun contributorsFor(section: Section, coverItem: FeedItem?): List<CoverContributor> {
        val contributors = mutableListOf<CoverContributor>()
        coverItem?.authorDisplayName?.takeIf { it.isNotBlank() }?.let {
            contributors.add(CoverContributor(it, coverItem.authorImage))
        }
        section.contributors?.forEach { commentary ->
            val name = commentary.authorDisplayName
            if (!name.isNullOrBlank() && contributors.none { it.name == name }) {
                contributors.add(CoverContributor(name, commentary.authorImage))
            }
        }
        return contributors
    }

    /**
     * The names of the first [count] [contributors], followed by how many are left out.
     */
    @JvmStatic
    fun nameAt(contributors: List<CoverContributor>, count: Int): String? {
        if (contributors.isEmpty()) {
            return null
        }
        val shown = contributors.take(count.coerceAtLeast(1))
        val names = shown.joinToString(", ") { it.name }
        val others = contributors.size - shown.size
        return if (others > 0) {
            StringFormatter.format(FlipboardManager.instance.appContext.getString(R.string.names_and_n_others_format), names, others)
        } else {
            names
        }
    }

    // ---- counts ----

    /**
     * A count as people read it: 950, 1.2K, 34K, 5.6M.
     */
    @JvmStatic
    fun formatCountHuman(count: Number): String {
        val value = count.toLong()
        return when {
            value < 1_000 -> value.toString()
            value < 1_000_000 -> compact(value / 1_000.0, "K")
            value < 1_000_000_000 -> compact(value / 1_000_000.0, "M")
            else -> compact(value / 1_000_000_000.0, "B")
        }
    }

    private fun compact(value: Double, suffix: String): String =
        if (value < 10) String.format(Locale.getDefault(), "%.1f%s", value, suffix).replace(".0$suffix", suffix)
        else "${value.toLong()}$suffix"

    /**
     * A metric as "value name", e.g. "1.2K Followers".
     */
    @JvmStatic
    fun formatMetric(context: Context, metric: Metric): String =
        StringFormatter.format(context.getString(R.string.metric_value_and_name_format), metric.value ?: "", metric.displayName ?: "")

    // ---- backgrounds ----

    /**
     * A top-to-bottom gradient from transparent to [color] at [maxAlphaPercent] % opacity, eased
     * over [steps] stops so the fade looks even over images.
     */
    @JvmStatic
    fun createGradient(color: Int, steps: Int, maxAlphaPercent: Int): Drawable {
        val stopCount = steps.coerceAtLeast(2)
        val maxAlpha = 255 * maxAlphaPercent.coerceIn(0, 100) / 100
        val colors = IntArray(stopCount) { i ->
            val fraction = i.toFloat() / (stopCount - 1)
            val alpha = (maxAlpha * fraction * fraction).toInt()
            Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color))
        }
        return GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors)
    }

    @JvmStatic
    fun gradientBackground(color: Int, steps: Int, maxAlphaPercent: Int): Drawable = createGradient(color, steps, maxAlphaPercent)

    // ---- terms ----

    /**
     * Shows the "you agree to the terms of use and privacy policy" text in [textView], with both
     * names linking to their pages; [navFrom] is passed to the opened page.
     */
    @JvmStatic
    fun setupTermsText(textView: TextView, navFrom: String) {
        val context = textView.context
        val terms = context.getString(R.string.terms_of_use_link_text)
        val privacy = context.getString(R.string.privacy_policy_link_text)
        val text = StringFormatter.format(context.getString(R.string.terms_agreement_format), terms, privacy)
        val spannable = SpannableStringBuilder(text)
        linkPart(spannable, text, terms) { IntentFactory.openUrl(context, terms, ConfigStore.config.termsOfUseURLString, navFrom) }
        linkPart(spannable, text, privacy) { IntentFactory.openUrl(context, privacy, ConfigStore.config.privacyPolicyURLString, navFrom) }
        textView.text = spannable
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Same as [setupTermsText].
     */
    @JvmStatic
    fun load(textView: TextView, navFrom: String) = setupTermsText(textView, navFrom)

    private fun linkPart(spannable: SpannableStringBuilder, text: String, part: String, onClick: () -> Unit) {
        val start = text.indexOf(part)
        if (start >= 0) {
            spannable.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) = onClick()
            }, start, start + part.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * A filled circle of [color] with [letter] centred in white.
     */
    private class LetterAvatarDrawable(private val letter: String, color: Int, private val size: Int) : Drawable() {
        private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
        private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = Color.WHITE
            textAlign = Paint.Align.CENTER
        }

        override fun draw(canvas: Canvas) {
            val bounds = bounds
            val radius = Math.min(bounds.width(), bounds.height()) / 2f
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, circlePaint)
            if (letter.isNotEmpty()) {
                textPaint.textSize = radius
                val baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2
                canvas.drawText(letter, bounds.exactCenterX(), baseline, textPaint)
            }
        }

        override fun getIntrinsicWidth() = size

        override fun getIntrinsicHeight() = size

        override fun setAlpha(alpha: Int) {
            circlePaint.alpha = alpha
            textPaint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            circlePaint.colorFilter = colorFilter
            textPaint.colorFilter = colorFilter
        }

        @Suppress("OverridingDeprecatedMember")
        override fun getOpacity() = PixelFormat.TRANSLUCENT
    }
}
