package flipboard.gui

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.TypedValue
import flipboard.app.R

/**
 * A person's or publisher's name, followed by a verified badge when the account is verified.
 */
class UsernameTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : FLTextView(context, attrs, defStyleAttr) {

    /**
     * [verifiedType] is the kind of verification ("vip", "publisher", ...); null or blank means
     * the account is not verified and no badge is shown.
     */
    fun setVerifiedType(verifiedType: String?) {
        if (verifiedType.isNullOrBlank()) {
            setCompoundDrawablesRelative(null, null, null, null)
            return
        }
        val badge = ContextCompat.getDrawable(context, R.drawable.vip_account)
        if (badge != null) {
            val size = textSize.toInt()
            badge.setBounds(0, 0, size, size)
        }
        compoundDrawablePadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, resources.displayMetrics).toInt()
        setCompoundDrawablesRelative(null, null, badge, null)
    }
}
