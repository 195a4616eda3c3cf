package flipboard.model;

import java.util.List;
import java.util.Map;

/**
 * The push notification settings the user can switch, by group.
 */
public class PushNotificationSettingInfo {

    public Map<String, List<String>> groups;

    /** The settings of the group with the given title key, or null. */
    public List<String> getSettingsForGroup(String group) {
        return groups != null ? groups.get(group) : null;
    }
}
