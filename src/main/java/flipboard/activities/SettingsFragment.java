/*
 * Builds one page of the settings UI per fragment instance, picking the preference XML and a setup
 * routine from the section number that newInstance stores in the arguments. Setup routines fill in
 * summaries, attach the shared change handler, and add entries built at run time: linked service
 * accounts, one switch per logger, and push notification toggles. Clicks go through
 * onPreferenceTreeClick, which opens other settings pages or activities, or shows dialogs. The
 * dialog buttons are small listener objects that hold this fragment and call back into its
 * package-visible helpers. Preference values live in one private SharedPreferences file that the
 * PreferenceManager also reads, while push notification choices gather in a map that onDestroy
 * saves only when hasPendingChanges is set.
 */
package flipboard.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.support.v4.util.ArrayMap;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import flipboard.app.R;
import app.ui.MapUtils;
import app.ui.StringFormatter;
import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.gui.FLEditText;
import flipboard.gui.ServiceIcon;
import flipboard.gui.dialog.FLAlertDialog;
import flipboard.gui.settings.FLCheckBoxPreference;
import flipboard.gui.settings.FLPreference;
import flipboard.model.ConfigContentGuide;
import flipboard.model.ConfigEdition;
import flipboard.model.ConfigService;
import flipboard.model.PushNotificationSettingInfo;
import flipboard.model.SectionPageTemplate;
import flipboard.model.UserState;
import flipboard.service.Account;
import flipboard.service.AccountManager;
import flipboard.service.AlertManager;
import flipboard.service.AppConfig;
import flipboard.service.CachedFile;
import flipboard.service.FlipboardManager;
import flipboard.service.OfflineFetcher;
import flipboard.service.Section;
import flipboard.service.ServiceRegistry;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.FlipLogger;
import flipboard.util.HappyUserTracker;
import flipboard.util.ImageManager;
import flipboard.util.IntentFactory;
import flipboard.util.AppHolder;
import flipboard.util.OnboardingStateKt;
import flipboard.widget.FlipboardWidgetManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Acts as the change listener for the fullscreen and autoplay switches itself; most other keyed
 * preferences go to the separate preferenceChangeListener instead.
 */
public class SettingsFragment extends LifecycleFragment implements Preference.OnPreferenceChangeListener {
    /**
     * True when the VM heap limit is above 63 MiB (66,060,288 bytes), so a 64 MiB limit counts as
     * large and a 48 MiB one does not; it decides whether the GIF animation switch is offered.
     */
    public static final boolean hasLargeHeap = Runtime.getRuntime().maxMemory() > 63 * 1024 * 1024;
    public static final String appVersion;
    /**
     * The string "2", built from the integer.
     */
    public static final String sectionKeyTwo = Integer.toString(2);
    /**
     * Static, so it is shared by every instance and outlives this fragment; the forced-template
     * summary reads it, and null means no template is forced.
     */
    public static SectionPageTemplate forcedSectionTemplate;
    /**
     * Only the length of this array is read, by hideEmptyCategories, to decide whether the labs
     * entry stays enabled.
     */
    private static final String[] labPreferenceKeys = {
            "always_allow_rotation",
            "pref_key_test_activity_lab",
            "pref_key_hidden_comments_test"
    };
    /**
     * Only its length is read, by hideEmptyCategories; setupExperimentPrefs binds the same four
     * keys one by one.
     */
    private static final String[] experimentPreferenceKeys = {
            "pref_key_ngl_experiment_override",
            "pref_key_first_launch_experiment_override",
            "pref_key_first_launch_cover_experiment_override",
            "pref_key_topic_picker_list_experiment_override"
    };
    /**
     * Always offered in the server host dialog, merged with any URLs the user saved under
     * server_base_urls.
     */
    private static final HashSet<String> defaultServerUrls = new HashSet<>(
            Arrays.asList("https://prod.app.example", "https://bogus.app.example", "https://gumby.app.example", "https://china.app.example", "https://staging.app.example"));
    // Version number, optional "-override" marker, optional build variant suffix
    private static final Pattern versionPattern = Pattern.compile("([0-9\\.]+)(-override)*(-.*)*");
    /**
     * The numeric part of appVersion only, with any override marker and suffix dropped.
     */
    static final String baseVersion;
    /**
     * Merged into the ad server dialog with the URLs saved under ad_server_base_urls.
     */
    private static final HashSet<String> defaultAdServerUrls = new HashSet<>(
            Arrays.asList("https://ad-beta.app.example", "https://ad.app.example"));
    /**
     * Merged with the user-added ad unit ids saved under dfp_ad_unit_id_set; 15 entries.
     */
    private static final HashSet<String> defaultDfpAdUnitIds = new HashSet<>(
            Arrays.asList("/YOUR_NETWORK_CODE/testing/facebook_testing", "/YOUR_NETWORK_CODE/testing/in_feed_video_optional", "/YOUR_NETWORK_CODE/testing/display_300_250", "/YOUR_NETWORK_CODE/testing/display_300_600",
                    "/YOUR_NETWORK_CODE/testing/constructed_native", "/YOUR_NETWORK_CODE/adx_native_test", "/YOUR_NETWORK_CODE/testing/static_fsa", "/YOUR_NETWORK_CODE/testing/static_fsa_multilink",
                    "/YOUR_NETWORK_CODE/testing/cinemaloop_vertical", "/YOUR_NETWORK_CODE/testing/cinemaloop_horizontal", "/YOUR_NETWORK_CODE/briefing/testing", "/6499/example/native",
                    "/6499/example/native-video", "/6499/example/native-backfill", "/YOUR_NETWORK_CODE/testing/custom_template"));
    /**
     * Index 0 is the "System Provided" entry that showLocaleDialog checks when no override is
     * stored, and the last entry opens custom entry.
     */
    private static final String[] localeOptions = {
            "System Provided", "en_US", "en_UK", "en_AU", "en_CA",
            "fr_FR", "de_DE", "es_ES", "it_IT", "nl_NL",
            "ja_JP", "zh_CN", "zh_TW", "zh_HK",
            "ko_KR", "pt_BR", "pt_PT", "Custom..."
    };

    static {
        // Runs once, when the class loads, so both version constants are fixed for the life of the
        // process.
        FlipboardManager flipboardManager = FlipboardManager.getInstance();
        appVersion = flipboardManager.getAppVersion3();
        // matches() has to run before group() can be read; the pattern must cover the whole string
        // for group 1 to be set.
        Matcher matcher = versionPattern.matcher(appVersion);
        matcher.matches();
        baseVersion = matcher.group(1);
    }

    /**
     * Set outside the code shown here; onDestroy unregisters observer from it and clears both
     * fields, and it only does so when both are set.
     */
    CachedFile observable;
    CachedFile.Observer observer;
    final FlipboardManager flipboardManager = FlipboardManager.getInstance();
    /**
     * Becomes true at the end of onCreate, after the chosen page is fully built and before any
     * target preference is clicked.
     */
    boolean initialized = false;
    /**
     * Set when the arguments named a preference to open right away.
     */
    boolean hasTargetKey = false;
    /**
     * Section number from the arguments; -1 only until onCreate reads it.
     */
    int sectionKey = -1;
    boolean loaded = false;
    /**
     * Shared by every preference passed through bindPreferenceListener and by saveAppVersion,
     * which call it directly to refresh the display of a value.
     */
    final Preference.OnPreferenceChangeListener preferenceChangeListener = new PreferenceChangeHandler(this);
    Activity activity;
    FlipboardActivity settingsActivity;
    ConfigContentGuide contentGuide;
    /**
     * Once true, onDestroy writes changedPreferences to the account manager.
     */
    boolean hasPendingChanges;
    /**
     * Push notification flag to on/off; filled in setupNotificationPrefs and read back when each
     * notification checkbox is built.
     */
    Map<String, Boolean> changedPreferences;
    /**
     * The same file that onCreate names for the PreferenceManager, so values written here are the
     * ones the inflated preferences show.
     */
    SharedPreferences prefs;

