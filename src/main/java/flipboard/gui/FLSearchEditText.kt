package flipboard.gui

import android.content.Context
import android.support.v7.widget.AppCompatEditText
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.Observable

/**
 * Single-line search box whose keyboard shows a search key.
 */
class FLSearchEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    init {
        setSingleLine(true)
        imeOptions = imeOptions or EditorInfo.IME_ACTION_SEARCH
    }

    /**
     * The text on every change, starting with the current text.
     */
    fun textChanges(): Observable<CharSequence> = RxTextView.textChanges(this)
}
