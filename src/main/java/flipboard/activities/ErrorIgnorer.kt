package flipboard.activities

import io.reactivex.functions.Consumer

/**
 * single shared instance of a consumer that ignores errors.
 */
internal object ErrorIgnorer: Consumer<Throwable> {
    /**
     * Swallows every error, so passing it as the onError handler discards failures silently.
     */
    override fun accept(error: Throwable) {
        // no-op
    }
}