    /**
     * Handed to the login activity for sign in and sign up, which both use request code 6.
     */
    private Function2<Integer, Intent, Unit> activityResultCallback = new SettingsResultCallback(this);

    /**
     * Runs only for the general page (section 0), after its XML has been inflated, since every
     * findPreference here expects that layout.
     */
    private void setupContentPrefs() {
        Preference readLaterPreference = findPreference("pref_read_later");
        updatePreferenceSummary(readLaterPreference);
        // With an intent attached and no matching case in onPreferenceTreeClick, the click falls
        // through and the framework starts ReadLaterActivity.
        readLaterPreference.setIntent(new Intent(activity, ReadLaterActivity.class));
        Preference blockedUsersPreference = findPreference("pref_blocked_users");
        blockedUsersPreference.setIntent(new Intent(activity, ManageBlockedUsersActivity.class));

        // No schedulers are set, so the fetch runs on the calling thread during onCreate; the
        // adapter discards the result, and only the side effects of the fetch matter before the
        // summary below is built.
        fetchContentGuides().subscribe(new ObserverAdapter());
        updateSummaryByKey("pref_international_content_guides");

        Preference fontSizePreference = findPreference("pref_font_size");
        // Binding here also runs the change handler once with the stored value, so the summary is
        // right when the page opens.
        bindPreferenceListener(fontSizePreference);

        Preference removePreference = findPreference("pref_muted_sources");
        updatePreferenceSummary(removePreference);

        Preference widgetPreference = findPreference("pref_widget_updates");
        updatePreferenceSummary(widgetPreference);

        Preference mobileDataPreference = findPreference("pref_reduce_data");
        updatePreferenceSummary(mobileDataPreference);

        Preference clearCachePreference = findPreference("pref_content_cache");
        updatePreferenceSummary(clearCachePreference);
    }

    /**
     * Tools page (section 4). Each default is written before its preference is bound, so the first
     * handler call sees the default and not the empty string bindPreferenceListener falls back to.
     */
    private void setupToolsPrefs() {
        Preference serverBaseurlPreference = findPreference("server_baseurl");
        if (!prefs.contains("server_baseurl")) {
            prefs.edit().putString("server_baseurl", "https://prod.app.example").apply();
        }
        bindPreferenceListener(serverBaseurlPreference);

        Preference appVersionPreference = findPreference("app_version_value");
        if (!prefs.contains("app_version_value")) {
            prefs.edit().putString("app_version_value", appVersion).apply();
        }
        bindPreferenceListener(appVersionPreference);

        Preference flipmagProxyPreference = findPreference("flipmag_proxy_server");
        if (!prefs.contains("flipmag_proxy_server")) {
            prefs.edit().putString("flipmag_proxy_server", "https://cdn.app.example/mag-beta/mag").apply();
        }
        bindPreferenceListener(flipmagProxyPreference);

        updatePreferenceSummary(findPreference("locale_override"));

        bindPreferenceListener(findPreference("pref_app_mode"));

        bindPreferenceListener(findPreference("pref_key_flip_orientation"));

        Preference forcedSectionTemplatePreference = findPreference("pref_key_force_section_template");
        updatePreferenceSummary(forcedSectionTemplatePreference);
    }

    /**
     * Adjusts the general page to the sign-in state, so a user never sees both sign-in and
     * sign-out entries together.
     */
    private void setupAccountPrefs() {
        PreferenceCategory mainPreferenceCategory = (PreferenceCategory) findPreference("pref_cat_general");
        Preference aboutPreference = findPreference("pref_about");
        updatePreferenceSummary(aboutPreference);
        aboutPreference.setIntent(new Intent(activity, AboutActivity.class));

        Preference editProfilePref = findPreference("pref_edit_profile");
        Preference linkedAccountsPref = findPreference("pref_accounts");
        Preference signUpPref = findPreference("pref_sign_up");
        Preference signInPref = findPreference("pref_sign_in");
        Preference signOutPref = findPreference("pref_sign_out");
        AccountManager user = flipboardManager.getAccountManager();
        // Anonymous users keep only sign up and sign in; signed-in users keep edit profile, sign
        // out and linked accounts.
        if (user.isAnonymous()) {
            mainPreferenceCategory.removePreference(editProfilePref);
            mainPreferenceCategory.removePreference(signOutPref);
            mainPreferenceCategory.removePreference(linkedAccountsPref);
        } else {
            mainPreferenceCategory.removePreference(signUpPref);
            mainPreferenceCategory.removePreference(signInPref);
        }
    }

    /**
     * The two argument keys written here are the ones onCreate reads; building the fragment any
     * other way leaves getArguments null and onCreate fails.
     */
    public static SettingsFragment newInstance(int sectionKey, String targetKey) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle(1);
        args.putInt("pref_section_key", sectionKey);
        args.putString("pref_dialog", targetKey);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a toggle for one push notification flag, titled with the override value looked up for
     * that flag.
     */
    private Preference createNotificationPreference(String flag) {
        CheckBoxPreference pref = new FLCheckBoxPreference(activity);
        // Not persistent, so ticking it never writes to SharedPreferences; its state lives in
        // changedPreferences.
        pref.setPersistent(false);
        pref.setKey(flag);
        pref.setTitle(flipboardManager.getOverrideValue(flag));
        // A flag absent from the map starts unchecked.
        pref.setChecked(MapUtils.getBoolean(changedPreferences, flag, false));
        pref.setOnPreferenceClickListener(new PushSubscriptionPreferenceListener(this));
        return pref;
    }

    /**
     * Request 5 comes from openServiceSettings, and a successful result restarts the host
     * activity. Requests 2 and 4 refresh the cache and muted-source summaries. The branches are
     * exclusive and the second one tests the result code, so a result code of 10 refreshes only
     * the read-later summary, whatever the request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5) {
            if (resultCode == Activity.RESULT_OK) {
                settingsActivity.restartActivity();
            }
        } else if (resultCode == 10) {
            updateSummaryByKey("pref_read_later");
        } else if (requestCode == 2) {
            updateSummaryByKey("pref_content_cache");
        } else if (requestCode == 4) {
            updateSummaryByKey("pref_muted_sources");
        }
    }

    /**
     * Edits the reported app version: the field shows only the numeric part, and the suffix taken
     * from the stored value goes to the confirm listener as well.
     */
    private void showAppVersionDialog() {
        View view = View.inflate(getActivity(), R.layout.basic_edittext_dialog, null);
        final FLEditText txtInput = view.findViewById(R.id.edit_text);
        txtInput.setHint(R.string.enter_app_version);
        txtInput.setRawInputType(InputType.TYPE_CLASS_PHONE);
        // Allows only digits and dots, matching group 1 of versionPattern, so the user cannot type
        // a suffix.
        txtInput.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
        // Falls back to the built-in version when no override is stored; for example, a stored
        // "4.2.1-override-beta" shows "4.2.1" and keeps "-beta" as the suffix.
        String value = prefs.getString("app_version_value", appVersion);
        String buildVariant = "";
        Matcher matcher = versionPattern.matcher(value);
        if (matcher.matches()) {
            value = matcher.group(1);
            txtInput.setText(value);
            txtInput.setSelection(value.length());
            // group(3) is null when the version has no suffix: then the override has none either.
            // When the stored value does not match at all, the field is left empty.
            buildVariant = matcher.group(3) != null ? matcher.group(3) : "";
        }
        // Copied to a final local so that the listener gets the value settled after the match.
        final String buildVariantSuffix = buildVariant;
        FLAlertDialog.Builder dialog = new FLAlertDialog.Builder(activity);
        dialog.setTitle(R.string.pref_app_version_value);
        dialog.setCustomView(view);
        dialog.setPositiveButton(R.string.done_button, new ServerUrlOverrideListener(this, txtInput, buildVariantSuffix));
        dialog.setNegativeButton(R.string.cancel_button, null);
        // The neutral button restores the default, handled by ResetDefaultServerListener.
        dialog.setNeutralButton(R.string.default_button, new ResetDefaultServerListener(this));
        dialog.setButtonColor(AlertDialog.BUTTON_NEUTRAL, R.color.brand_red);
        dialog.show();
    }

