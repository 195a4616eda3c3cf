package app.ui

import android.webkit.MimeTypeMap
import java.io.File
import java.util.Locale

object FeedRowItem {
    /** The MIME type for the file's extension, for example "image/jpeg" for "a.jpg"; null if unknown. */
    @JvmStatic
    fun getMimeType(file: File): String? =
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.toLowerCase(Locale.US))
}
