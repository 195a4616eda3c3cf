/*
 * Handles a failed topic load: it shows the empty state and a try-again message, reports the
 * failure with its cause, and shows a retry button that reloads the list.
 */
package flipboard.activities

import android.view.View
import flipboard.app.R
import flipboard.gui.MessageHelper
import flipboard.util.CrashReporter

internal class TopicLoadErrorConsumer<T>(
    val activity: TopicPickerActivity,
    val adapter: TopicPickerActivity.TopicPickerAdapter,
    val retryEnabled: Boolean
) : e.b.d.e_2<Throwable>
{
    override
    fun accept(throwable: Throwable)
    {
        adapter.showEmpty()

        MessageHelper.showError(activity, activity.getString(R.string.please_try_again_later))

        // The message gains " after retry" only when retryEnabled is true.
        CrashReporter.reportCrash(IllegalStateException("No topics to display in multi-topic picker" + if (retryEnabled) " after retry" else "", throwable))

        TopicPickerActivity.retryButtonOf(activity).visibility = View.VISIBLE
        // Replaces any earlier click listener on the retry button, so each failure leaves exactly
        // one.
        TopicPickerActivity.retryButtonOf(activity).setOnClickListener(RetryClickListener(this))
    }
}
