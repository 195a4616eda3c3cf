package flipboard.util

import android.support.v4.util.ArrayMap

internal object LogsMapFactory : () -> ArrayMap<String, FlipLogger> {
    override fun invoke(): ArrayMap<String, FlipLogger> {
        val map = ArrayMap<String, FlipLogger>()
        // Populate the initial list of logs with any that are enabled
        val names = FlipLogger.logPrefs.all.keys
        for (name in names) {
            val logger = FlipLogger(name, true)
            map.put(logger.name, logger)
        }

        return map
    }
}
