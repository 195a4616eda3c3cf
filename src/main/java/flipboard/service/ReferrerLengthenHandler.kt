/*
 * Saves a lengthened referral URL response to preferences and publishes it to
 * TermsOfUse.lengthenUrlSubject.
 */
package flipboard.service

import android.content.Context
import app.terms.TermsOfUse
import flipboard.model.LengthenURLResponse
import flipboard.util.FlipLogger
import io.reactivex.functions.Consumer

internal class ReferrerLengthenHandler(private val context: Context) : Consumer<LengthenURLResponse> {
    override fun accept(lengthenURLResponse: LengthenURLResponse) {
        FlipLogger.MAIN.info("ReferredHandler lengthenURLResponse: $lengthenURLResponse")
        val flipboardSettings = context.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE)
        val editor = flipboardSettings.edit()
        editor.putString("key_playstore_flipit_redirect", lengthenURLResponse.toString())
        // apply() writes asynchronously, so the value may not be on disk yet when subscribers
        // react.
        editor.apply()
        TermsOfUse.lengthenUrlSubject.onNext(lengthenURLResponse)
        // Completing the subject means only the first response reaches subscribers; later calls
        // still overwrite the saved preference.
        TermsOfUse.lengthenUrlSubject.onComplete()
    }
}
