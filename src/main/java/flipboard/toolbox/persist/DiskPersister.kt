package flipboard.toolbox.persist

import java.io.File
import java.io.IOException
import java.lang.reflect.Type
import java.net.URLEncoder

/**
 * Keeps each value in its own file of a directory, named after its key. A value is written to a
 * temporary file first, so a reader never sees half of one.
 */
open class DiskPersister(val directory: File, private val serializer: Serializer) : Persister {

    private fun fileFor(key: String): File = File(directory, URLEncoder.encode(key, "UTF-8"))

    @Synchronized
    override fun <T> read(key: String, type: Type): T? {
        val file = fileFor(key)
        if (!file.exists()) {
            return null
        }
        return try {
            file.inputStream().use { serializer.deserialize<T>(it, type) }
        } catch (e: IOException) {
            null
        }
    }

    @Synchronized
    override fun write(key: String, value: Any?) {
        directory.mkdirs()
        val file = fileFor(key)
        val tmp = File(directory, file.name + ".tmp")
        tmp.outputStream().use { serializer.serialize(value, it) }
        if (!tmp.renameTo(file)) {
            file.delete()
            tmp.renameTo(file)
        }
    }

    @Synchronized
    override fun remove(key: String) {
        fileFor(key).delete()
    }

    @Synchronized
    override fun clear() {
        directory.listFiles()?.forEach { it.delete() }
    }
}
