package flipboard.service;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

import app.json.GsonHelper;
import app.ui.MessageObserver;
import app.util.events.EventBus;
import app.util.events.Relay;
import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.Magazine;
import flipboard.model.TocSection;
import flipboard.model.UserService;
import flipboard.model.UserState;
import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * The signed-in user (or the anonymous one, uid "0"): the sections they follow, their
 * magazines, their service accounts and their state (muted authors and domains, settings). The
 * accounts and magazines are kept in the user store ({@link DatabaseStore}), the rest in the
 * user's own preferences file; the state is synced with the server's copy through
 * {@link FlapNetwork}. Changes are told on {@link #eventBus} and to the user's {@link #listeners}.
 */
public abstract class User {

    /** The user's state is fetched again when it is older than this. */
    private static final long SYNC_INTERVAL_MILLIS = 10 * 60 * 1000L;
    private static final String PREFS_PREFIX = "user_";
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8");

    /** Changes of the user's sections, magazines and sync, for every part of the app. */
    public static final EventBus<Account2.UserEvent, Message> eventBus = new EventBus<>();
    /** Items the user hid, flagged or muted. */
    public static final EventBus<Account2.ItemActionEvent, ItemActionMessage> itemActionBus = new EventBus<>();

    static {
        // An item the user is not interested in leaves the feeds at once, as a hidden item does.
        itemActionBus.eventsFor(ItemActionMessage.DISINTEREST).subscribe(event -> FlipboardManager.getInstance().getUser().hideItem(event.item));
    }

    public final String uid;
    /** The same as {@link #uid}, under the name the legacy request code reads. */
    public final String userId;
    final List<Section> sections = new ArrayList<>();
    /** Sections the user opened without following them, by remote id. */
    private final Map<String, Section> openedSections = new HashMap<>();
    final Map<String, Account> accounts = new LinkedHashMap<>();
    /** The user's own ("flipboard") account, once stored. */
    Account currentAccount;
    List<Magazine> magazines = new ArrayList<>();
    List<Magazine> contributorMagazines = new ArrayList<>();
    UserState userState = new UserState();
    private final List<StateChanger> pendingChanges = new ArrayList<>();
    private final Set<String> hiddenItemIds = new HashSet<>();
    private final Relay<String> hiddenItemEvents = new Relay<>();
    private Section coverStories;
    private Section notificationsSection;
    private String readLaterServiceId;
    long lastSyncTime;
    int unreadCount;
    /** Told of each message the user posts (see {@link #postMessage(Message, Object)}). */
    final List<MessageObserver<Account2, Message, Object>> listeners = new CopyOnWriteArrayList<>();

    public boolean dirty;
    public boolean privateProfile;
    public boolean saveToServiceEnabled = true;

    public User(String uid) {
        this.uid = uid;
        this.userId = uid;
        load();
    }

    // ---- nested types ----

    /** What changed for the user. */
    public enum Message {
        ACCOUNT_ADDED, ACCOUNT_REMOVED, BOARDS_CHANGED, BOARD_REMOVED, COMMUNITY_GROUP_UPDATED,
        FOLLOWING_CHANGED, GROUP_MAGAZINE_CREATED, MAGAZINES_CHANGED, MAGAZINE_REMOVED, METRICS_CHANGED,
        SECTION_ADDED, SECTION_REMOVED, SYNC_STARTED, SYNC_FAILED, SYNC_SUCCEEDED,
        UNREAD_NOTIFICATIONS_UPDATED, ITEM_HIDDEN
    }

    /** What the user did to an item. */
    public enum ItemActionMessage {
        DISINTEREST, FLAGGED_ITEM, MUTED_ITEM, OFF_TOPIC, UNMUTED_SOURCE
    }

    /** Anything posted on the user's event bus. */
    public interface UserBusMessage {
    }

    /** The user hid an item (see {@link Account2.ItemHidden}). */
    public interface ItemHidden extends UserBusMessage {
        FeedItem getItem();
    }

    /** A change of the user, with the section or magazine it concerns. */
    public static class UserEvent extends EventBus.Event<Message> implements UserBusMessage {
        public final User user;
        public final Section section;
        public final String magazineId;
        public final String username;
        public final String title;
        public final String description;
        /** The account the event is about (e.g. the one added), or null. */
        public final Account account;

        public UserEvent(Message message, User user, Section section) {
            this(message, user, section, null, null, null, null);
        }

        public UserEvent(Message message, User user, Section section, Account account) {
            this(message, user, section, null, null, null, account);
        }

        public UserEvent(Message message, User user, Section section, String magazineId, String title, String description) {
            this(message, user, section, magazineId, title, description, null);
        }

        private UserEvent(Message message, User user, Section section, String magazineId, String title, String description,
                          Account account) {
            super(message);
            this.user = user;
            this.section = section;
            this.magazineId = magazineId;
            this.username = user != null ? user.getUsername("flipboard") : null;
            this.title = title;
            this.description = description;
            this.account = account;
        }

        /** The account the event is about, else the user's own account. */
        public Account getAccount() {
            if (account != null) {
                return account;
            }
            return user != null ? user.getAccount("flipboard") : null;
        }
    }

    /** Something the user did to an item. */
    public static class ItemActionEvent extends EventBus.Event<ItemActionMessage> {
        public final FeedItem item;

        public ItemActionEvent(ItemActionMessage message, FeedItem item) {
            super(message);
            this.item = item;
        }
    }

    /**
     * A change of the user's state. {@link #run()} makes the change and returns true when the
     * state really changed, so that it is saved and synced.
     */
    public interface StateChanger {
        boolean run();
    }

    // ---- identity ----

    public String getUid() {
        return uid;
    }

    public String getUserId() {
        return uid;
    }

    public String getUserid() {
        return uid;
    }

    public String getId() {
        return uid;
    }

    public boolean isAnonymous() {
        return uid == null || "0".equals(uid);
    }

    public boolean isLoggedIn() {
        return !isAnonymous();
    }

    public boolean isSignedIn() {
        return !isAnonymous();
    }

    /** True when the user signed in to the given service. */
    public boolean isSignedIn(String service) {
        return accounts.containsKey(service);
    }

    public boolean isSetupComplete() {
        return !isAnonymous() && !sections.isEmpty();
    }

    public boolean isPendingSignIn() {
        return isAnonymous() && getAccount("flipboard") != null;
    }

    /** True when the user has the social features (likes, comments, shares): signed in. */
    public boolean isSocialEnabled() {
        return !isAnonymous();
    }

    /** True for a user signed in through the companion briefing app. */
    public boolean isBriefingUser() {
        return accounts.containsKey("briefingplus");
    }

    public boolean isReadOnly() {
        return isAnonymous();
    }

    public boolean isPrivate() {
        return privateProfile;
    }

    /** True while the user's e-mail address (of their own account) is not confirmed yet. */
    public boolean getHasPendingVerification() {
        Account account = accounts.get("flipboard");
        return account != null && account.getEmail() != null && !account.getProfile().confirmedEmail;
    }

    /** True when the user chose not to show their follower count on the profile. */
    public boolean shouldHideFollowersCount() {
        return userState.state.data.hideFollowerCount;
    }

    public boolean isProfilePrivate() {
        return privateProfile;
    }

    public boolean getPrivateProfile() {
        return privateProfile;
    }

    public void setPrivateProfile(boolean privateProfile) {
        this.privateProfile = privateProfile;
    }

    public boolean hasUsedApp() {
        return lastSyncTime > 0 || !sections.isEmpty();
    }

    // ---- accounts ----

    /** The user's account on the given service, or null. */
    public Account getAccount(String service) {
        return accounts.get(service);
    }

    public Account getAccountForService(String service) {
        return accounts.get(service);
    }

    public Account findAccount(String service) {
        return accounts.get(service);
    }

    public boolean hasAccount() {
        return !accounts.isEmpty();
    }

    public boolean isLoggedInTo(String service) {
        return accounts.containsKey(service);
    }

    /** How many sections the user follows. */
    public int getSize() {
        return sections.size();
    }

    public List<Account> getAccountList() {
        return new ArrayList<>(accounts.values());
    }

    public String getUsername(String service) {
        Account account = accounts.get(service);
        return account != null ? account.getUsername() : null;
    }

    public String getServiceUserId(String service) {
        Account account = accounts.get(service);
        return account != null ? account.getUserId() : null;
    }

    public String getAccountToken() {
        Account account = accounts.get("flipboard");
        return account != null ? account.getAccessToken() : null;
    }

    /** The e-mail addresses of the user's accounts, for bug reports. */
    public List<String> getEmailAddresses() {
        List<String> addresses = new ArrayList<>();
        for (Account account : accounts.values()) {
            if (account.getEmail() != null) {
                addresses.add(account.getEmail());
            }
        }
        List<String> stored = userState.state.data.emailAddressesForBugReporting;
        if (stored != null) {
            addresses.addAll(stored);
        }
        return addresses;
    }

    /** Replaces the user's service accounts with those the server lists. */
    public void updateServices(List<UserService> services, List<UserService> readLaterServices) {
        Map<String, Account> updated = new LinkedHashMap<>();
        if (services != null) {
            for (UserService service : services) {
                updated.put(service.service, new Account(service));
            }
        }
        if (readLaterServices != null) {
            for (UserService service : readLaterServices) {
                service.isReadLaterService = true;
                updated.put(service.service, new Account(service));
            }
        }
        for (String service : new ArrayList<>(accounts.keySet())) {
            if (!updated.containsKey(service)) {
                removeAccount(service);
            }
        }
        for (Account account : updated.values()) {
            FlipboardManager.getInstance().loadRemoteFile("accounts", new SaveAccountTask((flipboard.service.UserService) this, account));
        }
    }

    /** An account was added (SaveAccountTask): the first read-later service added is the one items are saved to. */
    public void onAccountAdded(Account account) {
        if (account.getProfile().isReadLaterService && readLaterServiceId == null) {
            readLaterServiceId = account.getService();
        }
    }

    /** An account was written to the user store: the rest of the user is saved with it. */
    void persistAccount(Account account) {
        currentAccount = accounts.get("flipboard");
        save();
    }

    public void removeAccount(String service) {
        Account account = accounts.remove(service);
        if (account != null) {
            deleteRows("accounts", "id = ?", String.valueOf(account.getId()));
            save();
            postMessage(Message.ACCOUNT_REMOVED);
        }
    }

    public String getReadLaterServiceId() {
        return readLaterServiceId;
    }

    public void setReadLaterService(String serviceId) {
        this.readLaterServiceId = serviceId;
        save();
    }

    /** The id of the chosen read-later service while the user is signed in to it, else null. */
    public String getReadLaterService() {
        return readLaterServiceId != null && accounts.containsKey(readLaterServiceId) ? readLaterServiceId : null;
    }

    /** The service the user saves items to, or null. */
    public flipboard.model.ConfigService getService() {
        return readLaterServiceId != null ? ServiceRegistry.getServicesById().get(readLaterServiceId) : null;
    }

    public flipboard.model.ConfigService getPrimaryService() {
        return getService();
    }

    // ---- sections ----

    /** The sections the user follows, in their order. */
    public List<Section> getSections() {
        return sections;
    }

    public List<Section> getFavorites() {
        return sections;
    }

    public List<Section> getAccountSections() {
        return sections;
    }

    /** The user's cover stories, the section made of the best of all followed sections. */
    public Section getCoverStories() {
        if (coverStories == null) {
            coverStories = new Section(Section.COVER_STORIES_REMOTE_ID, "coverstories",
                    appContext().getString(R.string.cover_stories_title), "flipboard", null, false);
        }
        return coverStories;
    }

    public Section getHomeSection() {
        return getCoverStories();
    }

    /** The section of the user's notifications. */
    public Section getNotificationsSection() {
        if (notificationsSection == null) {
            notificationsSection = new Section("auth/flipboard/notifications", "notifications",
                    appContext().getString(R.string.notifications_section_title), "flipboard", null, true);
        }
        return notificationsSection;
    }

    /** The followed section with the given remote id, else null. */
    public Section findSection(String remoteId) {
        if (remoteId == null) {
            return null;
        }
        if (remoteId.equals(Section.COVER_STORIES_REMOTE_ID)) {
            return getCoverStories();
        }
        for (Section section : sections) {
            if (remoteId.equals(section.getRemoteId())) {
                return section;
            }
        }
        return null;
    }

    public Section findSectionById(String remoteId) {
        return getSectionById(remoteId);
    }

    public Section get(String remoteId) {
        return getSectionById(remoteId);
    }

    /** The followed or opened section with the given remote id, else null. */
    public Section getSectionById(String remoteId) {
        Section section = findSection(remoteId);
        return section != null || remoteId == null ? section : openedSections.get(remoteId);
    }

    public Section getSection(String remoteId) {
        return getSectionById(remoteId);
    }

    /** The known section the link points at, else a new one that is then known. */
    public Section getSection(FeedSectionLink link) {
        Section section = getSectionById(link.remoteid);
        if (section == null) {
            section = new Section(link);
            addSection(section);
        }
        return section;
    }

    public Section getSectionForLink(FeedSectionLink link) {
        return getSection(link);
    }

    public Section getSectionFromLink(FeedSectionLink link) {
        return getSection(link);
    }

    public Section getSection(String remoteId, String feedType, String title, String service, String imageUrl, boolean isPrivate) {
        return getOrCreateSection(remoteId, feedType, title, service, imageUrl, isPrivate);
    }

    /** The known section with the remote id, else a new one that is then known. */
    public Section getOrCreateSection(String remoteId, String feedType, String title, String service, String imageUrl, boolean isPrivate) {
        Section section = getSectionById(remoteId);
        if (section == null) {
            section = new Section(remoteId, feedType, title, service, imageUrl, isPrivate);
            addSection(section);
        }
        return section;
    }

    public Section findOrCreateSection(String remoteId, String feedType, String title, String service, String imageUrl, boolean isPrivate) {
        return getOrCreateSection(remoteId, feedType, title, service, imageUrl, isPrivate);
    }

    public Section findOrCreateSection(String remoteId) {
        return getOrCreateSection(remoteId, null, null, null, null, false);
    }

    /** A section for a magazine, only to act on it (menus): it is neither followed nor remembered. */
    public Section createMagazineSection(String remoteId, String feedType, String title, String service, String imageUrl, boolean isPrivate) {
        Section section = getSectionById(remoteId);
        return section != null ? section : new Section(remoteId, feedType, title, service, imageUrl, isPrivate);
    }

    /** Remembers a section the user opened, so that it is found by its id; it is not followed. */
    public void addSection(Section section) {
        if (section.getRemoteId() != null && findSection(section.getRemoteId()) == null) {
            openedSections.put(section.getRemoteId(), section);
        }
    }

    public boolean isFollowing(Section section) {
        return findSection(section.getRemoteId()) != null;
    }

    /** The same as {@link #isFollowing}. */
    public boolean hasSection(Section section) {
        return isFollowing(section);
    }

    /**
     * Follows the section: adds it at position (-1 appends, -2 puts it after the sections added
     * on first launch), saves, and syncs when sync is true.
     */
    public void addSection(Section section, int position, boolean sync, boolean notify, String from, Object adMetric) {
        if (findSection(section.getRemoteId()) != null) {
            return;
        }
        openedSections.remove(section.getRemoteId());
        if (position < 0 || position > sections.size()) {
            sections.add(section);
        } else {
            sections.add(position, section);
        }
        storeSections();
        if (notify) {
            eventBus.post(new Account2.UserEvent(Message.SECTION_ADDED, this, section));
        }
        if (sync) {
            sync(null);
        }
    }

    /** Follows the section at the end of the user's sections. */
    public void addSection(Section section, boolean sync, boolean notify, String from, Object adMetric) {
        addSection(section, -1, sync, notify, from, adMetric);
    }

    /** Follows the section at the end of the user's sections. */
    public void addSection(Section section, boolean sync, boolean notify, String from, Object adMetric, Object ad) {
        addSection(section, -1, sync, notify, from, adMetric);
    }

    public void addSection(Section section, int position, boolean sync, boolean notify, String from) {
        addSection(section, position, sync, notify, from, null);
    }

    /** Follows a section picked on first launch; the last one of the batch is synced. */
    public void addFirstRunSection(Section section, boolean notify, boolean isLastSection, String from, String topicId) {
        addSection(section, -1, isLastSection, notify, from, null);
    }

    /** Follows the section the user tapped follow on. */
    public void subscribe(Section section, boolean sync, boolean notify, String from, String followMetric, Object ad) {
        addSection(section, -1, sync, notify, from, ad);
        eventBus.post(new Account2.UserEvent(Message.FOLLOWING_CHANGED, this, section));
    }

    /** Stops following the section. */
    public void unsubscribe(Section section) {
        unsubscribe(section, true);
    }

    /** Stops following the section; syncs when sync is true. */
    private void unsubscribe(Section section, boolean sync) {
        Section followed = findSection(section.getRemoteId());
        if (followed != null && sections.remove(followed)) {
            storeSections();
            eventBus.post(new Account2.UserEvent(Message.SECTION_REMOVED, this, section));
            eventBus.post(new Account2.UserEvent(Message.FOLLOWING_CHANGED, this, section));
            if (sync) {
                sync(null);
            }
        }
    }

    /** Mutes the person the profile link names ("no longer see content from"), and stops following them. */
    public void unsubscribe(FeedSectionLink link) {
        if (link.userID != null) {
            UserState.MutedAuthor author = new UserState.MutedAuthor();
            author.authorID = link.userID;
            author.authorUsername = link.username;
            author.authorDisplayName = link.title;
            author.serviceName = link.service;
            muteAuthors(java.util.Collections.singletonList(author));
        }
        Section followed = findSection(link.remoteid);
        if (followed != null) {
            unsubscribe(followed);
        }
    }

    public void unfollow2(Section section, boolean sync, String from, String unfollowMetric, Object ad) {
        unsubscribe(section, sync);
    }

    public void unfollowSection(Section section, boolean sync, String from, String unfollowMetric, Object ad) {
        unsubscribe(section);
    }

    public void updateFollow(Section section, boolean unfollow, String from, String metric, Object ad) {
        if (unfollow) {
            unsubscribe(section);
        } else {
            subscribe(section, true, true, from, metric, ad);
        }
    }

    /** Moves the section to the given position. */
    public void moveSection(Section section, int toPosition, boolean sync) {
        int from = sections.indexOf(section);
        if (from >= 0) {
            moveSection(from, toPosition, sync);
        }
    }

    public void moveSection(int fromPosition, int toPosition, boolean sync) {
        if (fromPosition < 0 || fromPosition >= sections.size()) {
            return;
        }
        Section moved = sections.remove(fromPosition);
        sections.add(Math.max(0, Math.min(toPosition, sections.size())), moved);
        storeSections();
        if (sync) {
            sync(null);
        }
    }

    /** Saves a change of a followed section's settings, to be synced with the user's state. */
    public void sectionChanged(Section section) {
        if (findSection(section.getRemoteId()) != null) {
            storeSections();
        }
    }

    /** Sets the page density for all sections (null for the default); synced with the state. */
    public void setProminenceOverrideType(String type) {
        applyStateChange(new ProminenceOverrideStateChanger((flipboard.service.UserService) this, type));
    }

    public void clearPendingSections() {
        pendingChanges.clear();
    }

    public void clearPending() {
        pendingChanges.clear();
        dirty = false;
    }

    /** Writes the followed sections into the state, to be saved and synced. */
    private void storeSections() {
        List<TocSection> tocSections = new ArrayList<>();
        for (int i = 0; i < sections.size(); i++) {
            Section section = sections.get(i);
            section.setPosition(i);
            tocSections.add(section.getTocSection());
        }
        userState.state.data.tocSections = tocSections;
        dirty = true;
        save();
    }

    // ---- magazines ----

    public List<Magazine> getMagazines() {
        return magazines;
    }

    /** The user's own magazines and those the user contributes to. */
    public List<Magazine> getAllMagazines() {
        List<Magazine> all = new ArrayList<>(magazines);
        all.addAll(contributorMagazines);
        return all;
    }

    public List<Magazine> getContributorMagazines() {
        return contributorMagazines;
    }

    public void setMagazines(List<Magazine> magazines) {
        this.magazines = magazines != null ? new ArrayList<>(magazines) : new ArrayList<Magazine>();
        storeMagazines(this.magazines, false);
        postMessage(Message.MAGAZINES_CHANGED);
    }

    public void setContributorMagazines(List<Magazine> magazines) {
        this.contributorMagazines = magazines != null ? new ArrayList<>(magazines) : new ArrayList<Magazine>();
        storeMagazines(contributorMagazines, true);
        postMessage(Message.MAGAZINES_CHANGED);
    }

    public void addMagazine(Magazine magazine) {
        magazines.add(0, magazine);
        storeMagazines(magazines, false);
        postMessage(Message.MAGAZINES_CHANGED);
    }

    /** Forgets the magazine with the given target. */
    public void removeMagazine(String magazineTarget) {
        Magazine magazine = findMagazineByTarget(magazineTarget);
        if (magazine != null) {
            magazines.remove(magazine);
            storeMagazines(magazines, false);
            postMessage(Message.MAGAZINES_CHANGED);
        }
    }

    /** Replaces the stored copy of the magazine (same remote id) with this one. */
    public void updateMagazine(Magazine magazine) {
        for (int i = 0; i < magazines.size(); i++) {
            if (magazines.get(i).remoteid != null && magazines.get(i).remoteid.equals(magazine.remoteid)) {
                magazines.set(i, magazine);
            }
        }
        storeMagazines(magazines, false);
        postMessage(Message.MAGAZINES_CHANGED);
    }

    /** Sends the magazine's title, description and visibility to the server, then stores it. */
    public void updateMagazine(Magazine magazine, FlapService.TypedResultObserver<Map<String, Object>> observer) {
        FlipboardManager.getInstance().getFlapService().editMagazine((Account2) this, magazine, observer);
        updateMagazine(magazine);
    }

    /** Fetches the user's magazines from the server (see UserService). */
    public abstract void updateMagazines();

    /** Keeps the magazines (the user's own, or those the user contributes to) in the user store. */
    void storeMagazines(List<Magazine> magazines, boolean contributor) {
        FlipboardManager.getInstance().loadRemoteFile("magazines", new SaveMagazinesTask((flipboard.service.UserService) this, contributor, magazines));
    }

    /** True when the user owns or contributes to the magazine with the given target. */
    public boolean isMember(String magazineTarget) {
        return findMagazineByTarget(magazineTarget) != null;
    }

    /** The user's magazine of that target, or of that remote id (also in its "auth/" form). */
    public Magazine getMagazine(String magazineTarget) {
        Magazine magazine = findMagazineByTarget(magazineTarget);
        if (magazine != null || magazineTarget == null) {
            return magazine;
        }
        String remoteId = magazineTarget.startsWith("auth/") ? magazineTarget.substring("auth/".length()) : magazineTarget;
        for (Magazine m : getAllMagazines()) {
            if (remoteId.equals(m.getAuthStrippedRemoteId())) {
                return m;
            }
        }
        return null;
    }

    public Magazine findMagazine(String remoteId) {
        return findMagazineByRemoteId(remoteId);
    }

    public Magazine findMagazineByTarget(String magazineTarget) {
        if (magazineTarget == null) {
            return null;
        }
        for (Magazine magazine : getAllMagazines()) {
            if (magazineTarget.equals(magazine.magazineTarget)) {
                return magazine;
            }
        }
        return null;
    }

    public Magazine findMagazineByRemoteId(String remoteId) {
        if (remoteId == null) {
            return null;
        }
        for (Magazine magazine : getAllMagazines()) {
            if (remoteId.equals(magazine.remoteid)) {
                return magazine;
            }
        }
        return null;
    }

    // ---- state: muting and hiding ----

    public UserState getUserState() {
        return userState;
    }

    /** Replaces the user's state; null detaches it and leaves the user an empty one. */
    public void setUserState(UserState userState) {
        this.userState = userState != null ? userState : new UserState();
    }

    public boolean isMutedItem(FeedItem item) {
        FeedItem primary = item.getPrimaryItem();
        return isMuted(primary) || hiddenItemIds.contains(item.id);
    }

    /** True when the item's author or source domain is muted. */
    public boolean isMuted(FeedItem item) {
        UserState.Data data = userState.state.data;
        if (item.sourceDomain != null && data.mutedSourceDomains.contains(item.sourceDomain)) {
            return true;
        }
        for (UserState.MutedAuthor author : data.mutedAuthors) {
            if (author.authorID != null && author.authorID.equals(item.userid)
                    && (author.serviceName == null || author.serviceName.equals(item.service))) {
                return true;
            }
        }
        return false;
    }

    /** True when the item's source (its service's domain) is muted. */
    public boolean isServiceMuted(FeedItem item) {
        return item.sourceDomain != null && userState.state.data.mutedSourceDomains.contains(item.sourceDomain);
    }

    /** The ids of the users this user blocked, as the server last listed them. */
    private final Set<String> blockedUserIds = new HashSet<>();

    public synchronized void setBlockedUserIds(Collection<String> ids) {
        blockedUserIds.clear();
        blockedUserIds.addAll(ids);
    }

    public boolean isBlockedUser(String userId) {
        synchronized (this) {
            if (blockedUserIds.contains(userId)) {
                return true;
            }
        }
        for (UserState.MutedAuthor author : userState.state.data.mutedAuthors) {
            if (userId != null && userId.equals(author.authorID)) {
                return true;
            }
        }
        return false;
    }

    public void muteAuthors(List<UserState.MutedAuthor> authors) {
        applyStateChange(() -> {
            boolean changed = false;
            List<UserState.MutedAuthor> muted = userState.state.data.mutedAuthors;
            for (UserState.MutedAuthor author : authors) {
                boolean known = false;
                for (UserState.MutedAuthor existing : muted) {
                    known |= existing.isSameAuthor(author);
                }
                if (!known) {
                    muted.add(author);
                    changed = true;
                }
            }
            return changed;
        });
    }

    public void unmuteAuthors(List<UserState.MutedAuthor> authors) {
        applyStateChange(() -> {
            boolean changed = false;
            List<UserState.MutedAuthor> muted = userState.state.data.mutedAuthors;
            for (UserState.MutedAuthor author : authors) {
                for (int i = muted.size() - 1; i >= 0; i--) {
                    if (muted.get(i).isSameAuthor(author)) {
                        muted.remove(i);
                        changed = true;
                    }
                }
            }
            return changed;
        });
    }

    public void muteDomain(String domain) {
        if (domain == null) {
            return;
        }
        applyStateChange(() -> {
            List<String> domains = userState.state.data.mutedSourceDomains;
            if (domains.contains(domain)) {
                return false;
            }
            domains.add(domain);
            return true;
        });
    }

    public void unmuteDomains(List<String> domains) {
        applyStateChange(() -> userState.state.data.mutedSourceDomains.removeAll(domains));
    }

    public void unmuteSources(List<String> domains) {
        unmuteDomains(domains);
    }

    /** Hides the item everywhere for this session and tells the feeds. */
    public void hideItem(FeedItem item) {
        if (item.id != null) {
            hiddenItemIds.add(item.id);
            hiddenItemEvents.accept(item.id);
        }
        eventBus.post(new Account2.ItemHidden(this, item));
    }

    public boolean isItemHidden(FeedItem item) {
        return item.id != null && hiddenItemIds.contains(item.id);
    }

    /** The ids of the items the user hides, as they are hidden. */
    public Relay<String> getHiddenItemEvents() {
        return hiddenItemEvents;
    }

    // ---- state changes and sync ----

    public void addStateChanger(StateChanger changer) {
        synchronized (pendingChanges) {
            pendingChanges.add(changer);
        }
    }

    /**
     * Runs the pending state changes and the given one (null runs just the pending ones). When
     * the state changed it is saved and sent to the server.
     */
    public void applyStateChange(StateChanger changer) {
        List<StateChanger> toRun;
        synchronized (pendingChanges) {
            toRun = new ArrayList<>(pendingChanges);
            pendingChanges.clear();
        }
        if (changer != null) {
            toRun.add(changer);
        }
        boolean changed = false;
        for (StateChanger each : toRun) {
            changed |= each.run();
        }
        if (changed || dirty) {
            dirty = true;
            save();
            if (!isAnonymous()) {
                sync(null);
            }
        }
    }

    public boolean hasStateRevisions() {
        return userState.getRevision() > 0;
    }

    /** True when the server knows this user under an id other than the one stored. */
    public boolean hasNewUserId() {
        return userState.userid != 0L && !String.valueOf(userState.userid).equals(uid);
    }

    public void setUserId(String userId) {
        userState.userid = Long.parseLong(userId);
        save();
    }

    /** Fetches the server's state when its revision is newer than the one here. */
    public void checkStateRevision(long revision) {
        if (revision > userState.getRevision()) {
            update(null);
        }
    }

    public boolean shouldUpdate(long now) {
        return now - lastSyncTime > SYNC_INTERVAL_MILLIS;
    }

    public boolean shouldSync(long now) {
        return dirty || shouldUpdate(now);
    }

    /** Fetches the user's state and info from the server; runs done afterwards (see UserService). */
    public abstract void update(Runnable done);

    public void refresh() {
        update(null);
    }

    /** Sends pending state changes to the server now. */
    public void flush() {
        if (dirty && !isAnonymous()) {
            sync(null);
        }
    }

    /** Sends local changes to the server, or fetches the server's state when nothing changed. */
    public void sync(Runnable done) {
        if (dirty && !isAnonymous()) {
            syncToServerEvents(userState).subscribe(result -> {
                if (done != null) {
                    done.run();
                }
            }, error -> {
                if (done != null) {
                    done.run();
                }
            });
        } else {
            update(done);
        }
    }

    /**
     * Sends the given state to the server; the stream gives the server's answer (its new
     * revision). See UserService.
     */
    public abstract Observable<UserState> syncToServerEvents(UserState state);

    /** Takes the server's state as the current one (see UserService). */
    public abstract void mergeState(UserState serverState);

    /**
     * Takes the server's state as the current one, keeping the followed sections in step; a state
     * of the revision here, or an older one, is not taken.
     */
    public void applyUserState(UserState serverState) {
        if (serverState.getRevision() <= userState.getRevision()) {
            return;
        }
        userState = serverState;
        List<TocSection> tocSections = serverState.state.data.tocSections;
        if (tocSections != null) {
            sections.clear();
            for (TocSection tocSection : tocSections) {
                sections.add(new Section(tocSection));
            }
            postMessage(Message.FOLLOWING_CHANGED);
        }
        dirty = false;
        save();
    }

    static byte[] gzipForm(String json) {
        try {
            byte[] form = ("data=" + URLEncoder.encode(json, "UTF-8")).getBytes("UTF-8");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
                gzip.write(form);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- notifications ----

    /** The e-mail addresses the user reported issues with before. */
    public List<String> getPreviousEmails() {
        return userState.state.data.emailAddressesForBugReporting;
    }

    /** The user's answer to the rate-me prompt (yes, no, later), kept in the synced state. */
    public void setRateMeReply(String reply) {
        applyStateChange(new RateMeReplyChanger((Account2) this, reply));
    }

    public void setPreviousEmails(List<String> emails) {
        applyStateChange(new BugReportEmailsChanger((Account2) this, new ArrayList<>(emails)));
    }

    public int getUnreadNotificationCount() {
        return unreadCount;
    }

    public void setUnreadCount(int count) {
        unreadCount = count;
        postMessage(Message.UNREAD_NOTIFICATIONS_UPDATED);
    }

    // ---- events ----

    public EventBus<Account2.UserEvent, Message> getEventBus() {
        return eventBus;
    }

    public EventBus<Account2.UserEvent, Message> getMessageBus() {
        return eventBus;
    }

    public EventBus<Account2.UserEvent, Message> getUserEventBus() {
        return eventBus;
    }

    public EventBus<Account2.UserEvent, Message> getUserEvents() {
        return eventBus;
    }

    public EventBus<Account2.UserEvent, Message> getMessages() {
        return eventBus;
    }

    public EventBus<Account2.UserEvent, Message> getFinished() {
        return eventBus;
    }

    public EventBus<Account2.ItemActionEvent, ItemActionMessage> getItemActions() {
        return itemActionBus;
    }

    public EventBus<Account2.ItemActionEvent, ItemActionMessage> getAccountChanges() {
        return itemActionBus;
    }

    public void postMessage(Message message) {
        postMessage(message, null);
    }

    public void postMessage(Message message, Object arg) {
        eventBus.post(new Account2.UserEvent(message, this, arg instanceof Section ? (Section) arg : null));
        for (MessageObserver<Account2, Message, Object> listener : listeners) {
            listener.onMessage((Account2) this, message, arg);
        }
    }

    public void addObserver(MessageObserver<Account2, Message, Object> observer) {
        listeners.add(observer);
    }

    public void removeObserver(MessageObserver<Account2, Message, Object> observer) {
        listeners.remove(observer);
    }

    // ---- storage ----

    private static Context appContext() {
        return FlipboardManager.getInstance().getAppContext();
    }

    private SharedPreferences prefs() {
        return appContext().getSharedPreferences(PREFS_PREFIX + uid, Context.MODE_PRIVATE);
    }

    /** What of the user is kept in the preferences (the accounts and magazines are in the user store). */
    private static class Stored {
        UserState userState;
        String readLaterServiceId;
        boolean privateProfile;
        boolean dirty;
        long lastSyncTime;
    }

    /** Writes the user to its preferences file. */
    public void save() {
        Stored stored = new Stored();
        stored.userState = userState;
        stored.readLaterServiceId = readLaterServiceId;
        stored.privateProfile = privateProfile;
        stored.dirty = dirty;
        stored.lastSyncTime = lastSyncTime;
        prefs().edit().putString("user", GsonHelper.toJson(stored)).apply();
    }

    public void saveState() {
        save();
    }

    private void load() {
        FlipboardManager manager = FlipboardManager.getInstance();
        manager.loadRemoteFile("accounts", new DatabaseHandler() {
            @Override
            protected void execute() {
                query("SELECT * FROM accounts WHERE uid = ? ORDER BY id", uid);
                while (cursor.moveToNext()) {
                    Account account = new Account(GsonHelper.fromJsonBytes(getBytes("descriptor"), UserService.class));
                    account.setId(getLong("id"));
                    byte[] meta = getBytes("metaData");
                    if (meta != null) {
                        account.setMetaData(GsonHelper.fromJsonBytes(meta, Account.Meta.class));
                    }
                    accounts.put(account.getKey(), account);
                }
                currentAccount = accounts.get("flipboard");
            }
        });
        manager.loadRemoteFile("magazines", new MagazineLoadTask((flipboard.service.UserService) this, contributorMagazines, magazines));
        String json = prefs().getString("user", null);
        Stored stored = json != null ? GsonHelper.fromJson(json, Stored.class) : null;
        if (stored == null) {
            return;
        }
        if (stored.userState != null) {
            userState = stored.userState;
        }
        readLaterServiceId = stored.readLaterServiceId;
        privateProfile = stored.privateProfile;
        dirty = stored.dirty;
        lastSyncTime = stored.lastSyncTime;
        List<TocSection> tocSections = userState.state.data.tocSections;
        if (tocSections != null) {
            for (TocSection tocSection : tocSections) {
                sections.add(new Section(tocSection));
            }
        }
    }

    /** Deletes the rows of the user store's table that match. */
    private static void deleteRows(String table, String where, String... args) {
        FlipboardManager.getInstance().loadRemoteFile(table, new DatabaseHandler() {
            @Override
            protected void execute() {
                delete(where, args);
            }
        });
    }

    /** Forgets everything of the user on the device. */
    public void clearUserData() {
        deleteRows("accounts", "uid = ?", uid);
        deleteRows("magazines", "uid = ?", uid);
        sections.clear();
        accounts.clear();
        currentAccount = null;
        magazines = new ArrayList<>();
        contributorMagazines = new ArrayList<>();
        userState = new UserState();
        hiddenItemIds.clear();
        readLaterServiceId = null;
        dirty = false;
        lastSyncTime = 0;
        prefs().edit().clear().apply();
    }

    /** Drops the cached items of every followed section. */
    public void refreshCaches() {
        for (Section section : sections) {
            section.lastUpdateTime = 0;
        }
    }

    @Override
    public String toString() {
        return "User{" + uid + "}";
    }
}
