package flipboard.service

import flipboard.model.ConfigSetting

/**
 * The current app config (config.json, with the entries of this device's idiom), as held by
 * ConfigStore.
 */
object AppConfig {

    val instance: ConfigSetting
        @JvmName("instanceProperty") get() = ConfigStore.config

    @JvmStatic
    fun get(): ConfigSetting = ConfigStore.config

    @JvmStatic
    fun getInstance(): ConfigSetting = ConfigStore.config

    @JvmStatic
    fun getSettings(): ConfigSetting = ConfigStore.config

    @JvmStatic
    fun getConfig(): ConfigSetting = ConfigStore.config

    @JvmStatic
    fun current(): ConfigSetting = ConfigStore.config
}
