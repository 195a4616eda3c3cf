package flipboard.model;

import java.util.List;

/**
 * A service (social network, read-later service, publisher) as services.json describes it:
 * how to sign in, how its actions are named and shown, and its metering rules.
 */
public class ConfigService {

    public String id;
    public String name;
    public String icon64URL;
    public String tocServiceTileColor;
    public String tocSignInTextOverride;
    public String likeIconStyle;
    public String shareIconStyle;
    public String authenticationEndPoint;
    public String authenticationUserNameKey;
    public String subsectionMethodName;
    public String primaryShareButtonTitleOverride;
    public String singularShareItemStringOverride;
    public String pastTenseLikeAlertTitleOverride;
    public String pastTenseShareAlertTitleOverride;
    public List<String> contentDomainURLs;
    public boolean isSubscriptionService;
    public String meteringTimeUnit;
    public int meteringMaxArticleCountPerSession;
    public int meteringUnitsPerSession;
    public long meteringReadArticleExpirationTime;
    public int minimumReadArticlesBeforeMeteringShown;
    /** Set on services that came from the server's services.json. */
    public transient boolean fromServer;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon64URL;
    }

    /** The name to show for the service, or null when it has none. */
    public String displayName() {
        return name;
    }

    public String tocSignInText() {
        return tocSignInTextOverride;
    }

    public String primaryShareButtonTitle() {
        return primaryShareButtonTitleOverride;
    }

    public String singularShareItemString() {
        return singularShareItemStringOverride != null ? singularShareItemStringOverride : "post";
    }

    public String pastTenseLikeAlertTitle() {
        return pastTenseLikeAlertTitleOverride;
    }

    public String pastTenseShareAlertTitle() {
        return pastTenseShareAlertTitleOverride;
    }

    @Override
    public String toString() {
        return "ConfigService{" + id + "}";
    }
}
