/*
 * Java-callable entry points; both return a new loader from ImageManager.createLoader for the
 * given context.
 */
package flipboard.util

import android.content.Context

/**
 * The same as [ImageManager.createLoader].
 */
object ImageLoader {
    @JvmStatic
    fun with(context: Context): ImageManager.IncompleteLoader = ImageManager.createLoader(context)

    @JvmStatic
    fun getImageManager(context: Context): ImageManager.IncompleteLoader = ImageManager.createLoader(context)
}
