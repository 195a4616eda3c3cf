package flipboard.service;

import flipboard.model.UserState;

import java.util.Map;

/**
 * Hands the given push-notification settings map to the current UserState when run. It returns
 * false if there is no state yet and true once setPushNotificationSettings has been called.
 */
class PushSettingsStateChanger implements UserService.StateChanger {
    final UserService userService;
    final Map pushSettings;

    PushSettingsStateChanger(UserService userService, Map pushSettings) {
        this.userService = userService;
        this.pushSettings = pushSettings;
    }

    @Override
    public boolean run() {
        UserState state = userService.userState;
        if (state == null) {
            return false;
        }
        state.setPushNotificationSettings(pushSettings);
        return true;
    }
}
