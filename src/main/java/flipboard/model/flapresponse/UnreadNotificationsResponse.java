package flipboard.model.flapresponse;

import java.util.Map;

/**
 * The server's count of the notifications a user has not seen yet, by user id.
 */
public class UnreadNotificationsResponse extends FlipboardBaseResponse {

    public Map<String, Integer> unreadCounts;

    public int getUnreadCount(String userId) {
        Integer count = unreadCounts != null ? unreadCounts.get(userId) : null;
        return count != null ? count : 0;
    }
}
