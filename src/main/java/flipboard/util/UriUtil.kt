package flipboard.util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

/**
 * Finds the file behind a shared uri.
 */
object UriUtil {
    /**
     * A file uri gives its path; a content uri the path the media store keeps for it. Null when
     * the uri has no file path.
     */
    @JvmStatic
    fun getPath(uri: Uri, context: Context): String? {
        return when (uri.scheme) {
            ContentResolver.SCHEME_FILE -> uri.path
            ContentResolver.SCHEME_CONTENT -> try {
                context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use { cursor ->
                    val column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                    if (column >= 0 && cursor.moveToFirst()) cursor.getString(column) else null
                }
            } catch (e: Exception) {
                // Providers that do not offer the data column give no path.
                null
            }
            else -> null
        }
    }
}
