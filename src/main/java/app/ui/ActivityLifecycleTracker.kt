/*
 * Counts started activities plus extra holds to tell whether the app is in the foreground. It
 * emits FOREGROUNDED when the count leaves zero and BACKGROUNDED when it returns to zero.
 * onActivityStarted and retain raise the count, while onActivityStopped and the delayed task from
 * postBackgroundCheck lower it. Each retain therefore needs a later postBackgroundCheck, and those
 * messages carry a null activity.
 */
package app.ui

import android.app.Activity
import app.util.events.Relay
import io.reactivex.Observable

object ActivityLifecycleTracker {
    sealed class Message(val activity: Activity?) {
        class BACKGROUNDED(activity: Activity?) : Message(activity)
        class FOREGROUNDED(activity: Activity?) : Message(activity)
    }

    private var startedCount = 0

    /** The tracker, as Java callers name it. */
    @JvmField
    val instance: ActivityLifecycleTracker = this
    private val messages = Relay<Message>()
    val isInForeground: Boolean
        get() = startedCount != 0

    fun getMessages(): Observable<Message> = this.messages.asObservable()

    /**
     * Returns true only for the start that moves the count up from zero.
     */
    fun onActivityStarted(activity: Activity): Boolean {
        var launched = false
        if (startedCount == 0) {
            emitForegrounded(activity)
            launched = true
        }
        startedCount++
        return launched
    }

    @Synchronized
    fun onActivityStopped(activity: Activity): Boolean {
        startedCount--
        if (startedCount == 0) {
            emitBackgrounded(activity)
            return true
        }

        return false
    }

    fun retain() {
        if (startedCount == 0) {
            emitForegrounded(null)
        }
        startedCount += 1
    }

    fun postBackgroundCheck() {
        // Releases the count taken by retain() after a short delay
        postDelayed(300, Runnable {
            startedCount--
            if (startedCount == 0) {
                emitBackgrounded(null)
            }
        })
    }

    private fun emitBackgrounded(activity: Activity?) {
        messages.accept(Message.BACKGROUNDED(activity))
    }

    private fun emitForegrounded(activity: Activity?) {
        messages.accept(Message.FOREGROUNDED(activity))
    }
}
