package flipboard.service

import android.util.Log
import flipboard.util.FlipLogger
import io.reactivex.functions.Action

class LoadMoreCompleteAction(private val section: Section, private val sectionId: Long, private val listener: LikeFailureMessages) : Action {
    override fun run() {
        // Sync flushes on every completion; loading stops unless the end-of-stream item stopped it
        // (a fetch started since then keeps its in-progress state).
        if (!listener.isComplete) section.stopLoading()
        if (!listener.isComplete) section.inProgress = false
        FlipboardManager.instance.user.flush()
        val logger = FeedUpdater.instance.updateFeedLogger
        if (logger.isEnabled) {
            Log.d(if (logger == FlipLogger.main) FlipLogger.tag else FlipLogger.tag + ": " + logger.name,
                    "[$sectionId] << LOAD-MORE END (section load-more completed!)")
        }

        // END_UPDATE and FetchEnded are sent once, skipped if an error handler already marked the
        // listener done.
        if (!listener.done) {
            section.sendMessage(Section.Message.END_UPDATE, false)
            section.itemEvents.post(Section.SectionItemEvent.FetchEnded(true))
            listener.done = true
        }
    }
}
