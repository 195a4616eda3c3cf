/*
 * Keeps one config setting for the process. The first read of config parses the local config.json
 * under configLock, starts fetching updates and stores the result, and setConfig can replace it
 * later under the same lock. Each non-null value stored is pushed to the configChanges relay.
 * Parsing folds the entry of the idioms map that matches the device idiom into the top level, then
 * writes a processed copy beside the local file, which a later parse can reuse while the timestamp
 * is unchanged.
 */
package flipboard.service

import app.json.GsonHelper
import app.ui.MapUtils
import flipboard.toolbox.rx.ObserverAdapter
import app.util.events.Relay
import app.ui.observeOnIo
import flipboard.model.ConfigSetting
import flipboard.util.CrashReporter
import io.reactivex.Observable
import java.io.File
import java.lang.IllegalStateException

/**
 * Object that holds the current config.
 */
object ConfigStore {

    /**
     * A non-null assignment also emits the value to configChanges; assigning null clears it
     * without any event.
     */
    private var currentConfig: ConfigSetting? = null
        set(value) {
            field = value
            if (value != null) {
                configChanges.accept(value)
            }
        }

    private val configChanges : Relay<ConfigSetting> = Relay()

    /**
     * Parses without storing the result, so neither currentConfig nor configChanges sees this
     * setting.
     */
    fun loadConfig(cachedFile: CachedFile): ConfigSetting? {
        return parseConfig(cachedFile)
    }

    fun setConfig(setting: ConfigSetting?) {
        // Under the lock that a first read holds, so a config fetched meanwhile is not overwritten by that read's older one.
        synchronized(configLock) { currentConfig = setting }
    }

    fun getConfigChanges(): Relay<ConfigSetting> {
        return configChanges
    }

    /**
     * Get the current config.
     * If there is no config, get one and parse it from the remote file.
     */
    @JvmStatic
    fun getConfig(): ConfigSetting = config

    /**
     * Returns the stored setting or loads one on first use; when parsing fails, a fresh default is
     * returned and nothing is stored, so the next read fetches and parses again.
     */
    val config: ConfigSetting
        @JvmName("configProperty") get() = synchronized(configLock) {
                  currentConfig ?: run {
                      val cachedFile = FlipboardManager.instance.getRemoteFile("config.json")
                      // Each update from the fetch goes to ConfigDownloadAction; the returned
                      // Disposable is not kept.
                      cachedFile.fetchUpdates().doOnNext(ConfigDownloadAction).subscribe()

                      val config = parseConfig(cachedFile)
                      if (config != null) {
                          currentConfig = config
                          config
                      } else {
                          // Fall back to a default config, which is not stored
                          CrashReporter.reportCrash(IllegalStateException("Didn't have a valid config.json at launch"))
                          ConfigSetting()
                      }
                  }
              }


    private val configLock = Any()

    private fun parseConfig(cachedFile: CachedFile): ConfigSetting? {
        val file = cachedFile.local
        val processedFilePath = file.absolutePath + "_processed"
        val processedFile = File(processedFilePath)

        // If the timestamp on processed config matches timestamp on config, just return
        val timestamp = cachedFile.getTimestamps().second
        val lastModifiedTimestamp = FlipboardManager.instance.sharedPreferences.getString("pref_key_config_json_last_modified_timestamp", null)

        // The processed copy is reused only when the cached file's second timestamp equals the one
        // saved in preferences, the copy exists and it parses; otherwise the full parse below
        // runs.
        if (timestamp == lastModifiedTimestamp && processedFile.exists()) {
            val persistedConfigSetting = GsonHelper.fromJsonFile(processedFile, ConfigSetting::class.java)
            if (persistedConfigSetting != null) {
                return persistedConfigSetting
            }
        }

        val content = cachedFile.readBytes()
        val mapTypeToken = MapTypeReference().type
        val data: MutableMap<String, Any?>
        try {
            // JSON that cannot be read as a map makes the whole parse return null.
            data = GsonHelper.fromJsonBytesType(content, mapTypeToken) ?: return null
        } catch (ex: Exception) {
            return null
        }

        val idiom = FlipboardManager.instance.getIdiom()
        // For example, with idiom "phone" and data {"a":1,"idioms":{"phone":{"a":2}}} the result
        // is {"a":2}; if the idiom has no entry, the idioms map stays in the data as it was.
        if (data.containsKey("idioms")) {
            val idioms = MapUtils.getNestedMap(data, "idioms")
            if (idioms.containsKey(idiom)) {
                val idiomData = MapUtils.getNestedMap(idioms, idiom)
                data.putAll(idiomData)
                data.remove("idioms")
            }
        }

        // Round-tripping through JSON turns the merged map into a ConfigSetting.
        val json = GsonHelper.toJson(data)
        val configSetting = GsonHelper.fromJson(json, ConfigSetting::class.java)

        // The processed copy is written by ConfigSettingWriter after the observeOnIo switch, and
        // any failure goes to ConfigCacheErrorHandler.
        if (configSetting != null) {
            // write the config
            Observable.just(processedFile)
                    .observeOnIo()
                    .doOnNext(ConfigSettingWriter(configSetting, processedFile, cachedFile))
                    .doOnError(ConfigCacheErrorHandler)
                    .subscribe(ObserverAdapter())
        }
        return configSetting
    }
}
