package flipboard.service

import app.json.GsonHelper
import flipboard.model.ConfigSetting
import io.reactivex.functions.Consumer
import java.io.File

/**
 * Writes the processed config (with the idiom's entries merged in) next to config.json, and
 * remembers which config.json it came from, so the next start reads it without merging again.
 */
internal class ConfigSettingWriter(private val configSetting: ConfigSetting,
                                   private val processedFile: File,
                                   private val cachedFile: CachedFile) : Consumer<File> {
    override fun accept(file: File) {
        GsonHelper.writeJsonFile(configSetting, processedFile)
        FlipboardManager.instance.sharedPreferences.edit()
                .putString("pref_key_config_json_last_modified_timestamp", cachedFile.getTimestamps().second)
                .apply()
    }
}
