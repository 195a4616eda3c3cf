package flipboard.service;

import flipboard.model.ConfigService;
import flipboard.model.UserService;

/**
 * One of the user's service accounts (their own, "flipboard", or a connected service such as a
 * social network or read-later service): who the user is there, and the token the app holds.
 */
public class Account {

    private UserService profile;
    private long id = -1;
    private String key;
    private int flag;
    private Meta meta = new Meta();

    public Account() {
        this(new UserService());
    }

    public Account(UserService profile) {
        this.profile = profile;
        this.key = profile.service;
    }

    /** A change of the user's state, see {@link User.StateChanger}. */
    public interface StateChanger extends User.StateChanger {
    }

    /** What the app keeps for the account besides its profile. */
    public static class Meta {
        public String accessToken;
        public String refreshToken;
        public boolean modified;
        public boolean isFreeUser = true;
        public long expiresAt;
        public boolean entitled;
    }

    public UserService getProfile() {
        return profile;
    }

    public void setProfile(UserService profile) {
        this.profile = profile;
    }

    public UserService getUserService() {
        return profile;
    }

    public UserService getDescriptor() {
        return profile;
    }

    public Meta getMeta() {
        return meta;
    }

    public Meta getMetaData() {
        return meta;
    }

    public void setMetaData(Meta meta) {
        this.meta = meta;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getService() {
        return profile.service;
    }

    public String getServiceId() {
        return profile.service;
    }

    public String getUserId() {
        return profile.serviceUserid;
    }

    public String getUserid() {
        return profile.serviceUserid;
    }

    public String getName() {
        return profile.name;
    }

    public String getDisplayName() {
        return profile.name;
    }

    public void setFirstName(String name) {
        profile.name = name;
    }

    public String getUsername() {
        return profile.screenname;
    }

    public String getScreenName() {
        return profile.screenname;
    }

    public void setUsername(String username) {
        profile.screenname = username;
    }

    public String getEmail() {
        return profile.email;
    }

    public String getImageUrl() {
        return profile.profileImageUrl;
    }

    public String getProfileImageUrl() {
        return profile.profileImageUrl;
    }

    public String getImage() {
        return profile.profileImageUrl;
    }

    /** The URL of the profile picture, or null when the account has none. */
    public String getAvatar() {
        return profile.profileImageUrl;
    }

    public void setProfileImageUrl(String url) {
        profile.profileImageUrl = url;
    }

    /** What the service told about the user, or null. */
    public UserService getUserInfo() {
        return profile;
    }

    public String getAvatarUrl() {
        return profile.profileImageUrl;
    }

    /** The icon of the account's service, or null. */
    public String getIcon() {
        ConfigService service = ServiceRegistry.getServicesById().get(profile.service);
        return service != null ? service.getIcon() : null;
    }

    public String getAccessToken() {
        return meta.accessToken != null ? meta.accessToken : profile.accessToken;
    }

    /** The remote id of the account's profile section. */
    public String getProfileSectionRemoteId() {
        return profile.service + "/user%2F" + profile.serviceUserid;
    }

    /** True when this account is the given user on the given service. */
    public boolean matchesUser(String service, String userId) {
        return service != null && service.equals(profile.service) && userId != null && userId.equals(profile.serviceUserid);
    }

    public boolean isFreeUser() {
        return meta.isFreeUser;
    }

    public boolean isEntitled() {
        return meta.entitled;
    }

    public boolean isExpired() {
        return meta.expiresAt > 0 && meta.expiresAt < System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return "Account{" + profile.service + ":" + profile.serviceUserid + "}";
    }
}
