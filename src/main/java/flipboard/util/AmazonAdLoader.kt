/*
 * Starts an Amazon ad request for one 300x250 slot each time an observer subscribes; the emitter
 * goes to AmazonTamListener, so results reach observers through that listener rather than here.
 */
package flipboard.util

import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdSize
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class AmazonAdLoader<T> : ObservableOnSubscribe<Map<String, Any>> {
    companion object {
        @JvmField
        val INSTANCE: AmazonAdLoader<Any> = AmazonAdLoader()
    }

    override fun subscribe(emitter: ObservableEmitter<Map<String, Any>>) {
        val adTargetingOptions = DTBAdRequest()
        val adSize = DTBAdSize(300, 250, "AMAZON_SLOT_UUID_PLACEHOLDER")

        adTargetingOptions.setSizes(adSize)
        adTargetingOptions.loadAd(AmazonTamListener(emitter))
    }
}
