package flipboard.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * config.json: the settings the server tunes the app with (feed sizes, ads, rating and update
 * prompts, notifications). The defaults apply until the file has loaded.
 */
public class ConfigSetting {

    // Feeds
    public int feedFetchInitialItemCount = 20;
    public int feedFetchLoadMoreItemCount = 20;
    /** Seconds a partner app's feed request (MessengerService) may take before it times out. */
    public int feedFetchLibraryTimeoutInterval = 30;
    public int maxSavedItemCount = 100;
    /** The most favourites the home carousel holds. */
    public int maxFavoritesCount = 30;
    /** How many address book e-mails one friend lookup request sends. */
    public int maxNumberEmailsPerLookupRequest = 50;
    public int notificationFetchLimitOverride = -1;
    public String autoLoadMore;
    public boolean logUpdateFeedFailuresCausedByNetworkErrors;
    public boolean AllowUsingPreloadedArticleContent = true;
    public boolean AllowSharingImageData = true;
    public boolean OpenLayoutLinksInButton;
    public boolean OpenLayoutLinksInButtonOnWifiOnly;
    public List<String> WebViewAppIntentBlacklist = new ArrayList<>();
    public long UsageSessionRefreshInterval = 30 * 60 * 1000L;

    // App versions, rating and update prompts
    public String appLatestVersion;
    public String appMinimumVersion;
    /** Languages that keep the system font (before API 21), or none listed for all. */
    public List<String> systemFontLanguages;
    public String appRatingURL;
    public String accountHelpURLString;
    public String defaultMagazineImageURLString;
    public String termsOfUseURLString;
    public String privacyPolicyURLString;
    /** The host usage events are sent to. */
    public String usageV2Host;
    public int maxUpdateAlerts;
    public int minLaunchesToDisplayUpdate = 5;
    public int minLaunchesToDisplayRateMe = 10;
    public int minTimeToDisplayRateMe = 7 * 24 * 60 * 60;
    public int minTimeToDisplayRateMeAfterRateLater = 14 * 24 * 60 * 60;
    public int maxTimesToDisplayRateMe = 3;

    // Happy / active users
    public int happyUserMinimumDaysSinceLastCrash = 7;
    public int happyUserMinimumDetailViewsSinceLastCrash = 10;
    public boolean happyUserHasOwnLocale;
    public int activeUserMinimumAppUsesPeriod = 7;
    public int activeUserMinimumAppUsesLastPeriod = 3;

    // Briefing
    public boolean enableFlipboardIconInAppDrawerFromBriefing;
    public boolean installFlipboardShortcutFromBriefing;

    // First run notifications and follow discovery
    /** Seconds from the first launch to the first reminder, and between reminders. */
    public long FirstRunNotificationInitialDelay = 24 * 60 * 60;
    public long FirstRunNotificationRepeatDelay = 24 * 60 * 60;
    public int FirstRunNotificationMaxTimes = 3;
    public long FollowDiscoveryInjectionMinimumRefreshInterval = 24 * 60 * 60 * 1000L;
    public List<String> FollowDiscoveryTopicWhiteList = new ArrayList<>();
    public boolean EnableRainbowUnderlineInHome;
    public PushNotificationSettingInfo PushNotificationSettingsGrouped;

    // Ads
    public Map<String, List<Integer>> AdPacing = new HashMap<>();
    public boolean DisableRenderRateFlipBeforeFirstAd;
    public boolean EnableDFPPreTaggingPhase2c;
    public boolean EnableBriefingDFPPreTaggingPhase2c;
    public boolean disableWhitespaceTapsInDFPNativeAds;
    public boolean enableBriefingDfpPersistentVideoAds;
    public boolean disableOpenMeasurementSDK;
    public boolean disableAmazonTAM;
    public boolean disableAmazonTAMBriefing;
    public long dfpMraidAdsTimeoutSeconds = 10;
    public int briefingMraidAdsTimeoutSeconds = 10;
    /** Seconds between two persistent video ads. */
    public long showPersistentVideoTimeoutSeconds = 60;
    /** How old, in seconds, a saved home position may be and still be restored. */
    public long MaxStateRestoreAgeSeconds = 30 * 60;
    public Map<String, String> DFPMinAppVersionBanner = new HashMap<>();
    public Map<String, String> DFPMinAppVersionBannerBriefing = new HashMap<>();
    public String DFPMinAppVersionNative;
    public String DFPMinAppVersionNativeBriefing;
    public String DFPMinAppVersionNativeCustomTemplate;
    public String DFPMinAppVersionNativeCustomTemplateBriefing;
    public List<String> buttonAdDomains;
    public List<ButtonDomainConfig> buttonDomainConfigs = new ArrayList<>();

