/*
 * Builds the user data persister: a disk persister in a directory under the app's files directory,
 * created if missing and named by UserDataCache, wrapped in a memory-backed persister.
 */
package flipboard.io

import flipboard.json.GsonSerializer as ItemPersistence
import flipboard.service.FlipboardManager
import flipboard.toolbox.persist.DiskPersister as FilePersister
import flipboard.toolbox.persist.MemoryBackedPersister
import java.io.File

object UserDataCacheProvider: Function0<MemoryBackedPersister> {
    override operator fun invoke(): MemoryBackedPersister {
        val filePersister = FilePersister(File(FlipboardManager.instance.appContext.filesDir, UserDataCache.getCacheName()).apply { mkdir() }, ItemPersistence())
        return MemoryBackedPersister(filePersister)
    }
}
