package app.media

/**
 * Which banner sizes an ad request may ask for.
 */
open class AdQueryConfig(
        val allow300x250: Boolean = true,
        val allow300x600: Boolean = true,
        val allow1x1: Boolean = true)