    /**
     * Offers the four mobile data modes as a single choice; the index mapping below has to follow
     * the order of the pref_data_usage string array.
     */
    private void showMobileDataDialog() {
        Resources res = getResources();
        String[] entries = res.getStringArray(R.array.pref_data_usage);
        // Stays -1 for an unrecognised setting, which leaves no item checked.
        int currentValue = -1;
        String prefStr = FlipboardManager.getInstance().getNetworkManager2().getMobileDataSetting();
        switch (prefStr) {
            case "enabled":
                currentValue = 0;
                break;
            case "ondemand_video_only":
                currentValue = 1;
                break;
            case "ondemand":
                currentValue = 2;
                break;
            case "disabled":
                currentValue = 3;
                break;
        }
        FLAlertDialog.Builder dialog = new FLAlertDialog.Builder(activity);
        dialog.setTitle(R.string.settings_mobile_data);
        dialog.setSingleChoiceItems(entries, currentValue, new ReduceDataClickListener(this));
        dialog.show();
    }

    /**
     * Edits the magazine proxy host, pre-filled with the stored value or the same default
     * setupToolsPrefs writes.
     */
    private void showProxyServerDialog() {
        View view = View.inflate(getActivity(), R.layout.basic_edittext_dialog, null);
        final FLEditText txtInput = view.findViewById(R.id.edit_text);
        txtInput.setHint(R.string.enter_url);
        txtInput.setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_URI);
        String currentString = prefs.getString("flipmag_proxy_server", "https://cdn.app.example/mag-beta/mag");
        txtInput.setText(currentString);

