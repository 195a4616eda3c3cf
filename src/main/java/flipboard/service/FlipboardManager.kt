package flipboard.service

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.provider.Settings
import android.util.DisplayMetrics
import app.json.GsonHelper
import app.ui.Callback
import app.ui.MessageObserver
import com.google.firebase.analytics.FirebaseAnalytics
import core.toolbox.ChangeObserver
import flipboard.activities.FlipboardActivity
import flipboard.activities.LaunchActivity
import flipboard.app.R
import flipboard.io.FavoriteSections
import flipboard.io.NetworkManager
import flipboard.model.CommentaryResult
import flipboard.model.ConfigContentGuide
import flipboard.model.ConfigEdition
import flipboard.model.ConfigService
import flipboard.model.ConfigSetting
import flipboard.model.FeedItem
import flipboard.receivers.FirstLaunchReminderReceiver
import flipboard.model.FirstRunSection
import flipboard.model.SectionPageTemplate
import flipboard.model.UserInfo
import flipboard.util.FlipLogger
import flipboard.util.SwipeGestureTracker
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import okhttp3.Interceptor
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The app's central singleton: the app context and preferences, the signed-in user, the network
 * stack and API clients, config and services, the typefaces, and the main, background and
 * database threads. It is built once by CoreInitializer, which then calls onAppStart.
 */
