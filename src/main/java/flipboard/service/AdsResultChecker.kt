/*
 * Fails the ad query stream when a result's ads list is null or empty.
 */
package flipboard.service

import flipboard.model.FlintObject
import io.reactivex.functions.Consumer

internal object AdsResultChecker : Consumer<FlintObject> {
    override fun accept(result: FlintObject) {
        if (result.ads.isNullOrEmpty()) {
            throw RuntimeException("No ads in result object")
        }
    }
}
