/*
 * Receives the server's answer for a short link and opens the long URL it resolves to. The
 * previous screen and the starting intent go on to LengthenUrlUtils; an unsuccessful answer or a
 * failed request is only logged.
 */
package flipboard.service

import android.content.Context
import android.content.Intent
import flipboard.model.LengthenURLResponse
import flipboard.util.FlipLogger
import flipboard.util.LengthenUrlUtils
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Opens the long URL a short link stands for, as a link opened from [previousScreen].
 */
internal class ResolveShortUrlObserver(private val context: Context,
                                       private val previousScreen: String?,
                                       private val fromIntent: Intent?) : Observer<LengthenURLResponse> {
    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(response: LengthenURLResponse) {
        // A success with a null result counts as unresolved and is logged.
        if (response.success && response.result != null) {
            LengthenUrlUtils.openLengthenedUrl(context, response.result, previousScreen, fromIntent)
        } else {
            FlipLogger.MAIN.warn("short url could not be resolved")
        }
    }

    override fun onError(e: Throwable) {
        FlipLogger.MAIN.warn("resolving short url failed: %s", e)
    }

    /**
     * Nothing to do: the answer was handled in onNext.
     */
    override fun onComplete() {
    }
}