class FlipboardManager(
        val appContext: Context,
        private val mainHandler: Handler,
        private val mainThread: Thread,
        private val debugInterceptor: Interceptor) {

    init {
        // Set first, so the objects built below can already reach the manager.
        sInstance = this
    }

    enum class SectionsAndAccountMessage {
        FLIPBOARD_ACCOUNT_CREATED, FLIPBOARD_ACCOUNT_LOGGED_IN, FLIPBOARD_ACCOUNT_UPDATED, RESET_SECTIONS
    }

    enum class UpdateAccountMessage {
        SUCCEEDED, FAILED, FAILED_WITH_MESSAGE
    }

    enum class LoginMessage {
        SUCCEEDED, FAILED, FAILED_WITH_MESSAGE
    }

    enum class RootScreenStyle {
        HOME_CAROUSEL, TOC
    }

    enum class AppMode(val value: String) {
        NORMAL("normal"), BRIEFING("briefing")
    }

    /**
     * What a crash report and the usage events say about where the user was.
     */
    class CrashInfo {
        @JvmField var lastSectionId: String? = null
        @JvmField var lastItemId: String? = null
        @JvmField var lastItemSourceUrl: String? = null
        @JvmField var lastEnteredScreen: String? = null
        @JvmField val breadcrumbs: MutableList<String> = Breadcrumbs()

        /** Remembers an API request for the crash report. */
        fun trackNetworkUrl(url: String) {
            UrlTracker.trackNetworkUrl(url)
        }
    }

    /**
     * Keeps the last [MAX_BREADCRUMBS] entries.
     */
    private class Breadcrumbs : ArrayList<String>() {
        @Synchronized
        override fun add(element: String): Boolean {
            if (size >= MAX_BREADCRUMBS) {
                removeAt(0)
            }
            return super.add(element)
        }
    }

    // ---- context, resources, preferences -------------------------------------------------

    val resources: Resources
        get() = appContext.resources

    /** The app's main preferences ("flipboard_settings"). */
    val sharedPreferences: SharedPreferences
        get() = prefsStore
    private val prefsStore: SharedPreferences = appContext.getSharedPreferences(SharedPrefsProvider.GLOBAL_SHARED_PREFS, Context.MODE_PRIVATE)

    fun getGlobalUserSharedPrefs2(): SharedPreferences = globalUserSharedPrefs

    // ---- threads ---------------------------------------------------------------------------

    private val backgroundExecutor: ExecutorService = Executors.newCachedThreadPool()
    private val databaseHandler: Handler = HandlerThread("database").let {
        it.start()
        Handler(it.looper)
    }

    fun post(r: Runnable) {
        mainHandler.post(r)
    }

    fun post(f: () -> Unit) {
        mainHandler.post(f)
    }

    fun postDelayed(r: Runnable, delayMs: Long) {
        mainHandler.postDelayed(r, delayMs)
    }

    fun removeCallbacks(r: Runnable) {
        mainHandler.removeCallbacks(r)
    }

    /** Runs at once when already on the main thread, otherwise posts to it. */
    fun postToMainThread(r: Runnable) {
        if (Thread.currentThread() === mainThread) r.run() else mainHandler.post(r)
    }

    fun postToMainThread(f: () -> Unit) {
        postToMainThread(Runnable(f))
    }

    fun postToMainThreadDelayed(delayMs: Long, r: Runnable) {
        mainHandler.postDelayed(r, delayMs)
    }

    fun postToMainThreadDelayed(delayMs: Long, f: () -> Unit) {
        mainHandler.postDelayed(f, delayMs)
    }

    fun runAsync(r: Runnable) {
        backgroundExecutor.execute(r)
    }

    fun postToDatabaseThread(r: Runnable) {
        databaseHandler.post(r)
    }

    // ---- logging, crash info, analytics ----------------------------------------------------

    val logger: FlipLogger = FlipLogger.getLogger("service")

    fun getLogger(name: String): FlipLogger = FlipLogger.getLogger(name)

    val crashInfo = CrashInfo()

    /** The name of the screen in the foreground, set by each activity as it is entered. */
    val currentScreen: String? get() = crashInfo.lastEnteredScreen

    val firebaseAnalytics2: FirebaseAnalytics by lazy { FirebaseAnalytics.getInstance(appContext) }

    // ---- device and app identity -----------------------------------------------------------

    /**
     * The id of this install, sent with every request: this device's entry of the server's
     * apiClients.json (ApiClientsObserver, loaded at start), null until that file is loaded.
     */
    var udid: String? = null

    /** A per-install tracking id, reset when all user data is cleared. */
    val tuuid: String
        get() = prefsStore.getString("tuuid", null) ?: newId("tuuid")

    /** The id experiments bucket this install by: its udid. */
    val currentTouch: String
        get() = udid ?: ""

    /** The install's tracking id, as the companion app reads it. */
    val tokenRequestState: String
        get() = tuuid

    private fun newId(key: String): String {
        val id = UUID.randomUUID().toString()
        prefsStore.edit().putString(key, id).apply()
        return id
    }

    @SuppressLint("HardwareIds")
    fun getDeviceId(): String? =
            Settings.Secure.getString(appContext.contentResolver, Settings.Secure.ANDROID_ID) ?: udid

    private val sessionIdValue = UUID.randomUUID().toString()

    fun sessionId(): String = sessionIdValue

    val sessionId: String get() = sessionIdValue

    fun getManufacturer(): String = Build.MANUFACTURER
    fun getModel(): String = Build.MODEL
    fun getOsVersion(): String = Build.VERSION.RELEASE
    fun getOsBuild(): String = Build.DISPLAY

    /** The device as the servers know it: "androidtablet" or "androidphone", its model and the app's version. */
    fun getDeviceInfo(): DeviceInfo = DeviceInfo("android" + if (isTablet) "tablet" else "phone", getModel(), getAppVersionName())

    class DeviceInfo(private val device: String, private val model: String, private val versionName: String) {
        fun getDevice() = device
        fun getModel() = model
        fun getVersionName() = versionName
    }

    fun getApplication(): android.app.Application = appContext.applicationContext as android.app.Application

    private val packageInfo by lazy { appContext.packageManager.getPackageInfo(appContext.packageName, 0) }

    /** The app's version name, or the tools page's override of it ("<version>-override…", app_version_value). */
    fun getAppVersionName(): String =
            prefsStore.getString("app_version_value", null)?.takeIf { "-override" in it } ?: packageInfo.versionName ?: "0"

    @Suppress("DEPRECATION")
    fun getVersionCode(): Int = packageInfo.versionCode

    /** The version name without a build suffix, e.g. "4.2.1" of "4.2.1-beta". */
    val appVersion3: String get() = getAppVersionName().substringBefore('-')

    /** The version the app was last started at; written by onAppStart. */
    var activatedVersion: String = ""
        private set

    /**
     * "4.2.1" becomes 40201: each of the first three parts as two decimal digits. Parts that are
     * not numbers count as 0.
     */
    fun parseVersionNumber(version: String): Long {
        val parts = version.substringBefore('-').split('.')
        var result = 0L
        for (i in 0..2) {
            result = result * 100 + (parts.getOrNull(i)?.trim()?.toLongOrNull() ?: 0L)
        }
        return result
    }

    // ---- form factor -----------------------------------------------------------------------

    /** The tablet layout: as the app mode setting asks, else by the screen's size (read once a start). */
    val isTablet: Boolean by lazy { IsTabletUiCheck(this)() }

    val isChromebookDevice: Boolean
        get() = appContext.packageManager.hasSystemFeature("org.chromium.arc.device_management")

    val isNotDesktop: Boolean
        get() = !isChromebookDevice

    /** Screen diagonal in inches. */
    fun getScreenInches2(): Double {
        val dm: DisplayMetrics = appContext.resources.displayMetrics
        val w = dm.widthPixels / dm.xdpi.toDouble()
        val h = dm.heightPixels / dm.ydpi.toDouble()
        return Math.sqrt(w * w + h * h)
    }

    fun shouldUseLandscape(): Boolean =
            appContext.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    fun isRotationEnabled(): Boolean = isTablet || prefsStore.getBoolean("always_allow_rotation", false)

    fun getIdiom(): String = if (isTablet) "tablet" else "phone"

    fun getRootScreenStyle(): RootScreenStyle = if (isTablet) RootScreenStyle.TOC else RootScreenStyle.HOME_CAROUSEL

    fun getLaunchActivityClass(): Class<out Activity> = LaunchActivity::class.java

    // ---- app mode --------------------------------------------------------------------------

    /** The app runs as the briefing app when started under the briefing package. */
    val isInBriefing: Boolean = appContext.packageName.contains("briefing")

    val appMode: AppMode get() = if (isInBriefing) AppMode.BRIEFING else AppMode.NORMAL

    // ---- typefaces -------------------------------------------------------------------------

    val normal2: Typeface = Typeface.create("sans-serif", Typeface.NORMAL)
    val medium2: Typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
    val bold2: Typeface = Typeface.create("sans-serif", Typeface.BOLD)
    val boldSerif2: Typeface = Typeface.create(Typeface.SERIF, Typeface.BOLD)

    fun getLight2(): Typeface = Typeface.create("sans-serif-light", Typeface.NORMAL)

    /** "normal", "medium", "bold", "light" or "serif", as set in layouts; else the normal face. */
    fun getFontByName(name: String?): Typeface = when (name) {
        "medium" -> medium2
        "bold" -> bold2
        "light" -> getLight2()
        "serif" -> Typeface.SERIF
        "boldSerif" -> boldSerif2
        else -> normal2
    }

    /** The face of a font type ("serif" or sans) in a weight ("bold", "medium", …). */
    fun getTypefaceForWeight(weight: String?, fontType: String?): Typeface =
            if (fontType == "serif") (if (weight == "bold") boldSerif2 else Typeface.SERIF) else getFontByName(weight)

    /** The font size chosen in settings, as a scale of the default size. */
    private fun fontScale(): Float = when (prefsStore.getString("pref_font_size", "normal")) {
        "small" -> 0.85f
        "large" -> 1.15f
        "xlarge" -> 1.3f
        else -> 1f
    }

    @Suppress("DEPRECATION")
    fun applyFontScale() {
        val res = appContext.resources
        val config = Configuration(res.configuration)
        config.fontScale = fontScale()
        res.updateConfiguration(config, res.displayMetrics)
    }

    // ---- network and API clients -----------------------------------------------------------

    /** The shared OkHttp stack, built on first use; the debug interceptor runs on the network. */
    val networkManager2: NetworkManager by lazy(NetworkServiceProvider(this, debugInterceptor))

    /** The Retrofit-based client of the app's API. */
    val flapClient: FlapApiService by lazy { FlapApiService() }
    /** The background tasks running now, by name (push registration among them). */
    val taskTracker = TaskTracker()

    /** The URL-built client of the older API endpoints. */
    val flapService: FlapService by lazy { FlapService(appContext) }

    /** The social requests (likes, read later) are legacy service requests. */
    val socialManager: FlapService get() = flapService

    val activityFetcher = ActivityCommentaryCache()

    /** The user's boards and the recommended ones. */
    val topicRepository: FavoriteSections get() = FavoriteSections

    private val socialStateValue by lazy { SocialState(prefsStore) }

    fun getSocialState(): SocialState = socialStateValue

    /** Fetches the commentary (and profile metrics) of these ids; the callback runs on the main thread. */
    fun subscribeCommentary(ids: List<String>, callback: (CommentaryResult) -> Unit) {
        activityFetcher.fetchActivityForIds(ids) { result -> postToMainThread { callback(result) } }
    }

    /** Ads, pages and tracking URLs are reported through this one tracker. */
    fun getUrlTracker(): UrlTracker = UrlTracker

    /**
     * Loads a remote (static) file, kept on disk and refreshed from the server. A file is made
     * once per name.
     */
    fun getRemoteFile(name: String): CachedFile = synchronized(watchedFiles) {
        watchedFiles.getOrPut(name) { CachedFile(name) }
    }

    val watchedFiles = HashMap<String, CachedFile>()

    /** The server's strings (dynamicStrings.json) in the user's language. */
    @Volatile
    var dynamicStrings: Map<String, String>? = null

    /** Loads the file and tells the observer when it is ready, or failed. */
    fun loadRemoteFile(name: String, observer: CachedFile.Observer): CachedFile {
        val file = getRemoteFile(name)
        file.addObserver(observer)
        file.load()
        return file
    }

    /** Reads a bundled asset as JSON; null when it is missing or cannot be parsed. */
    fun <T> readJson(context: Context, assetPath: String, type: Class<T>): T? = try {
        context.assets.open(assetPath).use { GsonHelper.fromJsonStream(it, type) }
    } catch (e: Exception) {
        null
    }

    // ---- user and accounts -----------------------------------------------------------------

    /** The user store, where the users' accounts and magazines are kept. */
    private val databaseStore by lazy { DatabaseStore(appContext) }

    /** Runs the task against the table of the user store, on the calling thread. */
    fun loadRemoteFile(table: String, task: DatabaseHandler) = databaseStore.run(table, task)

    /** The current user; anonymous ("0") until a sign-in. */
    var user: Account2 = Account2(prefsStore.getString("uid", null) ?: "0")
        private set

    val sectionList: List<Section> get() = user.sections

    val accountManager: AccountManager by lazy { AccountManager(this) }

    val isLoggedIn: Boolean get() = !user.isAnonymous()
    val isLoggedOut: Boolean get() = user.isAnonymous()

    fun hasAccountForService(serviceId: String?): Boolean =
            serviceId != null && user.getAccount(serviceId) != null

    fun getAccessToken(): String? = prefsStore.getString("api_access_token", null)

    fun getRefreshToken(): String? = prefsStore.getString("api_refresh_token", null)

    /** Keeps the user's API tokens, in the preferences and on the user's own account. */
    fun saveAccessTokens(account: Account2, accessToken: String?, refreshToken: String?) {
        if (account.uid == user.uid) {
            prefsStore.edit().putString("api_access_token", accessToken).putString("api_refresh_token", refreshToken).apply()
        }
        account.getAccount("flipboard")?.meta?.let {
            it.accessToken = accessToken
            it.refreshToken = refreshToken
        }
    }

    /** Asks the server for an API token of the app's own client id, for the user, and keeps it. */
    @Suppress("UNCHECKED_CAST")
    fun fetchApiAccessToken(account: Account2, observer: @JvmSuppressWildcards FlapService.TypedResultObserver<Map<String, Any>>) =
            refreshToken(account, observer as FlapService.TypedResultObserver<Any>)

    /**
     * Gets a new API token for the user and keeps it, once the install has its id (the first
     * load of apiClients.json goes first); the observer (if any) hears the answer.
     */
    fun refreshToken(account: Account2, observer: FlapService.TypedResultObserver<Any>?) {
        if (udid == null) {
            loadRemoteFile("apiClients.json", ApiClientsObserver(this, flapClient.device, ApiClientIdObserver(this, account, observer)))
        } else {
            loginAfterApiClientId(account, observer)
        }
    }

    fun loginAfterApiClientId(account: Account2, observer: FlapService.TypedResultObserver<Any>?) {
        flapService.requestApiToken(account, appContext.packageName, AccessTokenObserver(this, account, observer))
    }

    /** Makes the given user the current one, and tells the observers. */
    /** The signed-in (or anonymous) user, as [user]. */
    fun currentUser(): Account2 = user

    val currentAccount: Account2 get() = user

    fun switchUser(newUser: UserService) {
        val previous = user
        if (newUser.uid != user.uid) {
            flipboard.io.FavoriteSections.forget()
        }
        user = newUser as Account2
        prefsStore.edit().putString("uid", newUser.uid).apply()
        sectionsMessenger.dispatch(SectionsAndAccountMessage.RESET_SECTIONS, newUser)
        // Another user: the previous one's push token is unregistered and the new one's registered.
        if (newUser.uid != previous.uid) {
            flipboard.fcm.FcmRegistrar.onUserSwitched(newUser, previous)
        }
    }

    /**
     * Stores the signed-in user of a login answer, makes it the current user on the main thread,
     * and reports the outcome to the callback (there too) once the user's state is synced.
     */
    fun login(info: UserInfo, callback: Callback<FlipboardManager, LoginMessage, Any>) {
        val userInfo = info.userInfo
        if (!info.success || userInfo == null) {
            callback.onComplete(this, LoginMessage.FAILED_WITH_MESSAGE, info.errormessage)
            return
        }
        val newUid = userInfo.userid.toString()
        val account = if (newUid != user.uid) Account2(newUid) else user
        account.updateServices(userInfo.myServices, userInfo.myReadLaterServices)
        userInfo.magazines?.let { account.setMagazines(it) }
        // Told once, by the first end of a sync.
        lateinit var syncListener: AccountSyncListener
        syncListener = AccountSyncListener(this, MessageObserver { manager, message, _ ->
            account.removeObserver(syncListener)
            postToMainThread { callback.onComplete(manager, message, info) }
        })
        account.addObserver(syncListener)
        postToMainThread(DeferredCall(this, account))
        account.update(null)
    }

    /**
     * Signs in the account of a sign-in with [service] (as [login]); [callback] gets that service's
     * section, or null and the error when the sign-in failed.
     */
    fun signIn(service: String, info: UserInfo, navFrom: String, callback: app.ui.ResultCallback<FlipboardManager, Section?, Any?>) {
        login(info, Callback { _, message, payload ->
            val account = user.getAccount(service)
            val section = if (message == LoginMessage.SUCCEEDED && account?.profileSectionRemoteId != null) {
                user.getSectionById(account.profileSectionRemoteId) ?: Section(account.profileSectionRemoteId, null, account.name, service, null, false)
            } else null
            callback.onResult(this, section, payload)
        })
    }

    fun refreshUser() {
        user.refresh()
    }

    fun syncUser() {
        user.sync(null)
    }

    /** Signs the user out of a linked service on the server, and drops that service's account. */
    fun signOut(serviceId: String) {
        flapService.logout(user, serviceId, object : FlapService.TypedResultObserver<Map<String, Any>> {
            override fun onSuccess(result: Map<String, Any>?) {
                postToMainThread { user.removeAccount(serviceId) }
            }

            override fun onError(message: String?) {
                logger.warn("sign out of %s failed: %s", serviceId, message)
            }
        })
    }

    /** Signs the user out and goes back to the launch screen. */
    fun logout2(activity: FlipboardActivity) {
        signOutUser()
        activity.startActivity(android.content.Intent(activity, getLaunchActivityClass())
                .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK or android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK))
        activity.finish()
    }

    /** Forgets the signed-in user: back to the anonymous user. */
    fun signOutUser() {
        prefsStore.edit().remove("uid").remove("api_access_token").remove("api_refresh_token").remove("pref_pending_account_details").apply()
        user.clearUserData()
        switchUser(Account2("0"))
    }

    /**
     * Starts the user over once onboarding is complete, or when the server asks for it: the first
     * run is over, and the user's data is loaded again from the server.
     */
    fun reset() {
        onFirstRunComplete()
        user.refresh()
    }

    fun clearAllUserData() {
        signOutUser()
        prefsStore.edit().remove("tuuid").apply()
        clearFirstLaunchState()
    }

    /** Updates the user's profile on the server. */
    fun updateAccount(name: String?, avatarImage: String?, bio: String?, userId: String?): Observable<UserInfo> =
            Observable.fromCallable {
                val result = java.util.concurrent.ArrayBlockingQueue<Any>(1)
                flapService.updateAccount(user, name, bio, avatarImage, userId, AccountResultObserver(result))
                val answer = result.take()
                if (answer is UserInfo) answer else throw RuntimeException(answer.toString())
            }.subscribeOn(Schedulers.io())
                    .doOnNext { user.updateServices(it.myServices, it.myReadLaterServices) }

    /** Updates the user's profile on the server; [callback] hears how it went. */
    fun updateAccount(name: String?, bio: String?, avatar: String?, username: String?, callback: MessageObserver<FlipboardManager, UpdateAccountMessage, Any?>) {
        flapService.updateAccount(user, name, bio, avatar, username, AccountUpdateObserver(this, callback))
    }

    /**
     * Submits the details of a new account; once the server took them the details are no longer
     * pending, and the observers hear of it.
     */
    fun updateProfile(fullName: String?, avatarUrl: String?, bio: String?, username: String?): Observable<UserInfo> =
            updateAccount(fullName, avatarUrl, bio, username)
                    .doOnNext {
                        setPendingSignIn(false)
                        sectionsMessenger.dispatch(SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_UPDATED, user)
                    }

    private class AccountResultObserver(private val result: java.util.concurrent.BlockingQueue<Any>) : FlapService.AccountRequestObserver() {
        override fun onSuccess(info: UserInfo) {
            result.offer(info)
        }

        override fun onFailure(ipcErrorCode: Int, serviceErrorCode: Int, message: String?) {
            result.offer(message ?: "update failed")
        }
    }

    // ---- sections, items -------------------------------------------------------------------

    private var currentSectionValue: Section? = null
    private var currentItem: FeedItem? = null

    /** The section on screen; the user's home section when none is open. */
    fun currentSection(): Section = currentSectionValue ?: user.getHomeSection()

    fun updateCurrentPosition(section: Section?, item: FeedItem?) {
        currentSectionValue = section
        currentItem = item
        crashInfo.lastSectionId = section?.sectionId
        crashInfo.lastItemId = item?.id
        crashInfo.lastItemSourceUrl = item?.sourceURL
    }

    fun clearCurrentItem(section: Section?, item: FeedItem?) {
        if (currentSectionValue === section) {
            currentItem = item
            crashInfo.lastItemId = item?.id
        }
    }

    /** Items read on screen, waiting to be marked read on the server. */
    val itemsPendingRead: MutableMap<String, FeedItem> = LinkedHashMap()
    val markingRead = AtomicBoolean(false)
    val markingAsRead: Boolean get() = markingRead.get()

    /**
     * Sends the items waiting to be marked read (or just [items]) to the server, one request at a
     * time; items queued meanwhile go in a follow-up request.
     */
    fun refreshSectionAfterRead(section: Section, items: List<FeedItem>?) {
        if (!markingRead.compareAndSet(false, true)) {
            return
        }
        val batch = ArrayList(items ?: synchronized(itemsPendingRead) { itemsPendingRead.values.toList() })
        if (batch.isEmpty()) {
            markingRead.set(false)
            return
        }
        @Suppress("UNCHECKED_CAST")
        val observer = ItemReadObserver(this, batch, section) as FlapService.TypedResultObserver<Map<String, Any>>
        flapService.markRead(user, section.remoteId, batch[0].service, batch, observer)
    }

    /**
     * The user read the item: one the section's service keeps read state for is shown read at
     * once and marked read on the server.
     */
    fun markItemRead(section: Section, item: FeedItem) {
        if (!item.canRead || item.isRead || item.id == null) {
            return
        }
        item.isRead = true
        synchronized(itemsPendingRead) { itemsPendingRead[item.id!!] = item }
        refreshSectionAfterRead(section, null)
    }

    /** Fetches the given sections and hands them to the callback when done. */
    fun loadSections(sectionIds: List<String>, callback: (List<Section>) -> Unit) {
        val sections = sectionIds.map { user.findOrCreateSection(it) }
        sections.forEach { it.fetchNew(false) }
        postToMainThread { callback(sections) }
    }

    /** Loads items by their ids from the server's feed and hands them to the consumer. */
    fun loadItemsById(ids: List<String>, consumer: io.reactivex.functions.Consumer<List<FeedItem>>) {
        flapClient.client.loadMoreForFeed(ids.joinToString(","), ids.size, null, emptyMap())
                .flatMap { body -> FeedUpdater.parseFeedItems(body).toList().toObservable() }
                .subscribeOn(Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(consumer, io.reactivex.functions.Consumer { e -> logger.warn("load items failed: %s", e) })
    }

    /** The notifications section loaded: the unread count is cleared. */
    fun onNotificationsLoaded(section: Section, items: List<FeedItem>) {
        user.setUnreadCount(0)
    }

    // ---- observers of sections and account ---------------------------------------------------

    /** Delivers sections and account messages to the registered observers, on the main thread. */
    inner class SectionsMessenger {
        private val observers = ArrayList<(FlipboardManager, SectionsAndAccountMessage, Any?) -> Unit>()
        private val keys = ArrayList<Any>()

        @Synchronized
        fun add(key: Any, observer: (FlipboardManager, SectionsAndAccountMessage, Any?) -> Unit) {
            keys.add(key)
            observers.add(observer)
        }

        @Synchronized
        fun remove(key: Any) {
            val i = keys.indexOf(key)
            if (i >= 0) {
                keys.removeAt(i)
                observers.removeAt(i)
            }
        }

        fun dispatch(message: SectionsAndAccountMessage, payload: Any?) {
            val copy = synchronized(this) { ArrayList(observers) }
            postToMainThread { copy.forEach { it(this@FlipboardManager, message, payload) } }
        }
    }

    val sectionsMessenger = SectionsMessenger()

    fun addObserver(observer: MessageObserver<FlipboardManager, SectionsAndAccountMessage, Any?>) {
        sectionsMessenger.add(observer) { m, msg, o -> observer.onMessage(m, msg, o) }
    }

    fun addObserver(observer: ChangeObserver<FlipboardManager, SectionsAndAccountMessage, Any?>) {
        sectionsMessenger.add(observer) { m, msg, o -> observer.onAccountChanged(m, msg, o) }
    }

    fun removeObserver(observer: Any) {
        sectionsMessenger.remove(observer)
    }

    // ---- readiness ---------------------------------------------------------------------------

    private val readyLock = Any()
    private var ready = false
    private val whenReady = ArrayList<Runnable>()

    /** True once onAppStart has loaded the user and config. */
    val isReady: Boolean get() = synchronized(readyLock) { ready }

    /** A widget page turn refreshes when the home feed is older than a refresh interval. */
    fun shouldRefreshOnPage(): Boolean =
            System.currentTimeMillis() - user.getHomeSection().lastUpdateTime2 > WIDGET_REFRESH_INTERVAL_MS

    /** Runs the task on the main thread once ready; at once when already ready. */
    fun runWhenReady(r: Runnable) {
        synchronized(readyLock) {
            if (!ready) {
                whenReady.add(r)
                return
            }
        }
        postToMainThread(r)
    }

    fun runWhenReady(f: () -> Unit) = runWhenReady(Runnable(f))

    private fun setReady() {
        val tasks = synchronized(readyLock) {
            ready = true
            ArrayList(whenReady).also { whenReady.clear() }
        }
        tasks.forEach { postToMainThread(it) }
    }

    // ---- config and services ---------------------------------------------------------------

    val appConfig: ConfigSetting get() = ConfigStore.config

    /** Reloads config.json from disk and returns it. */
    fun refreshConfig(): ConfigSetting = ConfigStore.config

    /** The service of this id; an unknown id gives a plain service of that id. */
    fun getConfigService(id: String?): ConfigService =
            ServiceRegistry.servicesById!![id] ?: ConfigService().apply { this.id = id ?: "" }

    /** The services the user has an account with. */
    fun getServices(): List<ConfigService> = ServiceRegistry.servicesById!!.values.filter { user.getAccountForService(it.id) != null }

    /** The content-guide edition the user picked, or null for the default. */
    var configEdition: ConfigEdition? = null
        private set

    fun setEdition(language: String?, locale: String?) {
        prefsStore.edit().putString("content_guide_language", language).putString("content_guide_locale", locale).apply()
        configEdition = editions.firstOrNull { it.language == language && it.locale == locale }
    }

    private var editions: List<ConfigEdition> = emptyList()

    fun setEditions(editions: List<ConfigEdition>) {
        this.editions = editions
        val language = prefsStore.getString("content_guide_language", null)
        val locale = prefsStore.getString("content_guide_locale", null)
        configEdition = editions.firstOrNull { it.language == language && it.locale == locale }
    }

    /** Topic suggestions apply only while the content locale matches the device language. */
    val isTopicLocaleMatch: Boolean
        get() {
            val locale = prefsStore.getString("content_guide_locale", null) ?: return true
            return locale.startsWith(Locale.getDefault().language)
        }

    /** Localizes a help URL: {lang} and {locale} placeholders get the device language and locale. */
    fun localizeUrl(url: String?): String? =
            url?.replace("{lang}", Locale.getDefault().language)?.replace("{locale}", Locale.getDefault().toString())

    /** Searches people commonly make now, from trendingSearches.json. */
    @Volatile
    var trendingSearches: List<String> = emptyList()

    /** The section page templates of the layout engine, from the bundled templates file. */
    val pageTemplates: List<SectionPageTemplate> by lazy {
        readJson(appContext, "templates.json", Array<SectionPageTemplate>::class.java)?.toList() ?: emptyList()
    }
    fun findTemplate(name: String?): SectionPageTemplate? = pageTemplates.firstOrNull { it.name == name }

    /** Debug overrides of feature flags, stored as "override_<flag>". */
    fun getOverrideValue(flag: String): String = prefsStore.getString("override_$flag", null) ?: flag

    /** Whether the reading settings are locked (managed devices): changes are not stored then. */
    fun isSettingsLocked(): Boolean = prefsStore.getBoolean("settings_locked", false)

    fun isDfpEnabled(): Boolean = prefsStore.getBoolean("enable_dfp", true)

    /** Bug reporting and the internal settings are on where the company's internal app is installed. */
    fun isBugReportingEnabled(): Boolean = bugReportingEnabled

    private val bugReportingEnabled: Boolean by lazy(InternalAppFinder(this))

    fun ensurePushSettings() {
        if (!prefsStore.contains("enable_push_notifications")) {
            prefsStore.edit().putBoolean("enable_push_notifications", true).apply()
        }
    }

    // ---- launch state ----------------------------------------------------------------------

    fun isFirstLaunch(): Boolean = prefsStore.getBoolean("first_launch", true)

    fun setFirstLaunch(firstLaunch: Boolean) {
        prefsStore.edit().putBoolean("first_launch", firstLaunch).apply()
    }

    /** The categories picked on the first-launch category page, in the order picked. */
    val selectedFirstRunSections: MutableSet<FirstRunSection> = LinkedHashSet()

    fun hasMoreFirstRunSteps(): Boolean = isFirstLaunch() && selectedFirstRunSections.isEmpty()

    fun onFirstRunComplete() {
        setFirstLaunch(false)
        selectedFirstRunSections.clear()
    }

    fun clearFirstLaunchState() {
        prefsStore.edit().remove("first_launch").remove("key_playstore_flipit_redirect").apply()
        selectedFirstRunSections.clear()
    }

    fun flushState() {
        user.save()
    }

    /** A new user needs onboarding until the first run is done. */
    fun needsOnboarding(): Boolean = isFirstLaunch() && user.isAnonymous()

    /** The sign-in screen opens first when the config asks for a login at first launch. */
    fun shouldShowLogin(): Boolean = prefsStore.getBoolean("show_login_first", false)

    /** Number of app starts, counted by onAppStart. */
    val launchCount: Int get() = prefsStore.getInt("launch_count", 0)

    /** Whether the companion app may not set up the launcher (home-screen shortcut, app icon). */
    fun isLauncherSetupDisabled(): Boolean = prefsStore.getBoolean("disable_launcher_setup", false)

    fun markLegacyInstall() {
        prefsStore.edit().putBoolean("legacy_install", true).apply()
    }

    private var navFrom: String? = null
    private var launchNavFrom: String? = null
    private var lastUrl: String? = null

    fun setNavFrom(navFrom: String?) {
        this.navFrom = navFrom
    }

    fun setLaunchNavFrom(navFrom: String?) {
        this.launchNavFrom = navFrom
    }

    fun setLastUrl(url: String?) {
        this.lastUrl = url
    }

    fun setPendingSignIn(pending: Boolean) {
        prefsStore.edit().putBoolean("pref_pending_account_details", pending).apply()
    }

    @Volatile
    var isReloggingIn = false

    // ---- activities and touches ------------------------------------------------------------

    /** The activity in the foreground, or null. */
    var currentActivity: Activity? = null
        private set

    fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    fun onActivityDestroyed(activity: Activity) {
        if (currentActivity === activity) {
            currentActivity = null
        }
    }

    private var touchTracker: SwipeGestureTracker? = null

    /** The gesture tracker of the touch going on now. */
    fun registerTracker(tracker: SwipeGestureTracker?) {
        touchTracker = tracker
    }

    fun hasCurrentTouch(): Boolean = touchTracker != null

    fun isCurrentTouchMoving(): Boolean = touchTracker?.isMoved() ?: false

    fun notifyBackgrounded(source: Any?) {
        networkManager2.pauseNetworking()
        flushState()
    }

    fun notifyForegrounded(source: Any?) {
        networkManager2.resumeNetworking()
    }

    // ---- media -------------------------------------------------------------------------------

    /** Plays audio items through the media playback service; its state changes go on [eventBus]. */
    val audioPlayer: flipboard.media.PlaybackManager by lazy {
        flipboard.media.PlaybackManager(appContext).apply { addListener { id, playing -> eventBus.post(id ?: "", playing) } }
    }

    /** Audio play state changes, by item id. */
    val eventBus = AudioStateBus()

    /** The device language changed: usage events from now on belong to a new session. */
    fun resetSession() {
        app.usage.AppUsageManager.instance.refreshSessionId()
    }

    // ---- start ---------------------------------------------------------------------------------

    /**
     * Counts the launch, records the version, loads the config and services files and marks
     * the manager ready.
     */
    fun onAppStart() {
        prefsStore.edit().putInt("launch_count", launchCount + 1).apply()
        // The experiment groups the server gave in an earlier run are sent again from this start.
        app.experiments.ExperimentManager.loadExperiments(prefsStore)
        activatedVersion = prefsStore.getString("activated_version", null) ?: getAppVersionName()
        if (activatedVersion != getAppVersionName()) {
            prefsStore.edit().putString("activated_version", getAppVersionName()).apply()
        }
        applyFontScale()
        appContext.registerReceiver(LocaleChangeReceiver(this), android.content.IntentFilter(android.content.Intent.ACTION_LOCALE_CHANGED))
        flipboard.app.screenshot.ScreenshotPool.onOutOfMemory = OutOfMemoryHandler
        app.ui.ActivityLifecycleTracker.getMessages().subscribe(LifecycleMessageConsumer(this))
        SyncService(this, object : SyncService.Host {
            override fun isActive(): Boolean = (currentActivity as? FlipboardActivity)?.isActive == true

            override fun getActivity(): FlipboardActivity = currentActivity as FlipboardActivity
        })
        // A user who has not finished the first launch is reminded of it later.
        if (needsOnboarding()) {
            FirstLaunchReminderReceiver.scheduleReminder()
        }
        // The API client is built here, on the main thread, where an invalid custom server URL
        // can be told with a toast.
        flapClient.client
        runAsync(Runnable {
            loadRemoteFile("apiClients.json", ApiClientsObserver(this, flapClient.device, null))
            appConfig
            ServiceRegistry.servicesById
            loadRemoteFile("trendingSearches.json", TrendingSearchesObserver(this))
            loadRemoteFile("dynamicStrings.json", DynamicStringsObserver(this))
            setReady()
        })
    }

    companion object {
        private const val MAX_BREADCRUMBS = 50
        private const val WIDGET_REFRESH_INTERVAL_MS = 30 * 60 * 1000L

        @JvmField
        var verboseLogging = false

        /** Set when the credential (Smart Lock) prompt is not wanted, e.g. in tests. */
        @JvmField
        var skipCredentialRequest = false

        private var sInstance: FlipboardManager? = null

        @JvmStatic
        val instance: FlipboardManager
            get() = sInstance ?: throw IllegalStateException("FlipboardManager is not built yet")

        /** Restarts the core after the process was killed in the background. */
        @JvmStatic
        fun recover(context: Context) {
            flipboard.app.CoreInitializer.initialize(context)
        }
    }
}
