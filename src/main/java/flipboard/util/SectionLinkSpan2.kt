/*
 * A clickable span for a section link inside text: a tap passes the link to onLinkClick. Drawing
 * sets only the paint color, without the base class styling.
 */
package flipboard.util

import android.graphics.Typeface
import android.text.Spannable
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import flipboard.model.ValidSectionLink

class SectionLinkSpan2(
		private val link: ValidSectionLink,
		private val start: Int,
		private val end: Int,
		private val spannable: Spannable,
		private val onLinkClick: (ValidSectionLink) -> Unit,
		private val color: Int,
		private val typeface: Typeface?
) : ClickableSpan() {

	override fun onClick(widget: View) {
		onLinkClick(link)
	}

	override fun updateDrawState(ds: TextPaint) {
		ds.run {
			// The label is needed here because inside run, a plain color would refer to the
			// paint's own field.
			color = this@SectionLinkSpan2.color
		}
	}
}
