package flipboard.notifications;

import app.json.TypeToken;
import flipboard.model.NotificationMessage;

import java.util.List;

/**
 * The type of a cached group of messages, for reading it back from the cache.
 */
class NotificationListType extends TypeToken<List<NotificationMessage>> {
}
