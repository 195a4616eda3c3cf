/*
 * Logs FETCH_TRIGGERED and posts FetchTriggered(true) on the section's item events every time it
 * runs. Its Disposable argument is the type RxJava gives to subscription callbacks.
 */
package flipboard.service

import android.util.Log
import flipboard.util.FlipLogger
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal class FetchTriggeredConsumer(private val feedItemId: Long, private val section: Section) : Consumer<Disposable> {
    override fun accept(disposable: Disposable) {
        val updateFeedFlipLogger = FeedUpdater.instance.updateFeedLogger
        if (updateFeedFlipLogger.isEnabled()) {
            // Same tag rule as the other fetch logs: bare tag for the main logger, tag plus name
            // otherwise.
            Log.d(if (updateFeedFlipLogger === FlipLogger.MAIN) FlipLogger.logTag else FlipLogger.logTag + ": " + updateFeedFlipLogger.name,
                    "[" + feedItemId + "]     [" + section.displayTitle + "] FETCH_TRIGGERED")
        }

        section.itemEvents.post(Section.SectionItemEvent.FetchTriggered(true))
    }
}
