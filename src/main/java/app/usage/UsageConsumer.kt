package app.usage

import flipboard.toolbox.usage.UsageManager
import io.reactivex.functions.Consumer

/** Uploads the cached usage events when the network comes back. */
internal class UsageConsumer(private val usageManager: UsageManager) : Consumer<Any> {
    override fun accept(networkChange: Any) {
        usageManager.upload()
    }
}
