package flipboard.model;

import app.json.JsonModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The user's state as the server stores it (muted authors and domains, settings), with the
 * revision it has there. Sent and received by the user state sync.
 */
public class UserState {

    public boolean success;
    public String errormessage;
    public long userid;
    public long revision;
    public State state = new State();
    public UserStatistics statistics;

    public UserState() {
    }

    /** A state taken from a sign-in answer: its user id, with empty data. */
    public UserState(UserInfo info) {
        this.success = info.success;
        this.userid = info.userid != null ? Long.parseLong(info.userid) : 0L;
    }

    /** The stored state and its revision. */
    public static class State {
        public Data data = new Data();
        public long revision;
        public boolean unmodified;
    }

    /** The user's data inside the state. */
    public static class Data extends JsonModel {
        public List<MutedAuthor> mutedAuthors = new ArrayList<>();
        public List<String> mutedSourceDomains = new ArrayList<>();
        /** The sections the user follows, in their order. */
        public List<TocSection> tocSections;
        public List<String> emailAddressesForBugReporting;
        public String prominenceOverrideType;
        public String rateMeReply;
        /** True when the user chose not to show their follower count. */
        public boolean hideFollowerCount;
        /** Which push notification groups the user wants, by group name. */
        public Map<String, Boolean> pushNotificationSettings;
    }

    /** An author whose items the user does not want to see. */
    public static class MutedAuthor extends JsonModel {
        public String authorID;
        public String authorUsername;
        public String authorDisplayName;
        public String serviceName;

        public MutedAuthor() {
        }

        /** Two entries mute the same author when service and author id match. */
        public boolean isSameAuthor(MutedAuthor other) {
            return other != null && equalsOrBothNull(serviceName, other.serviceName) && equalsOrBothNull(authorID, other.authorID);
        }

        private static boolean equalsOrBothNull(String a, String b) {
            return a == null ? b == null : a.equals(b);
        }
    }

    public boolean empty() {
        return state == null || state.data == null;
    }

    public long getRevision() {
        return state != null ? state.revision : revision;
    }

    public void setPushNotificationSettings(Map<String, Boolean> settings) {
        if (state == null) {
            state = new State();
        }
        state.data.pushNotificationSettings = settings;
    }
}
