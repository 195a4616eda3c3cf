/*
 * Files issue reports with a remote tracker over Retrofit. Issue and its nested Fields are filled
 * through chained setters. reportIssue then looks up the reporter by the transient email and
 * passes the user list through four mappers built from the issue, section and screenshot Uri; the
 * chain emits JiraEvent values. getClient builds the Retrofit interface once, on a copy of the
 * app's shared OkHttp client, and caches it in a static field. The remaining classes are Gson
 * models for request and response bodies.
 */
package flipboard.service;

import android.net.Uri;
import android.support.v4.util.ArrayMap;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

import app.json.GsonHelper;
import app.json.JsonModel;
import app.ui.MapUtils;
import flipboard.gui.ReportIssueView;

import java.util.List;
import java.util.Map;

public class JiraClient {
    private static Jira client;

    /**
     * findUser is queried with the email kept by setReporterEmail, so that setter has to run
     * before this. subscribeOn moves the subscription, and with it the synchronous Retrofit call,
     * onto an io thread. There is no observeOn, so the later steps and the subscriber also run
     * there unless the caller adds one. Each mapper receives the previous step's output, and
     * nothing is sent until the returned Observable is subscribed.
     */
    public static Observable<JiraEvent> reportIssue(final Issue issue, final Uri screenshotUri, final Section section) {
        return getClient()
                .findUser(issue.fields.getReporterEmail())
                .subscribeOn(Schedulers.io())
                .map(new ReportIssueUserMapper())
                .flatMap(new CreateIssueMapper(issue))
                .flatMap(new IssueResponseMapper())
                .flatMap(new UploadAttachmentsMapper(issue, section, screenshotUri));
    }

    /**
     * Builds the client on first use and returns the cached one after that. The base URL
     * preference is read only during that first build, so changing it later has no effect while
     * the static field holds the client.
     */
    public static Jira getClient() {
        if (client == null) {
            Retrofit.Builder builder = new Retrofit.Builder();
            // newBuilder starts from the shared client's configuration, so adding the interceptor
            // here leaves the shared client itself unchanged.
            OkHttpClient.Builder httpClientBuilder = FlipboardManager.getInstance().getNetworkManager2().getHttpClient().newBuilder();
            httpClientBuilder.interceptors().add(new JiraRequestInterceptor());
            builder.client(httpClientBuilder.build());
            builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
            // The trailing slash keeps relative paths such as "issue" and "user/search" resolving
            // under rest/api/2. The "issue_tracker_baseurl" setting points at another tracker.
            builder.baseUrl(FlipboardManager.getInstance().getSharedPreferences().getString("issue_tracker_baseurl", "https://issues.example/rest/api/2/"));
            // Request and response bodies are converted with the app's shared Gson instance, so
            // its settings decide how the models below are written and read.
            builder.addConverterFactory(GsonConverterFactory.create(GsonHelper.getGson()));
            Retrofit retrofit = builder.build();
            client = retrofit.create(Jira.class);
        }
        return client;
    }

    /**
     * The paths carry no leading slash, so Retrofit resolves them against the full base URL
     * instead of its host root.
     */
    public interface Jira {
        @Headers("Content-Type: application/json")
        @GET("user/search")
        Observable<List<User>> findUser(@Query("username") String query);

        /**
         * Under Gson's defaults, transient fields and null fields are left out of the JSON body.
         */
        @Headers("Content-Type: application/json;charset=UTF-8")
        @POST("issue")
        Observable<IssueResponse> createIssue(@Body Issue issue);

        @Headers("X-Atlassian-Token: nocheck")
        @Multipart
        @POST("issue/{key}/attachments")
        Observable<List<AttachmentsResponse>> attachments(
                @Path("key") String key,
                @Part("file\"; filename=\"history.json") RequestBody history,
                @Part("file\"; filename=\"selectedSection.json") RequestBody selectedSection,
                @Part("file\"; filename=\"sectionViewGroups.json") RequestBody sectionViewGroups,
                @Part("file\"; filename=\"item.json") RequestBody item,
                @Part("file\"; filename=\"userState.json") RequestBody userState,
                @Part("file\"; filename=\"appSharedPrefs.json") RequestBody appSharedPrefs,
                @Part("file\"; filename=\"userSharedPrefs.json") RequestBody userSharedPrefs,
                @Part("file\"; filename=\"favorites.json") RequestBody favorites,
                @Part("file\"; filename=\"apiRequests.json") RequestBody apiRequests,
                @Part("file\"; filename=\"screenshot.jpg") RequestBody screenshot,
                @Part("file\"; filename=\"experiments.txt") RequestBody experiments,
                @Part("file\"; filename=\"networkInfo.json") RequestBody networkInfo,
                @Part("file\"; filename=\"config.json") RequestBody config
        );
    }


    /**
     * One entry of the list returned for an attachment upload; every field, size included, is read
     * as a String.
     */
    public static class AttachmentsResponse extends JsonModel {
        public String self;
        public String content;
        public String thumbnail;
        public String filename;
        public String size;
        public String mimeType;
        public String created;
    }


