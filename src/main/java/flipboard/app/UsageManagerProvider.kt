package flipboard.app

import app.usage.AppUsageManager
import flipboard.toolbox.usage.UsageManager

/** Hands usage events the app's usage manager, which CoreInitializer creates at startup. */
object UsageManagerProvider : () -> UsageManager {
    override fun invoke(): UsageManager = AppUsageManager.instance
}
