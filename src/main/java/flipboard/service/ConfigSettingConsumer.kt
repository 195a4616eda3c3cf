/*
 * On each config setting it receives, re-applies the logged-in user through switchUser and then
 * refreshes the push settings; the setting's contents are not read.
 */
package flipboard.service

import flipboard.model.ConfigSetting
import io.reactivex.functions.Consumer

internal class ConfigSettingConsumer(private val manager: FlipboardManager) : Consumer<ConfigSetting> {
    override fun accept(configSetting: ConfigSetting) {
        if (manager.user.isLoggedIn()) {
            manager.switchUser(manager.user)
        }
        manager.ensurePushSettings()
    }
}
