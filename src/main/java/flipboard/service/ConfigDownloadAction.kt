package flipboard.service

import io.reactivex.functions.Consumer

/**
 * A new config.json arrived: it becomes the current config.
 */
internal object ConfigDownloadAction : Consumer<CachedFile> {
    override fun accept(file: CachedFile) {
        ConfigStore.setConfig(ConfigStore.loadConfig(file))
    }
}
