package flipboard.model;

import android.content.Context;

import flipboard.app.R;
import flipboard.service.FlipboardManager;

/**
 * A push notification message as the server sends it.
 */
public class NotificationMessage {

    public String uid;
    public String title;
    public String alert;
    public String actionURL;
    public String usage_event_type;
    public String flab_experiment_id;
    public String flab_cell_id;
    public String smallImage;
    public String largeImage;
    public long dateSent;
    public long expireAt;
    /** "true" when the message is for whoever is signed in, not only the user it names. */
    public String ignoreUid;
    /** Empty when the message names no social event. */
    public Group group = new Group();

    public NotificationMessage() {
    }

    /** The social event a message is about. */
    public static class Group {
        public String type;
        public Actor actor;
        public Magazine magazine;

        /** Who caused the event. */
        public static class Actor {
            public String name;
            public String image;
            public String userid;

            /** True when the user muted this person. */
            public boolean isMuted() {
                return userid != null && FlipboardManager.getInstance().getUser().isBlockedUser(userid);
            }
        }

        /** The magazine the event happened in. */
        public static class Magazine {
            public String magazineId;
            /** The magazine's name as the message text shows it. */
            public String magazineText;
        }
    }

    /** True for the social events the app groups by kind. */
    public boolean isOfKnownType() {
        return group != null && group.type != null
                && ("addedPost".equals(group.type) || "sharedWithYou".equals(group.type) || "followedYou".equals(group.type));
    }

    public String getContentTitle(Context context) {
        return title != null ? title : context.getString(R.string.app_name);
    }

    public String getContentText(Context context) {
        return alert != null ? alert : "";
    }
}