    public static class IssueResponse extends JsonModel {
        public String id;
        public String key;
        public String self;
        public List<String> errorMessages;
    }

    /**
     * Request body for createIssue. groupData, itemData and descriptionEnd are transient, so with
     * Gson's defaults only fields reaches the JSON.
     */
    public static class Issue extends JsonModel {
        public transient String groupData;
        public transient String itemData;
        public transient int descriptionEnd = 0;

        public Fields fields;

        /**
         * Most setters read project.key, so setProject must come before them or they throw
         * NullPointerException. For project "FL", the metadata setters append "Name: value" lines
         * to description instead of filling a custom field. The matching getters therefore stay
         * null for that project.
         */
        public static class Fields extends JsonModel {
            public FieldId issuetype;
            public Project project;
            public String summary;

            public Reporter reporter;
            private transient String reporterEmail;

            public List<String> labels;
            public List<Map<String, String>> components;

            public String description;
            public String customfield_10530; //app version
            public String customfield_10531; //device type
            public String customfield_10532; //locale
            public String customfield_10533; //os version
            public String customfield_10534; //partner id
            public String customfield_10535; //reporter email
            public String customfield_10536;
            public FieldId customfield_10537; //reproducibility
            public String customfield_10538; //feed id
            public String customfield_10539; //AML URL
            public String customfield_10630; //device details
            public String customfield_11030;//source URL

            public static Fields create() {
                return new Fields();
            }

            /**
             * Requires a non-null issuetype and an earlier setProject. For project "FL", an id of
             * "4" is swapped for "2". For example, setIssuetype(FieldId.of(4)) stores an issuetype
             * whose id is "2". Any other id, or any other project, is stored as given.
             */
            public Fields setIssuetype(FieldId issuetype) {
                FieldId fl_bug_report_type = FieldId.of(4);
                if (project.key.equals("FL") && issuetype.id.equals(fl_bug_report_type.id)) {
                    issuetype = FieldId.of(2);
                }
                this.issuetype = issuetype;
                return this;
            }

            /**
             * area must be non-null, because getComponentName is called on it. Only area AND sets
             * labels, to a one-item list: "briefing" while the manager reports isInBriefing,
             * otherwise "core". A non-null component name becomes components, a one-item list
             * holding the map {"name": componentName}. Labels or components already set stay as
             * they are when the area does not set them.
             */
            public Fields setProject(Project project, ReportIssueView.Area area) {
                this.project = project;
                if (area == ReportIssueView.Area.AND) {
                    this.labels = MapUtils.toList(new String[]{
                            FlipboardManager.getInstance().isInBriefing() ? "briefing" : "core"
                    });
                }

                if (area.getComponentName() != null) {
                    Map<String, String> component = new ArrayMap<>();
                    component.put("name", area.getComponentName());
                    this.components = MapUtils.toList(new Map[]{component});
                }
                return this;
            }

            public Fields setSummary(String summary) {
                this.summary = summary;
                return this;
            }

            /**
             * Adds "\nkey: value" to description and skips null values. For example, description
             * "Crash" with appendDescription("Locale", "en_US") gives "Crash\nLocale: en_US". If
             * description is still null, concatenation starts the text with "null", so the order
             * of setDescription and the appends matters.
             */
            public Fields appendDescription(String key, String value) {
                if (value != null) {
                    description = description + "\n" + key + ": " + value;
                }
                return this;
            }

            /**
             * Replaces the whole description, including lines already appended, so calling it
             * after the metadata setters drops what they added for project "FL".
             */
            public Fields setDescription(String description) {
                this.description = description;
                return this;
            }

            /**
             * For projects other than "FL", the locale goes to customfield_10532; for "FL" it
             * becomes a "Locale: ..." description line. The setters below follow the same split,
             * each with its own field and label.
             */
            public Fields setLocale(String locale) {
                if (!project.key.equals("FL")) {
                    this.customfield_10532 = locale;
                } else {
                    appendDescription("Locale", locale);
                }
                return this;
            }

            public String getLocale() {
                return customfield_10532;
            }

            public Fields setDeviceType(String deviceType) {
                if (!project.key.equals("FL")) {
                    this.customfield_10531 = deviceType;
                } else {
                    appendDescription("Device Type", deviceType);
                }
                return this;
            }

            /**
             * Unlike the other metadata setters, this one drops the value for project "FL" instead
             * of appending it, so getReproducibility stays null there.
             */
            public Fields setReproducibility(FieldId reproducibility) {
                if (!project.key.equals("FL")) {
                    this.customfield_10537 = reproducibility;
                }
                return this;
            }

            public FieldId getReproducibility() {
                return customfield_10537;
            }

            public Fields setAppVersion(String appVersion) {
                if (!project.key.equals("FL")) {
                    this.customfield_10530 = appVersion;
                } else {
                    appendDescription("App Version", appVersion);
                }
                return this;
            }

