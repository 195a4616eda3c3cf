package flipboard.toolbox.persist

/**
 * A persister of files in one directory: the same as [DiskPersister].
 */
typealias FilePersister = DiskPersister
