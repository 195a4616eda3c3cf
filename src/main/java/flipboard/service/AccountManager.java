package flipboard.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import flipboard.model.Magazine;
import flipboard.model.UserService;
import flipboard.model.UserState;

/**
 * The settings screens' way to the current user's accounts and state.
 */
public class AccountManager {

    private final FlipboardManager manager;
    public final Account2 user;

    public AccountManager(FlipboardManager manager) {
        this.manager = manager;
        this.user = manager.getUser();
    }

    private Account2 current() {
        return manager.getUser();
    }

    public boolean isAnonymous() {
        return current().isAnonymous();
    }

    public Account getAccountForService(String service) {
        return current().getAccountForService(service);
    }

    public UserState getUserState() {
        return current().getUserState();
    }

    public void updateServices(List<UserService> services, List<UserService> readLaterServices) {
        current().updateServices(services, readLaterServices);
    }

    public void updateMagazines(List<Magazine> magazines) {
        if (magazines != null) {
            current().setMagazines(magazines);
        }
    }

    /** The push notification groups the user chose, or null when never chosen. */
    public Map<String, Boolean> getPushNotificationPrefs() {
        Map<String, Boolean> settings = current().getUserState().state.data.pushNotificationSettings;
        return settings != null ? new HashMap<>(settings) : null;
    }

    /** Stores the chosen push notification groups in the user's state, which is then synced. */
    public void savePushNotificationPrefs(Map<String, Boolean> prefs) {
        Account2 user = current();
        user.applyStateChange(new PushSettingsStateChanger(user, new HashMap<>(prefs)));
    }
}
