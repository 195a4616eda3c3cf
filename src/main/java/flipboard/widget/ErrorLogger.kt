package flipboard.widget

import io.reactivex.functions.Consumer

/**
 * Logs a failed widget image load to the widget log; the widget is still updated afterwards.
 */
internal object ErrorLogger : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        FlipboardWidgetManager.instance.log.errorThrowable(throwable)
    }
}
