package app.usage

import flipboard.toolbox.usage.UsageManager
import java.util.TimerTask

/** Uploads the cached usage events each time the daily usage timer fires. */
internal class UsageTimerTask(private val usageManager: UsageManager) : TimerTask() {
    override fun run() {
        usageManager.upload()
    }
}
