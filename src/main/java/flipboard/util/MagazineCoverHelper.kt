package flipboard.util

import flipboard.model.Magazine
import flipboard.service.FlapService
import flipboard.service.FlipboardManager

/**
 * Resets a magazine's cover to the server's choice by promoting no item to it.
 */
object MagazineCoverHelper {
    @JvmStatic
    fun resetCover(magazine: Magazine, observer: FlapService.TypedResultObserver<Map<String, Any>>) {
        val manager = FlipboardManager.instance
        manager.flapService.promoteToCover(manager.user, magazine.magazineTarget, null, observer)
    }
}
