/*
 * When the MRAID view loads, posts an AdOpenSdkCallback for ads marked opensdk_preembedded, then
 * calls the owner's load callback if one is set.
 */
package flipboard.gui.section.item

import flipboard.service.FlipboardManager

internal class MraidLoadedAction(internal val owner: MraidAdItemView) : () -> Unit {
    override fun invoke() {
        owner.item.flintAd?.takeIf { it.opensdk_preembedded }?.let { ad ->
            FlipboardManager.instance.post(AdOpenSdkCallback(this))
        }
        owner.onMraidViewLoaded?.invoke()
    }
}