    public ConfigSetting() {
    }

    public boolean getOpenLayoutLinksInButton() {
        return OpenLayoutLinksInButton;
    }

    public boolean getOpenLayoutLinksInButtonOnWifiOnly() {
        return OpenLayoutLinksInButtonOnWifiOnly;
    }

    public String getDefaultMagazineImageURLString() {
        return defaultMagazineImageURLString;
    }

    public int getMaxNumberEmailsPerLookupRequest() {
        return maxNumberEmailsPerLookupRequest;
    }

    public long getMaxStateRestoreAgeSeconds() {
        return MaxStateRestoreAgeSeconds;
    }

    public String getUsageV2Host() {
        return usageV2Host;
    }

    public String getAccountHelpURLString() {
        return accountHelpURLString;
    }

    public boolean getAllowUsingPreloadedArticleContent() {
        return AllowUsingPreloadedArticleContent;
    }

    public boolean getAllowSharingImageData() {
        return AllowSharingImageData;
    }

    public List<String> getWebViewAppIntentBlacklist() {
        return WebViewAppIntentBlacklist;
    }

    public long getUsageSessionRefreshInterval() {
        return UsageSessionRefreshInterval;
    }

    public long getFirstRunNotificationInitialDelay() {
        return FirstRunNotificationInitialDelay;
    }

    public long getFirstRunNotificationRepeatDelay() {
        return FirstRunNotificationRepeatDelay;
    }

    public int getFirstRunNotificationMaxTimes() {
        return FirstRunNotificationMaxTimes;
    }

    public long getFollowDiscoveryInjectionMinimumRefreshInterval() {
        return FollowDiscoveryInjectionMinimumRefreshInterval;
    }

    public List<String> getFollowDiscoveryTopicWhiteList() {
        return FollowDiscoveryTopicWhiteList;
    }

    public boolean getEnableRainbowUnderlineInHome() {
        return EnableRainbowUnderlineInHome;
    }

    public PushNotificationSettingInfo getPushNotificationSettingsGrouped() {
        return PushNotificationSettingsGrouped;
    }

    /** The ad pacing by feed type: the item positions at which ads may be placed. */
    public Map<String, List<Integer>> getAdPacing() {
        return AdPacing;
    }

    public boolean getDisableRenderRateFlipBeforeFirstAd() {
        return DisableRenderRateFlipBeforeFirstAd;
    }

    public boolean getEnableDFPPreTaggingPhase2c() {
        return EnableDFPPreTaggingPhase2c;
    }

    public boolean getEnableBriefingDFPPreTaggingPhase2c() {
        return EnableBriefingDFPPreTaggingPhase2c;
    }

    public int getFeedFetchLibraryTimeoutInterval() {
        return feedFetchLibraryTimeoutInterval;
    }

    /** The Facebook permissions that a Facebook sign-in asks for first, and those for sharing (comma lists). */
    public String FacebookSingleSignOnReadPermissions = "public_profile,email,user_friends";
    public String FacebookSingleSignOnPublishPermissions = "publish_actions";

    public String getFacebookSingleSignOnReadPermissions() {
        return FacebookSingleSignOnReadPermissions;
    }

    public String getFacebookSingleSignOnPublishPermissions() {
        return FacebookSingleSignOnPublishPermissions;
    }
}
