package flipboard.model;

/**
 * One service account of the user as the server describes it (the user's profile on a
 * service: name, screen name, image, e-mail).
 */
public class UserService {

    public String service;
    public String serviceUserid;
    public String name;
    public String screenname;
    public String description;
    public String email;
    public boolean confirmedEmail;
    public String profileImageUrl;
    public String accessToken;
    public boolean isReadLaterService;

    public String getService() {
        return service;
    }

    public boolean getConfirmedEmail() {
        return confirmedEmail;
    }

    public void setConfirmedEmail(boolean confirmedEmail) {
        this.confirmedEmail = confirmedEmail;
    }

    public String getEmail() {
        return email;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
