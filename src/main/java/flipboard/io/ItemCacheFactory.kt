/*
 * Builds the item cache's persister over an "item-cache" directory in the app cache dir,
 * serialized with Gson.
 */
package flipboard.io

import flipboard.json.GsonSerializer
import flipboard.service.FlipboardManager
import flipboard.toolbox.persist.DiskPersister
import java.io.File

internal object ItemCacheFactory : () -> DiskPersister {
    override fun invoke(): DiskPersister {
        val cacheDir = File(FlipboardManager.instance.appContext.cacheDir, "item-cache")
        cacheDir.mkdir()
        return DiskPersister(cacheDir, GsonSerializer())
    }
}
