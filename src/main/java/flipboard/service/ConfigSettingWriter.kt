package flipboard.service

import app.json.GsonHelper
import flipboard.model.ConfigSetting
import io.reactivex.functions.Consumer
import java.io.File

// Saves the config and remembers its last modified timestamp.
internal class ConfigSettingWriter(private val config: ConfigSetting, private val file: File, private val timestampSource: CachedFile) : Consumer<File> {
    /**
     * Writes to the file given at construction; the file argument is not used.
     */
    override fun accept(file: File) {
        GsonHelper.writeJsonFile(config, this.file)

        // The saved timestamp is the second of the cached file's timestamps (its Last-Modified).
        FlipboardManager.instance.sharedPreferences.edit()
                .putString("pref_key_config_json_last_modified_timestamp", timestampSource.getTimestamps().second)
                .apply()
    }
}
