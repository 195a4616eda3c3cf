/*
 * Static forwarders: each function passes its arguments unchanged to the TextHelper function of
 * the same name and returns that result, so Java code can call FLTextUtil.x() directly.
 */
package flipboard.util

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.style.ClickableSpan
import android.widget.TextView
import flipboard.model.Ad
import flipboard.model.FeedSectionLink
import flipboard.service.Section

/**
 * Text styling helpers; the same as the matching [TextHelper] functions.
 */
object FLTextUtil {
    @JvmStatic
    fun appendClickableSpan(builder: SpannableStringBuilder, text: String, span: ClickableSpan): SpannableStringBuilder =
            TextHelper.appendClickableSpan(builder, text, span)

    @JvmStatic
    fun appendColoredText(builder: SpannableStringBuilder, text: String, color: Int): SpannableStringBuilder =
            TextHelper.appendColoredText(builder, text, color)

    @JvmStatic
    fun appendTypefaceText(builder: SpannableStringBuilder, text: String, typeface: Typeface): SpannableStringBuilder =
            TextHelper.appendTypefaceText(builder, text, typeface)

    @JvmStatic
    fun applyStyleToSubstring(builder: SpannableStringBuilder, text: String, style: Typeface): SpannableStringBuilder =
            TextHelper.applyStyleToSubstring(builder, text, style)

    @JvmStatic
    fun enableLinkMovement(textView: TextView) = TextHelper.enableLinkMovement(textView)

    /**
     * The nullable text, links, section, ad, usage action and typeface are passed on as received;
     * no null handling happens here.
     */
    @JvmStatic
    fun linkifyTextWithColor(text: String?, links: List<FeedSectionLink>?, section: Section?, ad: Ad?, usageAction: String?, color: Int, typeface: Typeface?): CharSequence =
            TextHelper.linkifyTextWithColor(text, links, section, ad, usageAction, color, typeface)
}
