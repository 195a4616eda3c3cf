/*
 * A function object that places each ad holder it receives into the owner's adapter, using the
 * owner's ad event handler and layout manager.
 */
package app.packageitem

import flipboard.service.AdProvider.AdHolder

class AdHolderHandler(val owner: ItemCallbacks) : (AdHolder) -> Unit {
    private fun handleAdHolder(adHolder: AdHolder) {
        owner.adapter.placeAd(adHolder, owner.adEventHandler, owner.layoutManager)
    }

    override operator fun invoke(p1: AdHolder) {
        handleAdHolder(p1)
    }
}
