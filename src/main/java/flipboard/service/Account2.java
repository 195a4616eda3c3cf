package flipboard.service;

import flipboard.model.FeedItem;

/**
 * The current user as the app holds it ({@link FlipboardManager#getUser()}). All of the user is
 * in {@link User}; this class adds the names under which parts of the app reach the user's
 * messages and events.
 */
public class Account2 extends UserService implements Iterable<Section> {

    public Account2(String uid) {
        super(uid);
    }

    /** The user's messages, under this class's name: the same constants as {@link User.Message}. */
    public static final class Message {
        public static final User.Message ACCOUNT_ADDED = User.Message.ACCOUNT_ADDED;
        public static final User.Message BOARDS_CHANGED = User.Message.BOARDS_CHANGED;
        public static final User.Message BOARD_REMOVED = User.Message.BOARD_REMOVED;
        public static final User.Message COMMUNITY_GROUP_UPDATED = User.Message.COMMUNITY_GROUP_UPDATED;
        public static final User.Message GROUP_MAGAZINE_CREATED = User.Message.GROUP_MAGAZINE_CREATED;
        public static final User.Message MAGAZINES_CHANGED = User.Message.MAGAZINES_CHANGED;
        public static final User.Message MAGAZINE_REMOVED = User.Message.MAGAZINE_REMOVED;
        public static final User.Message SYNC_FAILED = User.Message.SYNC_FAILED;
        public static final User.Message SYNC_SUCCEEDED = User.Message.SYNC_SUCCEEDED;

        private Message() {
        }
    }

    /** The item actions, under this class's name: the same constants as {@link User.ItemActionMessage}. */
    public static final class ItemActionMessage {
        public static final User.ItemActionMessage DISINTEREST = User.ItemActionMessage.DISINTEREST;
        public static final User.ItemActionMessage FLAGGED_ITEM = User.ItemActionMessage.FLAGGED_ITEM;
        public static final User.ItemActionMessage MUTED_ITEM = User.ItemActionMessage.MUTED_ITEM;
        public static final User.ItemActionMessage OFF_TOPIC = User.ItemActionMessage.OFF_TOPIC;
        public static final User.ItemActionMessage UNMUTED_SOURCE = User.ItemActionMessage.UNMUTED_SOURCE;

        private ItemActionMessage() {
        }
    }

    /** Anything posted on the user's event bus. */
    public interface UserBusMessage extends User.UserBusMessage {
    }

    /** The event posted on the user's event bus. */
    public static class UserEvent extends User.UserEvent implements UserBusMessage {
        public UserEvent(User.Message message, User user, Section section) {
            super(message, user, section);
        }

        public UserEvent(User.Message message, User user, Section section, Account account) {
            super(message, user, section, account);
        }

        public UserEvent(User.Message message, User user, Section section, String magazineId, String title, String description) {
            super(message, user, section, magazineId, title, description);
        }
    }

    /** The user hid an item: posted on the user's event bus with {@link User.Message#ITEM_HIDDEN}. */
    public static class ItemHidden extends UserEvent implements User.ItemHidden {
        public final FeedItem item;

        public ItemHidden(User user, FeedItem item) {
            super(User.Message.ITEM_HIDDEN, user, null);
            this.item = item;
        }

        @Override
        public FeedItem getItem() {
            return item;
        }
    }

    /** The event posted on the user's item action bus. */
    public static class ItemActionEvent extends User.ItemActionEvent {
        public ItemActionEvent(User.ItemActionMessage message, FeedItem item) {
            super(message, item);
        }
    }

    /** A change of the user's state (see {@link User.StateChanger}). */
    public interface StateChanger extends User.StateChanger {
    }

    /** The user's sections, in their order. */
    @Override
    public java.util.Iterator<Section> iterator() {
        return getSections().iterator();
    }
}