        FLAlertDialog.Builder dialog = new FLAlertDialog.Builder(activity);
        dialog.setTitle(R.string.pref_flipmag_proxy_host);
        dialog.setCustomView(view);
        dialog.setPositiveButton(R.string.done_button, new FlipmagProxyConfirmListener(this, txtInput));
        dialog.setNegativeButton(R.string.cancel_button, null);
        dialog.setNeutralButton(R.string.default_button, new FlipmagProxyResetListener(this));
        dialog.setButtonColor(AlertDialog.BUTTON_NEUTRAL, R.color.brand_red);
        dialog.show();
    }

    /**
     * Lists every page template after a leading "Not forced" entry, so list position p above 0
     * holds template p-1; with 3 templates the list has 4 items.
     */
    private void showForcedTemplateDialog() {
        String[] templateNames = new String[FlipboardManager.getInstance().getPageTemplates().size() + 1];
        templateNames[0] = "Not forced";
        int i = 0;
        for (SectionPageTemplate sectionTemplate : FlipboardManager.getInstance().getPageTemplates()) {
            templateNames[i + 1] = sectionTemplate.getName();
            i++;
        }
        FLAlertDialog.Builder dialog = new FLAlertDialog.Builder(activity);
        dialog.setTitle(R.string.pref_force_section_template);
        dialog.setItems(templateNames, new SectionTemplateClickListener(this));
        dialog.show();
    }

    /**
     * Picks the widget refresh option. The local prefs comes from the widget manager and hides the
     * fragment's own field, so "widget_updates" is written to the widget's preference file.
     */
    private void showWidgetUpdatesDialog() {
        FlipboardWidgetManager widgetManager = FlipboardWidgetManager.getInstance();
        long interval = widgetManager.getUpdateInterval();
        SharedPreferences prefs = FlipboardWidgetManager.getPrefs(activity);
        int currentIndex = 0;
        // An interval of -1 is recorded as option 0 before the dialog opens.
        if (interval == -1) {
            prefs.edit().putInt("widget_updates", 0).apply();
        }
        // Zero or negative leaves index 0. Below 7,200,000 ms (two hours) gives index 1, so
        // 3,600,000 selects 1 and 86,400,000 selects 2.
        if (interval > 0) {
            if (interval > 0 && interval < 7200000L) {
                currentIndex = 1;
            } else {
                currentIndex = 2;
            }
        }
        FLAlertDialog.Builder dialog = new FLAlertDialog.Builder(activity);
        dialog.setTitle(R.string.widget_config_title);
        dialog.setSingleChoiceItems(R.array.pref_widget_updates, currentIndex, new WidgetUpdateClickListener(this, prefs, widgetManager));
        dialog.show();
    }

    /**
     * Each subscription runs ContentGuideObserver afresh, so the fetch happens again every time it
     * is subscribed.
     */
    private Observable<ConfigContentGuide> fetchContentGuides() {
        return Observable.create(new ContentGuideObserver(this));
    }

    /**
     * Numeric-only field for the ad override, pre-filled with the stored value or left empty when
     * none is stored.
     */
    private void showAdOverrideDialog() {
        View view = View.inflate(getActivity(), R.layout.basic_edittext_dialog, null);
        final FLEditText txtInput = view.findViewById(R.id.edit_text);
        txtInput.setHint(R.string.internal_ad_override);
        txtInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        String currentValue = prefs.getString("ad_override", null);
        txtInput.setText(currentValue);

        FLAlertDialog.Builder dialog = new FLAlertDialog.Builder(activity);
        dialog.setTitle(R.string.internal_ad_override);
        dialog.setCustomView(view);
        dialog.setPositiveButton(R.string.confirm_button, new AdOverrideConfirmListener(this, txtInput));
        dialog.setNegativeButton(R.string.cancel_button, null);
        dialog.setNeutralButton(R.string.default_button, new AdOverrideResetListener(this));
        dialog.show();
    }

    /**
     * Same shape as the ad override dialog, but for the order override key.
     */
    private void showOrderOverrideDialog() {
        View view = View.inflate(getActivity(), R.layout.basic_edittext_dialog, null);
        final FLEditText txtInput = view.findViewById(R.id.edit_text);
        txtInput.setHint(R.string.internal_order_override);
        txtInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        String currentValue = prefs.getString("order_override", null);
        txtInput.setText(currentValue);

        FLAlertDialog.Builder dialog = new FLAlertDialog.Builder(activity);
        dialog.setTitle(R.string.internal_order_override);
        dialog.setCustomView(view);
        dialog.setPositiveButton(R.string.confirm_button, new OrderOverrideConfirmListener(this, txtInput));
        dialog.setNegativeButton(R.string.cancel_button, null);
        dialog.setNeutralButton(R.string.default_button, new OrderOverrideResetListener(this));
        dialog.show();
    }

    /**
     * Adds one entry per configured service that has a settings class on the classpath, or drops
     * the whole accounts category when none qualifies.
     */
    private void populateAccountPreferences() {
        PreferenceCategory accountsCategory = (PreferenceCategory) findPreference("pref_cat_account_settings");
        List<ConfigService> services = null;
        for (ConfigService service : flipboardManager.getServices()) {
            // The class name is the id with its first letter upper-cased, so an id "abc" is looked
            // up as the class ending in "Abc".
            String className = StringFormatter.format("flipboard.settings.%s%s", service.id.substring(0, 1).toUpperCase(), service.id.substring(1));
            try {
                // Used only as an existence test; a missing class simply leaves the service out.
                Class.forName(className);
                if (services == null) {
                    services = new ArrayList<>();
                }
                services.add(service);
            } catch (ClassNotFoundException nf) {
                // Do nothing.
            }
        }
        if (services != null && !services.isEmpty()) {
            for (ConfigService service : services) {
                // The service whose id is "flipboard" is never listed, even when its settings
                // class exists.
                if (!"flipboard".equals(service.id)) {
                    Account account = flipboardManager.getAccountManager().getAccountForService(service.id);
                    Preference preference = new FLPreference(activity);
                    preference.setPersistent(false);
                    preference.setTitle(service.getName());
                    preference.setSummary(account.getUsername());
                    // The click handler keeps the service and its account, which
                    // openServiceSettings later turns into intent extras.
                    preference.setOnPreferenceClickListener(new ServiceClickHandler(this, service, account));
                    preference.setIcon(new ServiceIcon(service.getIcon()));
                    accountsCategory.addPreference(preference);
                }
            }
        } else {
            // Reached when no service has a settings class, so the general page shows no empty
            // accounts heading.
            PreferenceScreen screen = (PreferenceScreen) findPreference("preference_screen_general");
            screen.removePreference(accountsCategory);
        }
    }

    /**
     * Ads page (section 8). The ad server default is written first so that the first handler call
     * shows it, as on the tools page.
     */
    private void setupAdsPrefs() {
        Preference adServerPref = findPreference("adserver_baseurl");
        if (!prefs.contains("adserver_baseurl")) {
            prefs.edit().putString("adserver_baseurl", defaultAdServerUrl()).apply();
        }
        bindPreferenceListener(adServerPref);

        Preference enablePvideoPref = findPreference("override_enable_persistent_video_ad");
        bindPreferenceListener(enablePvideoPref);

        Preference enableDfpPvideoPref = findPreference("override_enable_dfp_persistent_video_ad");
        bindPreferenceListener(enableDfpPvideoPref);

        Preference pvideoFreqPref = findPreference("override_persistent_video_ad_frequency_cap");
        bindPreferenceListener(pvideoFreqPref);

        updateSummaryByKey("ad_override");

        updateSummaryByKey("order_override");

        bindPreferenceListener(findPreference("dfp_ad_unit_id_override"));
    }

    /**
     * Partner ads page (section 9): the override summaries and the ad unit binding from the full
     * ads page, without the server and video settings.
     */
    private void setupAdsPartnerPrefs() {
        updateSummaryByKey("ad_override");

        updateSummaryByKey("order_override");

        bindPreferenceListener(findPreference("dfp_ad_unit_id_override"));
    }

    /**
     * Advanced page (section 2).
     */
    private void setupAdvancedPrefs() {
        PreferenceCategory advancedCategory = (PreferenceCategory) findPreference("pref_cat_advanced");
        Preference pref = findPreference("animate_gifs");
        // The default follows the heap size, and on a small heap the switch is removed so it
        // cannot be turned on.
        pref.setDefaultValue(hasLargeHeap);
        if (!hasLargeHeap) {
            advancedCategory.removePreference(pref);
        }

        Preference fullScreenImagePref = findPreference("fullscreen");
        // Goes to this fragment's onPreferenceChange, which applies the window flag at once.
        fullScreenImagePref.setOnPreferenceChangeListener(this);

        Preference offlinePref = findPreference("pref_fetch_for_offline");
        // Removed on every build of this page.
        advancedCategory.removePreference(offlinePref);

        findPreference("pref_key_autoplay_video_in_feeds").setOnPreferenceChangeListener(this);
    }

    /**
     * Logs page (section 6): one checkbox per registered logger, keyed and titled by the logger
     * name.
     */
    private void setupConfigureLogsPrefs() {
        final PreferenceCategory configureLogsCategory = (PreferenceCategory) findPreference("pref_cat_key_configure_logs");
        for (String loggerName : FlipLogger.getLoggerNames()) {
            final FLCheckBoxPreference preference = new FLCheckBoxPreference(activity);
            preference.setKey(loggerName);
            preference.setTitle(loggerName);
            // Reflects the logger's state at build time; the click listener is given both the name
            // and the checkbox.
            preference.setChecked(FlipLogger.getLogger(loggerName).isEnabled());
            preference.setOnPreferenceClickListener(new FlagPreferenceClickListener(this, loggerName, preference));
            configureLogsCategory.addPreference(preference);
        }
    }

    /**
     * Content cache page (section 3). A null size pair leaves the summary from the XML in place.
     */
    private void setupContentCachePrefs() {
        Preference pref = findPreference("pref_content_cache_status");
        Pair cacheSizes = ImageManager.getCacheSizes();
        if (cacheSizes != null) {
            pref.setSummary(StringFormatter.format(
                    getString(R.string.settings_content_cache_header_format),
                    cacheSizes.first,
                    cacheSizes.second));
        }

        bindPreferenceListener(findPreference("cache_location"));
        bindPreferenceListener(findPreference("cache_size"));

        ((SettingsActivity) settingsActivity).showPage(3, -1);
    }

    /**
     * Experiments page (section 7): each override is bound so that its current value shows on
     * open.
     */
    private void setupExperimentPrefs() {
        bindPreferenceListener(findPreference("pref_key_ngl_experiment_override"));

        bindPreferenceListener(findPreference("pref_key_first_launch_experiment_override"));
        bindPreferenceListener(findPreference("pref_key_first_launch_cover_experiment_override"));
        bindPreferenceListener(findPreference("pref_key_topic_picker_list_experiment_override"));
    }

    /**
     * Runs on the general page only when bug reporting is enabled; an empty key list disables that
     * entry and shows a note instead of opening an empty page.
     */
    private void hideEmptyCategories() {
        if (labPreferenceKeys.length == 0) {
            Preference pref = findPreference("pref_key_labs");
            pref.setEnabled(false);
            pref.setSummary("No labs available right now");
        }

        if (experimentPreferenceKeys.length == 0) {
            Preference pref = findPreference("pref_key_experiments");
            pref.setEnabled(false);
            pref.setSummary("No experiments available right now");
        }
    }

    /**
     * Notifications page (section 1). Records an enter event, loads the saved flags, then fills
     * the content and social groups.
     */
    private void setupNotificationPrefs() {
        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.general)
                .set(UsageEvent.CommonEventData.type, "notification_settings")
                .submit();
        changedPreferences = flipboardManager.getAccountManager().getPushNotificationPrefs();
        if (changedPreferences == null) {
            // An empty map stands in for missing saved flags, so createNotificationPreference can
            // read it without null checks.
            changedPreferences = new ArrayMap<>();
        }
        PushNotificationSettingInfo settingInfo = AppConfig.get().getPushNotificationSettingsGrouped();
        // With no grouped settings from the config, both categories stay as the XML defines them.
        if (settingInfo != null) {
            PreferenceCategory contentCategory = (PreferenceCategory) findPreference("pref_cat_notifications_content");
            List<String> contentSettings = settingInfo.getSettingsForGroup("PUSH_NOTIFICATION_SETTINGS_GROUP_TITLE_CONTENT");
            if (contentSettings != null && !contentSettings.isEmpty()) {
                for (String setting : contentSettings) {
                    contentCategory.addPreference(createNotificationPreference(setting));
                }
            } else {
                // A group with a null or empty list is removed instead of being shown empty; the
                // social group below follows the same rule.
                getPreferenceScreen().removePreference(contentCategory);
            }

            PreferenceCategory socialCategory = (PreferenceCategory) findPreference("pref_cat_notifications_social");
            List<String> socialSettings = settingInfo.getSettingsForGroup("PUSH_NOTIFICATION_SETTINGS_GROUP_TITLE_SOCIAL");
            if (socialSettings != null && !socialSettings.isEmpty()) {
                for (String setting : socialSettings) {
                    socialCategory.addPreference(createNotificationPreference(setting));
                }
            } else {
                getPreferenceScreen().removePreference(socialCategory);
            }
        }
    }

    /**
     * Builds the page for the given section; the preference file name must be set before any XML
     * is inflated, or inflated preferences would read and write the default file.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        settingsActivity = (FlipboardActivity) activity;
        prefs = activity.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE);
        getPreferenceManager().setSharedPreferencesName("flipboard_settings");

        Bundle args = getArguments();
        // A missing key reads as 0, which is the general page; a number outside 0 to 9 adds no
        // preferences at all.
        sectionKey = args.getInt("pref_section_key");
        String targetKey = args.getString("pref_dialog");
        switch (sectionKey) {
            case 0:
                addPreferencesFromResource(R.xml.prefs_general);
                setupAccountPrefs();
                setupContentPrefs();
                populateAccountPreferences();
                // The internal category stays only when bug reporting is on; otherwise it is
                // removed from the general screen.
                if (FlipboardManager.getInstance().isBugReportingEnabled()) {
                    hideEmptyCategories();
                } else {
                    PreferenceScreen screen = (PreferenceScreen) findPreference("preference_screen_general");
                    screen.removePreference((PreferenceCategory) findPreference("pref_cat_internal"));
                }
                break;

            case 1:
                addPreferencesFromResource(R.xml.prefs_notifications);
                setupNotificationPrefs();
                break;

            case 2:
                addPreferencesFromResource(R.xml.prefs_advanced);
                setupAdvancedPrefs();
                break;

            case 3:
                addPreferencesFromResource(R.xml.prefs_content_cache);
                setupContentCachePrefs();
                break;

            case 4:
                addPreferencesFromResource(R.xml.prefs_tools);
                setupToolsPrefs();
                break;

            case 5:
                addPreferencesFromResource(R.xml.prefs_labs);
                break;

            case 6:
                addPreferencesFromResource(R.xml.prefs_configure_logs);
                setupConfigureLogsPrefs();
                break;

            case 7:
                addPreferencesFromResource(R.xml.prefs_experiments);
                setupExperimentPrefs();
                break;

            case 8:
                addPreferencesFromResource(R.xml.prefs_ads);
                setupAdsPrefs();
                break;

            case 9:
                addPreferencesFromResource(R.xml.prefs_ads_partner_settings);
                setupAdsPartnerPrefs();
                break;
        }

        // Marked before the target click below, so anything that click opens sees a fully built
        // page.
        initialized = true;
        // Acts as if the user tapped the named preference, opening its dialog or page right away.
        // A key missing from this page is ignored. A key that only has an intent opens nothing,
        // because intents are started by the preference's own click path and not by
        // onPreferenceTreeClick.
        if (targetKey != null) {
            hasTargetKey = true;
            Preference targetPreference = findPreference(targetKey);
            if (targetPreference != null) {
                onPreferenceTreeClick(getPreferenceScreen(), targetPreference);
            }
        }
    }

    /**
     * Unregisters the cache observer and, when push flags were marked changed, saves the whole map
     * at once.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (observable != null && observer != null) {
            observable.removeObserver(observer);
            observable = null;
            observer = null;
        }
        if (hasPendingChanges) {
            flipboardManager.getAccountManager().savePushNotificationPrefs(changedPreferences);
        }
    }

    /**
     * Handles only the two switches set up in setupAdvancedPrefs. Returning true lets the
     * framework store the new value, and false for any other key rejects it.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        switch (preference.getKey()) {
            case "fullscreen":
                // Applied to the host window at once, so the setting shows without a restart.
                if ((boolean) newValue) {
                    settingsActivity.getWindow().setFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    settingsActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                return true;
            case "pref_key_autoplay_video_in_feeds":
                // The usage event type is the localised always or never string, so the logged
                // value depends on the device language.
                String autoplayStatus = (boolean) newValue ? getResources().getString(R.string.autoplay_video_always) : getResources().getString(R.string.autoplay_video_never);
                UsageEvent.create(UsageEvent.EventAction.toggle_on, UsageEvent.EventCategory.general)
                        .set(UsageEvent.CommonEventData.type, autoplayStatus)
                        .submit();
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns true for the cases that end in return and false for those that end in break, or for
     * keys not listed. On false the framework goes on to start the preference's intent if it has
     * one, which is how read later, blocked users and about open their activities.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        switch (preference.getKey()) {
            case "pref_help":
                AppHolder.openHelp(settingsActivity);
                return true;
            case "pref_authorize_web_login":
                IntentFactory.openWebLogin((Context) settingsActivity, (Uri) null, "settings");
                return true;
            case "pref_edit_profile":
                startActivity(new Intent(activity, UpdateAccountActivity.class));
                return true;
            case "pref_accounts":
                Intent intent = GenericFragmentActivity.createIntent(activity, getString(R.string.your_accounts), 2, "settings");
                startActivity(intent);
                return true;
            case "pref_sign_in":
                // The second argument is true for sign in and false for sign up; both use request
                // 6 and report through activityResultCallback.
                AccountLoginActivity.startForResult(settingsActivity, true, false, "settings",
                        6, false, activityResultCallback);
                return true;
            case "pref_sign_up":
                AccountLoginActivity.startForResult(settingsActivity, false, false, "settings",
                        6, false, activityResultCallback);
                return true;
            case "pref_sign_out":
                FLAlertDialog.Builder dialog = new FLAlertDialog.Builder(activity);
                dialog.setTitle(StringFormatter.format(
                        getString(R.string.confirm_sign_out_title_format),
                        "Example"));
                dialog.setPositiveButton(R.string.sign_out, new LogoutClickListener(this));
                dialog.setNegativeButton(R.string.cancel_button, null);
                dialog.setMessage(R.string.confirm_sign_out_msg_flipboard);
                dialog.show();
                return true;
            // Uses the guide already loaded when there is one; otherwise it fetches on the io
            // scheduler and delivers on the main thread, because the result drives a dialog.
            case "pref_international_content_guides":
                if (contentGuide != null) {
                    showContentGuideDialog(contentGuide.editions);
                } else {
                    fetchContentGuides()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ContentGuideResultObserver(this));
                }
                return true;
            case "pref_notification_settings":
                // Opens section 1 as a separate settings page; the other numbered pages below open
                // the same way with their own section numbers.
                IntentFactory.openSettingsPage(activity, 1);
                return true;
            case "pref_muted_sources":
                // Request code 4 makes onActivityResult refresh the muted-sources summary when
                // MuteActivity returns.
                startActivityForResult(new Intent(activity, MuteActivity.class), 4);
                return true;
            case "pref_advanced":
                IntentFactory.openSettingsPage(activity, 2);
                return true;
            case "pref_content_cache":
                IntentFactory.openSettingsPage(activity, 3);
                return true;
            case "pref_content_cache_clear":
                FLAlertDialog.Builder clearCacheDialog = new FLAlertDialog.Builder(activity);
                clearCacheDialog.setTitle(R.string.settings_content_cache);
                clearCacheDialog.setMessage(R.string.settings_content_cache_confirm);
                clearCacheDialog.setNegativeButton(R.string.cancel_button, null);
                clearCacheDialog.setPositiveButton(R.string.ok_button, new ClearCacheClickListener(this));
                clearCacheDialog.show();
                return true;
            case "pref_widget_updates":
                showWidgetUpdatesDialog();
                break;
            case "pref_reduce_data":
                showMobileDataDialog();
                break;
            case "pref_fetch_for_offline":
                // Starts an offline fetch for the current user right away, without a confirmation
                // step.
                new OfflineFetcher(settingsActivity, flipboardManager.getAccountManager().user).start();
                break;
            case "pref_tools":
                IntentFactory.openSettingsPage(activity, 4);
                break;
            case "pref_key_labs":
                IntentFactory.openSettingsPage(activity, 5);
                break;
            case "pref_key_experiments":
                IntentFactory.openSettingsPage(activity, 7);
                break;
            case "pref_key_ads":
                IntentFactory.openSettingsPage(activity, 8);
                break;
            case "pref_key_requests_log":
                Intent newIntent = GenericFragmentActivity.createIntent(activity, "Request Log", 3, "settings");
                startActivity(newIntent);
                break;
            case "pref_key_configure_logs":
                IntentFactory.openSettingsPage(activity, 6);
                break;
            case "pref_key_changelog":
                // The changelog is a bundled asset loaded into a WebView that serves as the dialog
                // body.
                WebView web = new WebView(settingsActivity);
                web.loadUrl("file:///android_asset/changelog.html");
                FLAlertDialog.Builder okDialog = new FLAlertDialog.Builder(settingsActivity);
                okDialog.setTitle("Changelog");
                okDialog.setCustomView(web);
                okDialog.setPositiveButton("Done", null);
                okDialog.show();
                break;
            case "server_baseurl":
                showServerHostDialog();
                break;
            case "app_version_value":
                showAppVersionDialog();
                break;
            case "flipmag_proxy_server":
                showProxyServerDialog();
                break;
            case "adserver_baseurl":
                showAdServerDialog();
                break;
            case "ad_override":
                showAdOverrideDialog();
                break;
            case "order_override":
                showOrderOverrideDialog();
                break;
            case "dfp_ad_unit_id_override":
                showDfpUnitDialog();
                break;
            case "locale_override":
                showLocaleDialog();
                break;
            case "pref_key_crash":
                // Deliberately throws, so that tapping this entry crashes the app.
                throw new RuntimeException("Test crash");
            case "pref_key_update_prompt":
                AlertManager.INSTANCE.showUpdateAlert(settingsActivity);
                break;
            case "pref_key_rate_me":
                // Marks the rating prompt as pending and confirms with a toast; the prompt is not
                // shown from here.
                HappyUserTracker.setPending(true);
                settingsActivity.getToaster().show(0, getResources().getString(R.string.show_rate_me_message));
                break;
            case "pref_key_force_section_template":
                showForcedTemplateDialog();
                break;
            case "pref_key_json_explorer":
                // The explorer opens on the first followed section and offers all the others.
                List<Section> sections = flipboardManager.getUser().getSections();
                // With no sections nothing opens, since the explorer needs a section id to start
                // on.
                if (!sections.isEmpty()) {
                    startActivity(new Intent(activity, JsonExplorerActivity.class).putExtra("sectionId", sections.get(0).getRemoteId()));
                }
                break;
            case "pref_key_wipe_40_onboarding_state":
                OnboardingStateKt.clearOnboardingState();
                break;
            case "pref_key_enable_rainbow_underline_in_home":
                // These three toggles only take effect after a restart, so each one just offers to
                // restart.
                showRestartDialog();
                break;
            case "pref_key_enable_dfp_debug_menu_in_toolbar":
                showRestartDialog();
                break;
            case "pref_key_enable_amazon_tam_test_mode":
                showRestartDialog();
                break;
        }
        return false;
    }

    /**
     * The key must exist on the current page; a null preference would fail inside
     * updatePreferenceSummary when it reads the key.
     */
    void updateSummaryByKey(String key) {
        updatePreferenceSummary(findPreference(key));
    }

    @Override
    public void onResume() {
        super.onResume();
        Preference pref = findPreference("pref_about");
        // Only the general page has the about entry, so other pages skip the refresh; the about
        // summary is refreshed on every resume.
        if (pref != null) {
            updatePreferenceSummary(pref);
        }
    }

    /**
     * Sets the summary text for the keys listed here; any other key leaves the preference
     * unchanged.
     */
    private void updatePreferenceSummary(Preference pref) {
        String summary;
        switch (pref.getKey()) {
            case "pref_read_later": {
                AccountManager user = flipboardManager.getAccountManager();
                StringBuilder sb = new StringBuilder();
                // Joins the names of read-later services that have an account, for example two
                // linked services give "A, B"; with none linked the "none" string is used.
                for (ConfigService service : ServiceRegistry.getReadLaterServices()) {
                    Account account = user.getAccountForService(service.id);
                    if (account != null) {
                        if (sb.length() > 0) {
                            sb.append(", ");
                        }
                        sb.append(service.getName());
                    }
                }
                if (sb.length() == 0) {
                    sb.append(getResources().getString(R.string.settings_read_later_none));
                }
                pref.setSummary(sb.toString());
                break;
            }

            case "pref_international_content_guides":
                if (flipboardManager.getConfigEdition() != null) {
                    pref.setSummary(flipboardManager.getConfigEdition().displayName);
                } else {
                    pref.setSummary(getResources().getString(R.string.settings_content_guide_none));
                }
                break;

            case "pref_muted_sources":
                UserState.State userState = flipboardManager.getAccountManager().getUserState().state;
                UserState.Data data = userState.data;
                // Counts muted authors plus muted domains, so 2 authors and 1 domain gives 3 and
                // the plural format; exactly 1 uses the singular format.
                int mutedCount = 0;
                if (data != null) {
                    if (data.mutedAuthors != null) {
                        mutedCount = data.mutedAuthors.size();
                    }
                    mutedCount += userState.data.mutedSourceDomains.size();
                }
                if (mutedCount > 0) {
                    Resources res = getResources();
                    int formatId = (mutedCount == 1) ? R.string.settings_muted_authors_singular_format : R.string.settings_muted_authors_plural_format;
                    pref.setSummary(StringFormatter.format(res.getString(formatId), mutedCount));
                } else {
                    pref.setSummary(getResources().getString(R.string.settings_muted_authors_none));
                }
                break;

            case "pref_about":
                // Reads as title, version name, then version code, for example "App 4.2.1, 4210".
                pref.setSummary(StringFormatter.format(
                        "%s %s, %d",
                        getString(R.string.flipboard_app_title),
                        FlipboardManager.getInstance().getAppVersionName(),
                        FlipboardManager.getInstance().getVersionCode()));
                break;

            case "pref_widget_updates":
                long interval = FlipboardWidgetManager.getInstance().getUpdateInterval();
                // Over 36,000,000 ms (ten hours) reads as daily, so 86,400,000 is daily, 3,600,000
                // is hourly, and zero or negative is never.
                if (interval > 36000000L) {
                    pref.setSummary(getResources().getString(R.string.widget_config_daily));
                } else {
                    pref.setSummary(interval > 0 ? getResources().getString(R.string.widget_config_hourly) : getResources().getString(R.string.widget_config_never));
                }
                break;

            case "pref_reduce_data":
                String status = FlipboardManager.getInstance().getNetworkManager2().getMobileDataSetting();
                String summaryText = null;
                switch (status) {
                    case "enabled":
                        summaryText = getString(R.string.settings_mobile_data_enabled);
                        break;
                    case "ondemand_video_only":
                        summaryText = getString(R.string.settings_mobile_data_not_load_video_but_load_image);
                        break;
                    case "ondemand":
                        summaryText = getString(R.string.settings_mobile_data_not_load_video_and_image);
                        break;
                    case "disabled":
                        summaryText = getString(R.string.settings_mobile_data_disabled);
                        break;
                }
                pref.setSummary(summaryText);
                break;

            case "pref_content_cache":
                String cacheLocation = prefs.getString("cache_location", "external");
                String cacheSize = prefs.getString("cache_size", "128MB");
                // With nothing stored this reads as the external-storage label followed by ",
                // 128MB".
                summary = ("external".equals(cacheLocation) ? getResources().getString(R.string.settings_content_cache_external) : getResources().getString(R.string.settings_content_cache_internal)) + ", " + cacheSize;
                pref.setSummary(summary);
                break;

            case "locale_override":
                // Shows the raw stored code, such as "en_US"; with nothing stored it shows the
                // "System Provided" entry.
                String pref_value = prefs.getString("locale_override", "System Provided");
                pref.setSummary(pref_value);
                break;

            case "pref_key_force_section_template":
                summary = forcedSectionTemplate == null ? "Not forced" : forcedSectionTemplate.getName();
                pref.setSummary(summary);
                break;

            case "ad_override":
                String adOverride = prefs.getString("ad_override", null);
                // Absent means no override, so the summary says so instead of staying blank;
                // order_override below works the same way.
                if (adOverride == null) {
                    summary = "Not overridden";
                } else {
                    summary = adOverride;
                }
                pref.setSummary(summary);
                break;

            case "order_override":
                String orderOverride = prefs.getString("order_override", null);
                if (orderOverride == null) {
                    summary = "Not overridden";
                } else {
                    summary = orderOverride;
                }
                pref.setSummary(summary);
                break;
        }
    }

    /**
     * Attaches the shared handler and calls it once with the stored string, or an empty string
     * when the key is unset, so the display matches the saved value before any change.
     */
    private void bindPreferenceListener(Preference preference) {
        preference.setOnPreferenceChangeListener(preferenceChangeListener);
        preferenceChangeListener.onPreferenceChange(preference, prefs.getString(preference.getKey(), ""));
    }

    /**
     * Shows the editions as a single choice. The list must not be empty, since the selected
     * edition is fetched by index afterwards.
     */
    void showContentGuideDialog(List<ConfigEdition> editions) {
        int currentEdition = 0;
        CharSequence[] items = new CharSequence[editions.size()];
        int i = 0;
        for (ConfigEdition edition : editions) {
            String name = edition.displayName;
            // A missing display name shows as an empty row, so list positions still match edition
            // indexes.
            if (name == null) {
                name = "";
            }
            items[i] = name;
            // When several editions are flagged current, the last one wins; with none flagged,
            // index 0 is checked.
            if (edition.currentEdition) {
                currentEdition = i;
            }
            i++;
        }
        // The edition that is checked when the dialog opens, passed so the listener can compare it
        // against the new pick.
        ConfigEdition edition = editions.get(currentEdition);

        FLAlertDialog.Builder dialog = new FLAlertDialog.Builder(activity);
        dialog.setTitle(R.string.settings_content_guide_title);
        dialog.setSingleChoiceItems(items, currentEdition, new EditionSelectListener(this, editions, edition));
        dialog.show();
    }

    /**
     * Asks for a new ad unit id, pre-filled with the network prefix and the cursor at its end.
     */
    void showAddDfpUnitDialog() {
        View view = View.inflate(getActivity(), R.layout.basic_edittext_dialog, null);
        final FLEditText txtInput = view.findViewById(R.id.edit_text);
        txtInput.setHint(R.string.enter_dfp_unit_id);
        txtInput.setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_URI);
        txtInput.setText("/YOUR_NETWORK_CODE/");
        txtInput.setSelection(txtInput.getText().length());

        FLAlertDialog.Builder dialog = new FLAlertDialog.Builder(activity);
        dialog.setTitle(R.string.enter_dfp_unit_id);
        dialog.setCustomView(view);
        dialog.setPositiveButton(R.string.add_button, new AddDfpUnitClickListener(this, txtInput));
        dialog.setNegativeButton(R.string.cancel_button, null);
        // The dismiss listener runs on both add and cancel.
        dialog.setOnDismissListener(new DfpDismissListener(this));
        dialog.show();
    }

    /**
     * Builds the locale choice list and checks the stored override in it.
     */
    void showLocaleDialog() {
        String current_locale = prefs.getString("locale_override", null);
        String[] items = localeOptions;
        int current_index = 0;
        // The search starts at 1, so a stored "System Provided" or no value at all leaves index 0
        // checked.
        for (int i = 1; i < localeOptions.length; i++) {
            if (localeOptions[i].equals(current_locale)) {
                current_index = i;
            }
        }
        // A stored code outside the fixed list is put first and checked at index 0, which shifts
        // every fixed option down one; a stored "sv_SE" gives 19 items with "sv_SE" first. The
        // listener gets this exact array so that it reads positions the same way.
        if (current_index == 0 && current_locale != null && !current_locale.equals(localeOptions[0])) {
            items = new String[localeOptions.length + 1];
            items[0] = current_locale;
            System.arraycopy(localeOptions, 0, items, 1, localeOptions.length);
        }

        FLAlertDialog.Builder dialog = new FLAlertDialog.Builder(activity);
        dialog.setTitle(R.string.pref_locale_override);
        dialog.setSingleChoiceItems(items, current_index, new LocaleSelectListener(this, items, current_locale));
        dialog.show();
    }

    /**
     * The activity parameter hides the field of the same name. Request code 5 makes
     * onActivityResult restart the host when the service settings return RESULT_OK.
     */
    void openServiceSettings(Activity activity, String accountId, String currentValue, Account account) {
        Intent intent = new Intent(activity, ServiceSettingsActivity.class);
        intent.putExtra("account_name", accountId);
        intent.putExtra("account_image", account.getImageUrl());
        intent.putExtra("account_username", account.getUsername());
        intent.putExtra("account_id", currentValue);
        startActivityForResult(intent, 5);
    }

    /**
     * Later only closes the dialog; OK goes through LaunchHomeClickListener.
     */
    void showRestartDialog() {
        FLAlertDialog.Builder restartDialog = new FLAlertDialog.Builder(activity);
        restartDialog.setMessage(R.string.restart_dialog_text);
        restartDialog.setNegativeButton(R.string.restart_dialog_button_later, null);
        restartDialog.setPositiveButton(R.string.restart_dialog_button_ok, new LaunchHomeClickListener(this));
        restartDialog.show();
    }

    /**
     * Lists every known API host, both saved and default, plus a custom entry, sorted, with the
     * current host checked.
     */
    void showServerHostDialog() {
        // The returned set is copied before defaults are added, so the set stored in
        // SharedPreferences is never modified.
        HashSet<String> allServerUrls = new HashSet<>(prefs.getStringSet("server_base_urls", new HashSet<String>()));
        allServerUrls.addAll(defaultServerUrls);

        String currentServerUrl = prefs.getString("server_baseurl", "https://prod.app.example");
        // One extra slot at the end for the "custom" entry
        String[] items = allServerUrls.toArray(new String[allServerUrls.size() + 1]);
        // toArray fills the first n slots of the larger array, so the spare last slot always takes
        // the custom label; with 5 defaults and 1 saved URL the list has 7 items.
        items[items.length - 1] = getString(R.string.custom);
        // Sorting puts the custom label among the URLs by string order, so the listeners get the
        // sorted array instead of a fixed index.
        Arrays.sort(items);
        // -1 when the current host is not in the list, which leaves nothing checked.
        int currentIndex = Arrays.asList(items).indexOf(currentServerUrl);

        FLAlertDialog.Builder serverDialog = new FLAlertDialog.Builder(activity);
        serverDialog.setTitle(R.string.pref_server_host);
        serverDialog.setSingleChoiceItems(items, currentIndex, new ConfirmDialogListener(this));
        serverDialog.setPositiveButton(R.string.done_button, new ServerChoiceListener(this, items, currentServerUrl, allServerUrls));
        serverDialog.setNegativeButton(R.string.cancel_button, null);
        serverDialog.setNeutralButton(R.string.reset_button, new ResetServerUrlListener(this));
        serverDialog.setButtonColor(AlertDialog.BUTTON_NEUTRAL, R.color.brand_red);
        serverDialog.show();
    }

    /**
     * Lists known ad unit ids plus "(No Override)" and custom entries, with the stored override
     * checked.
     */
    void showDfpUnitDialog() {
        HashSet<String> dfpAdUnitSet = new HashSet<>(prefs.getStringSet("dfp_ad_unit_id_set", new HashSet<String>()));
        dfpAdUnitSet.addAll(defaultDfpAdUnitIds);

        // Two extra slots at the end for the "no override" and "custom" entries
        String[] items = dfpAdUnitSet.toArray(new String[dfpAdUnitSet.size() + 2]);
        int noOverrideIndex = items.length - 2;
        items[noOverrideIndex] = "(No Override)";
        int addCustomUnitIndex = items.length - 1;
        items[addCustomUnitIndex] = getString(R.string.custom);
        String currentUnit = prefs.getString("dfp_ad_unit_id_override", null);
        // Every slot is filled, so a null or unknown stored id gives -1 and nothing is checked.
        int currentIndex = Arrays.asList(items).indexOf(currentUnit);

        FLAlertDialog.Builder serverDialog = new FLAlertDialog.Builder(activity);
        serverDialog.setTitle(R.string.pref_ad_unit_id_override);
        serverDialog.setSingleChoiceItems(items, currentIndex, new AdUnitSelectListener(this, addCustomUnitIndex));
        serverDialog.setPositiveButton(R.string.done_button, new AdUnitChoiceListener(this, items, currentUnit, noOverrideIndex));
        serverDialog.setNegativeButton(R.string.cancel_button, null);
        serverDialog.setNeutralButton(R.string.reset_button, new AdUnitResetListener(this));
        serverDialog.setButtonColor(AlertDialog.BUTTON_NEUTRAL, R.color.brand_red);
        serverDialog.show();
    }

    /**
     * Pre-fills the https form of the host pattern and puts the cursor at position 8, just after
     * the eight-character scheme prefix, where the host name goes.
     */
    void showAddServerDialogWithDefaults() {
        View view = View.inflate(getActivity(), R.layout.basic_edittext_dialog, null);
        final FLEditText txtInput = view.findViewById(R.id.edit_text);
        txtInput.setHint(R.string.enter_url);
        txtInput.setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_URI);
        txtInput.setText("https://.app.example");
        txtInput.setSelection(8);

        FLAlertDialog.Builder dialog = new FLAlertDialog.Builder(activity);
        dialog.setTitle(R.string.settings_server_baseurl_title);
        dialog.setCustomView(view);
        dialog.setPositiveButton(R.string.add_button, new AddServerUrlListener(this, txtInput));
        dialog.setNegativeButton(R.string.cancel_button, null);
        dialog.setOnDismissListener(new DismissListener(this));
        dialog.show();
    }

    /**
     * The http variant: the cursor goes to position 7, after the seven-character scheme prefix.
     */
    void showAddServerDialog() {
        View view = View.inflate(getActivity(), R.layout.basic_edittext_dialog, null);
        final FLEditText txtInput = view.findViewById(R.id.edit_text);
        txtInput.setHint(R.string.enter_url);
        txtInput.setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_URI);
        txtInput.setText("http://.app.example");
        txtInput.setSelection(7);

        FLAlertDialog.Builder dialog = new FLAlertDialog.Builder(activity);
        dialog.setTitle(R.string.settings_server_baseurl_title);
        dialog.setCustomView(view);
        dialog.setPositiveButton(R.string.add_button, new AddServerDialogListener(this, txtInput));
        dialog.setNegativeButton(R.string.cancel_button, null);
        dialog.setOnDismissListener(new ServerDialogDismissListener(this));
        dialog.show();
    }

    /**
     * Stores the value, runs the shared handler so the tools entry shows it at once, then offers a
     * restart for it to take effect.
     */
    void saveAppVersion(String value) {
        prefs.edit().putString("app_version_value", value).apply();
        preferenceChangeListener.onPreferenceChange(findPreference("app_version_value"), value);
        showRestartDialog();
    }

    /**
     * Same construction as the server host dialog: saved ad hosts and defaults are merged in a
     * copy, a custom entry is added and the list is sorted. With only the two defaults the list
     * has 3 items.
     */
    void showAdServerDialog() {
        HashSet<String> availableUrls = new HashSet<>(prefs.getStringSet("ad_server_base_urls", new HashSet<String>()));
        availableUrls.addAll(defaultAdServerUrls);

        String currentUrl = prefs.getString("adserver_baseurl", defaultAdServerUrl());
        String[] items = new String[availableUrls.size() + 1];
        availableUrls.toArray(items);
        items[items.length - 1] = getString(R.string.custom);
        Arrays.sort(items);
        int currentIndex = Arrays.asList(items).indexOf(currentUrl);

        FLAlertDialog.Builder serverDialog = new FLAlertDialog.Builder(activity);
        serverDialog.setTitle(R.string.pref_ad_server);
        serverDialog.setSingleChoiceItems(items, currentIndex, new AdServerSelectListener(this));
        serverDialog.setPositiveButton(R.string.done_button, new AdServerDoneListener(this, items, currentUrl, availableUrls));
        serverDialog.setNegativeButton(R.string.cancel_button, null);
        serverDialog.setNeutralButton(R.string.reset_button, new AdServerResetListener(this));
        serverDialog.setButtonColor(AlertDialog.BUTTON_NEUTRAL, R.color.brand_red);
        serverDialog.show();
    }

    /**
     * The one default shared by setupAdsPrefs and the ad server dialog, so both fall back to the
     * same host.
     */
    public static String defaultAdServerUrl() {
        return "https://ad.app.example";
    }
}
