/*
 * Username input that validates its text and shows a helper message, gray when positive and red
 * otherwise. Each text change goes to UsernameTextChangeHandler. Text passing
 * UsernameValidPredicate is then debounced 500 ms and switchMapped to UsernameCheckFunction, so a
 * newer text drops the pending check. validate compares the text with checkResponse and stores the
 * outcome that isValid returns. setAllowEmptyInput revalidates and then calls the onStateChanged
 * listener.
 */
package flipboard.gui

import android.content.Context
import android.util.AttributeSet
import flipboard.app.R
import flipboard.toolbox.rx.ObserverAdapter as SimpleObserver
import com.jakewharton.rxbinding2.widget.RxTextView
import flipboard.model.flapresponse.CheckUsernameResponse
import flipboard.service.FlipboardManager
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

class UsernameEditText(context: Context, attrs: AttributeSet) : FLEditText(context, attrs) {
    /**
     * Counts only while its username equals the current text; otherwise validate reports checking.
     */
    internal var checkResponse: CheckUsernameResponse? = null
    private var valid = true

    private var allowEmptyInput = false

    /**
     * Revalidates at once so the helper reflects the new empty-input rule, then notifies the
     * listener.
     */
    fun setAllowEmptyInput(value: Boolean) {
        allowEmptyInput = value
        validate()
        onStateChanged()
    }

    private val colorGray by bindViewResId(R.color.gray_light)
    private val colorRed by bindViewResId(R.color.brand_red)
    private var onStateChanged: () -> Unit = NoOpAction

    /** Told after every validation of the text. */
    fun setOnStateChanged(listener: () -> Unit) {
        onStateChanged = listener
    }

    fun getOnStateChanged(): () -> Unit = onStateChanged

    companion object {
        /**
         * Strict form: 3 to 15 letters, digits or underscores. The lenient form allows 1 to 15 and
         * is only exposed through lenientPattern.
         */
        private val usernamePattern = Pattern.compile("[a-zA-Z0-9_]{3,15}")
        private val lenientUsernamePattern = Pattern.compile("[a-zA-Z0-9_]{1,15}")

        val lenientPattern: Pattern
            get() = lenientUsernamePattern

        internal fun matchesPattern(text: CharSequence): Boolean {
            // matches() needs the whole text to fit the pattern, so "abc!" fails.
            return text.isNotBlank() && usernamePattern.matcher(text).matches()
        }
    }

    init {
        imeOptions = Int.MIN_VALUE

        RxTextView.textChanges(this)
            .doOnNext(UsernameTextChangeHandler(this))
            .filter(UsernameValidPredicate)
            .debounce(500L, TimeUnit.MILLISECONDS)
            .switchMap(UsernameCheckFunction(this))
            .subscribe(SimpleObserver())
    }

    override fun validate(): Boolean {
        val inputText = text.toString()
        val checkResponse = checkResponse

        // Cases are tried in order, so the user's own current username is accepted before any
        // length or character check. Example: "ab" is too short, a 16-character name is too long,
        // and "abc!" has invalid characters.
        valid = when {
            // Check if this is the current username
            inputText == FlipboardManager.instance.user.getUsername("flipboard") -> {
                showHelper(true, R.string.fl_account_username_status_current)
                true
            }
            inputText.isEmpty() -> {
                if (allowEmptyInput) {
                    showHelper(true, R.string.optional)
                    true
                } else {
                    showHelper(false, R.string.fl_account_reason_required)
                    false
                }
            }
            inputText.length < 3 -> {
                showHelper(false, R.string.fl_account_reason_too_short)
                false
            }
            inputText.length > 15 -> {
                showHelper(false, R.string.fl_account_reason_too_long)
                false
            }
            !matchesPattern(inputText) -> {
                showHelper(false, R.string.fl_account_reason_invalid_characters)
                false
            }
            checkResponse != null && inputText == checkResponse.username -> {
                if (checkResponse.available) {
                    showHelper(true, R.string.fl_account_username_status_available)
                    true
                } else {
                    showHelper(false, R.string.fl_account_reason_taken)
                    false
                }
            }
            else -> {
                showHelper(true, R.string.fl_account_username_status_checking)
                true
            }
        }
        return valid
    }

    override fun isValid() = valid

    private fun showHelper(positive: Boolean, messageRes: Int) {
        setHelperText(context.getString(messageRes))
        helperTextColor = if (positive) colorGray else colorRed
    }
}
