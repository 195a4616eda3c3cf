package flipboard.util

import flipboard.activities.SettingsFragment
import flipboard.service.FlipboardManager

internal object HttpClientFactory2 : Function0<g.I> {
    override fun invoke(): g.I {
        val builder = FlipboardManager.instance.getNetworkManager2().getHttpClient().I()
        // GIF animation follows the edition's animate_gifs setting, defaulting to whether the app
        // has a large heap.
        ImageManager.instance.setAnimatedGifEnabled(FlipboardManager.instance.getCurrentEdition().getBoolean("animate_gifs", SettingsFragment.hasLargeHeap))
        builder.a(ImageManager.getDownloadCacheOf(ImageManager.instance))
        builder.b().add(CacheControlInterceptor())
        builder.a(UrlNormalizingInterceptor)
        return builder.a()
    }
}
