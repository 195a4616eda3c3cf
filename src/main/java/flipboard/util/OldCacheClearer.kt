package flipboard.util

import android.content.Context
import flipboard.service.FlipboardManager
import java.io.File

/**
 * Deletes the image disk cache left behind by the image library used before, once. The flag is
 * stored in the current edition's preferences so later starts skip this.
 */
internal class OldCacheClearer(private val context: Context) : () -> Unit {

    override fun invoke() {
        FlipboardManager.instance.runAsync {
            File(context.cacheDir, "image_manager_disk_cache").deleteRecursively()
            FlipboardManager.instance.sharedPreferences.edit().putBoolean("has_cleared_old_glide_cache", true).apply()
        }
    }
}
