package app.usage

import flipboard.model.Ad

/** How an ad is displayed, as usage events report it: its sub type, else its type. */
internal object AdDisplayStyles {
    @JvmStatic
    fun displayStyleOf(ad: Ad): String? = ad.sub_type ?: ad.ad_type
}
