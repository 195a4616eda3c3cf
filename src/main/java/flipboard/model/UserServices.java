package flipboard.model;

import java.util.List;
import java.util.Map;

/**
 * The user metadata item of a feed: the user's id, service accounts, state revisions and
 * experiments.
 */
public class UserServices {

    public long userid;
    public List<UserService> myServices;
    public List<UserService> myReadLaterServices;
    public StateRevisions stateRevisions;
    public Map<String, Object> experiments;

    /** The revisions of the user's stored state on the server. */
    public static class StateRevisions {
        public String user;
    }
}
