package flipboard.model;

import java.util.List;
import java.util.Map;

/**
 * The server's answer to a sign-in, sign-up or account request: the user and their services
 * and magazines. Some answers wrap the user in userInfo.
 */
public class UserInfo {

    public boolean success;
    public int errorcode;
    public String errormessage;
    public String userid;
    public boolean hasToc;
    public boolean privateProfile;
    public List<UserService> myServices;
    public List<UserService> myReadLaterServices;
    public List<Magazine> magazines;
    public Map<String, Object> experiments;
    public LoginDetails loginDetails;
    public UserInfo userInfo;
    public UserStatistics userState;

    /** Why a sign-in failed. */
    public static class LoginDetails {
        public int error;
        public String message;
    }

    public boolean empty() {
        return userid == null && (userInfo == null || userInfo.userid == null);
    }

    /** The user proper: the wrapped one when there is one. */
    public UserInfo get() {
        return userInfo != null ? userInfo : this;
    }
}
