/*
 * Rx error consumer that ignores the Throwable and moves the held ad one page later, e.g. page 3
 * becomes 4.
 */
package flipboard.gui.section

import flipboard.service.AdManager2.AdHolder
import io.reactivex.functions.Consumer

internal class AdPageAdvanceByOneHandler(private val adHolder: AdHolder) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        val ad = adHolder.ad
        ad.page = ad.page + 1
    }
}
