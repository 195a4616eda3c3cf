package flipboard.util

import java.io.File

/**
 * Deletes the cache directory that is no longer in use, with everything in it. A null directory
 * is skipped.
 */
internal class NewCacheDirAction(private val unusedDir: File?) : () -> Unit {

    override fun invoke() {
        unusedDir?.deleteRecursively()
    }
}