            public Fields setPartnerId(String partnerId) {
                if (!project.key.equals("FL")) {
                    this.customfield_10534 = partnerId;
                } else {
                    appendDescription("Partner ID", partnerId);
                }
                return this;
            }

            public String getPartnerId() {
                return customfield_10534;
            }

            public Fields setSourceURL(String sourceURL) {
                if (!project.key.equals("FL")) {
                    this.customfield_11030 = sourceURL;
                } else {
                    appendDescription("Source URL", sourceURL);
                }
                return this;
            }

            public String getSourceURL() {
                return customfield_11030;
            }


            public Fields setFeedId(String feedId) {
                if (!project.key.equals("FL")) {
                    this.customfield_10538 = feedId;
                } else {
                    appendDescription("Feed ID", feedId);
                }
                return this;
            }

            public String getFeedId() {
                return customfield_10538;
            }

            public Fields setAmlUrl(String amlUrl) {
                if (!project.key.equals("FL")) {
                    this.customfield_10539 = amlUrl;
                } else {
                    appendDescription("AML URL", amlUrl);
                }
                return this;
            }

            public Fields setDeviceDetails(String deviceDetails) {
                if (!project.key.equals("FL")) {
                    this.customfield_10630 = deviceDetails;
                } else {
                    appendDescription("Device Details", deviceDetails);
                }
                return this;
            }

            public Fields setOsVersion(String osVersion) {
                if (!project.key.equals("FL")) {
                    this.customfield_10533 = osVersion;
                } else {
                    appendDescription("OS Version", osVersion);
                }
                return this;
            }

            public Fields setReporter(Reporter reporter) {
                this.reporter = reporter;
                return this;
            }

            /**
             * Fills device type, OS version, app version and device details from the manager
             * singleton through the setters above, so the "FL" routing applies. For example, a
             * phone whose model is X gives the device type "Android,phone,X".
             */
            public Fields setOsDefaults() {
                String deviceType = "Android,"
                        + (FlipboardManager.getInstance().isTablet() ? "tablet," : "phone,")
                        + FlipboardManager.getInstance().getModel();
                setDeviceType(deviceType);
                setOsVersion(FlipboardManager.getInstance().getOsVersion());
                setAppVersion(FlipboardManager.getInstance().getAppVersionName());
                setDeviceDetails(FlipboardManager.getInstance().getManufacturer() + "," + FlipboardManager.getInstance().getOsBuild());
                return this;
            }

            /**
             * The email is always kept in the transient reporterEmail for getReporterEmail; only
             * projects other than "FL" also send it as customfield_10535.
             */
            public Fields setReporterEmail(String reporterEmail) {
                this.reporterEmail = reporterEmail;
                if (!project.key.equals("FL")) {
                    this.customfield_10535 = reporterEmail;
                }
                return this;
            }

            public String getReporterEmail() {
                return reporterEmail;
            }

            public static class Project extends JsonModel {
                public String key;

                public static Project of(String key) {
                    Project project = new Project();
                    project.key = key;
                    return project;
                }
            }

            public static class FieldId extends JsonModel {
                public String id;

                /**
                 * Returns null for null; otherwise it stores id.toString(), so the int 4 and the
                 * string "4" give equal ids, which is what setIssuetype compares.
                 */
                public static FieldId of(Object id) {
                    if (id == null) return null;
                    FieldId fieldId = new FieldId();
                    fieldId.id = id.toString();
                    return fieldId;
                }
            }


            public static class Reporter extends JsonModel {
                public String name;

                public static Reporter of(String name) {
                    if (name == null) return null;
                    Reporter reporter = new Reporter();
                    reporter.name = name;
                    return reporter;
                }
            }
        }

        /**
         * Fields is never null on an Issue made here, but fields.project is, until setProject
         * runs.
         */
        public static Issue create() {
            Issue issue = new Issue();
            issue.fields = Fields.create();
            return issue;
        }
    }

    public static class User extends JsonModel {
        public String key;
        public String name;
        public String emailAddress;
    }

    /**
     * The four final fields are set by both constructors. screenshotUploaded, user and
     * screenshotError keep false and null unless the longer constructor or a later write sets
     * them.
     */
    public static class JiraEvent {
        public final boolean success;
        public final String issueKey;
        public final String issueUrl;
        public final String message;
        /** Whether the screenshot went up with the attachments. */
        public boolean screenshotUploaded;
        /** The tracker's name of the reporter. */
        public String user;
        /** Why the screenshot could not be uploaded, or null. */
        public String screenshotError;

        public JiraEvent(String key, String url, boolean success, String message) {
            this.success = success;
            this.issueKey = key;
            this.issueUrl = url;
            this.message = message;
        }

        public JiraEvent(String key, String url, boolean success, String message, boolean screenshotUploaded, String user, String screenshotError) {
            this(key, url, success, message);
            this.screenshotUploaded = screenshotUploaded;
            this.user = user;
            this.screenshotError = screenshotError;
        }

    }
}
