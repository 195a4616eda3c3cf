/*
 * Wraps java.util.Timer for use through the manager. It absorbs IllegalStateException from
 * schedule, which Timer throws once it is cancelled or when a task cannot be scheduled. The first
 * nine such errors are logged and ignored, and the tenth and every later one is rethrown, since
 * errorCount is never reset. cancel still cancels the timer, and also logs an error.
 */
package flipboard.service

import flipboard.util.FlipLogger
import java.util.Timer
import java.util.TimerTask

class SharedTimer internal constructor(private val manager: FlipboardManager, name: String?, isDaemon: Boolean) : Timer(name, isDaemon) {
    private var errorCount = 0
    private val maxErrors = 10
    /**
     * Counts every failure across both schedule overloads. Example: errors 1 to 9 produce
     * warnings, and error 10 propagates to the caller.
     */
    private fun handleScheduleError(e: IllegalStateException) {
        errorCount++
        if (errorCount >= maxErrors) {
            throw e
        }
        FlipLogger.MAIN.warn("ignoring timer exception %d: %s", errorCount, e)
    }

    override fun cancel() {
        // The timer is really cancelled before the error is logged. After that, every schedule
        // call fails and adds to errorCount.
        super.cancel()
        manager.logger.error("It is an error to cancel this shared timer, dudes: %T", 0)
    }

    override fun schedule(task: TimerTask, delay: Long) {
        try {
            super.schedule(task, delay)
        } catch (e: IllegalStateException) {
            handleScheduleError(e)
        }
    }

    override fun schedule(task: TimerTask, delay: Long, period: Long) {
        try {
            super.schedule(task, delay, period)
        } catch (e: IllegalStateException) {
            handleScheduleError(e)
        }
    }
}
