package flipboard.model

/**
 * An image known to have at least one URL, with its renditions from small to large.
 */
class ValidImage private constructor(
    val smallUrl: String?,
    val mediumUrl: String?,
    val largeUrl: String?,
    val xlargeUrl: String?,
    val originalUrl: String?,
    val originalWidth: Int,
    val originalHeight: Int,
    val dominantColors: IntArray,
    val focus: Image.Focus?,
    val noCrop: Boolean,
    val isStill: Boolean
) {
    val largestAvailableUrl: String
        get() = originalUrl ?: xlargeUrl ?: largeUrl ?: mediumUrl ?: smallUrl!!

    val smallestAvailableUrl: String
        get() = smallUrl ?: mediumUrl ?: largeUrl ?: xlargeUrl ?: originalUrl!!

    fun isLandscape(): Boolean = originalWidth > originalHeight

    /**
     * The smallest rendition that still covers maxWidth x maxHeight at the screen's density
     * (xdpi, ydpi; 160 is one dp a pixel), else the largest.
     */
    fun getBestFitUrl(maxWidth: Int, maxHeight: Int, xdpi: Float, ydpi: Float): String {
        val density = Math.max(xdpi, ydpi) / 160f
        val longest = Math.max(maxWidth, maxHeight) / Math.max(density, 1f)
        return when {
            longest <= 240 && smallUrl != null -> smallUrl
            longest <= 500 && mediumUrl != null -> mediumUrl
            longest <= 1024 && largeUrl != null -> largeUrl
            else -> largestAvailableUrl
        }
    }

    companion object {
        /** An image of one URL (and an optional small one), of unknown size. */
        @JvmStatic
        @JvmOverloads
        fun create(smallUrl: String?, largeUrl: String? = null): ValidImage? {
            if (smallUrl == null && largeUrl == null) {
                return null
            }
            return ValidImage(smallUrl, null, largeUrl, null, null, 0, 0, IntArray(0), null, false, true)
        }

        /** The image, or null when it has no URL at all. */
        @JvmStatic
        fun from(image: Image): ValidImage? {
            if (image.smallURL == null && image.mediumURL == null && image.largeURL == null &&
                    image.xlargeURL == null && image.url == null) {
                return null
            }
            return ValidImage(image.smallURL, image.mediumURL, image.largeURL, image.xlargeURL, image.url,
                    image.original_width, image.original_height, image.dominantColors ?: IntArray(0),
                    image.focus, image.noCrop, image.isStill)
        }
    }
}

/** This image as a valid image, or null when it has no URL. */
fun Image.toValidImage(): ValidImage? = ValidImage.from(this)
