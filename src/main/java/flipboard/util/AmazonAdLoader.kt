package flipboard.util

import com.amazon.device.ads.l
import com.amazon.device.ads.n
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * Requests a 300 by 250 slot. subscribe itself emits nothing; the emitter is handed only to
 * AmazonTamListener.
 */
internal class AmazonAdLoader<T> : ObservableOnSubscribe<Map<String, Any>> {
    companion object {
        @JvmField
        val INSTANCE: AmazonAdLoader<Any> = AmazonAdLoader()
    }

    override fun subscribe(emitter: ObservableEmitter<Map<String, Any>>) {
        val adTargetingOptions = l()
        val adSize = n(300, 250, "AMAZON_SLOT_UUID_PLACEHOLDER")

        adTargetingOptions.a(adSize)
        adTargetingOptions.a(AmazonTamListener(emitter))
    }
}
