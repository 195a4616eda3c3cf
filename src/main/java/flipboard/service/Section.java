package flipboard.service;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.util.events.EventBus;
import core.toolbox.Observer;
import flipboard.io.ItemCache;
import flipboard.model.AdHints;
import flipboard.model.AdMetricValues;
import flipboard.model.Author;
import flipboard.model.Commentary;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.FirstRunSection;
import flipboard.model.Image;
import flipboard.model.Invite;
import flipboard.model.Metric;
import flipboard.model.NglFeedConfig;
import flipboard.model.SidebarGroup;
import flipboard.model.TocSection;
import flipboard.model.TopicInfo;
import flipboard.model.flapresponse.ContentGuideItem;
import flipboard.toolbox.rx.Optional;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;
import kotlin.Pair;

/**
 * A section: one feed the user can open (a topic, magazine, profile, service feed, the cover
 * stories). It keeps what the section is ({@link TocSection}), what the server said about it
 * ({@link Meta}), the items fetched so far, the fetch state, and the events the UI observes
 * while {@link FeedUpdater} fills it.
 */
public class Section {

    /** Items older than this are refreshed when the section is opened again. */
    private static final long STALE_AFTER_MILLIS = 15 * 60 * 1000L;

    public static final String TYPE_BOARD = "board";
    public static final String TYPE_MAGAZINE = "magazine";
    public static final String TYPE_TOPIC = "topic";
    public static final String TYPE_PROFILE = "profile";
    public static final String COVER_STORIES_REMOTE_ID = "auth/flipboard/coverstories";

    /** Section-wide events (membership, contributors, freshness) of every section. */
    public static final EventBus<SectionEvent, SectionEventType> eventBus = new EventBus<>();
    /** The same bus as {@link #eventBus}, under the name some observers use. */
    public static final EventBus<SectionEvent, SectionEventType> sectionEventsBus = eventBus;

    private final TocSection tocSection;
    private Meta meta = new Meta();
    private volatile List<FeedItem> items = new ArrayList<>();
    private FeedItem tocItem;
    private String remoteIdOverride;
    private String nextPageKey;
    private boolean nextPageKeySet;
    private List<SidebarGroup> sidebarGroups = new ArrayList<>();
    private List<Commentary> contributors;
    private List<RecommendationItem> recommendations = new ArrayList<>();
    private AdMetricValues adMetricValues;
    private String styleFilter;
    private int position;
    private boolean hidden;
    private boolean favorite;
    private boolean updating;

    public boolean synthetic;
    public boolean inProgress;
    public boolean readOnly;
    public boolean localOnly;
    public boolean loadedState;
    public boolean isPartial;
    public boolean ready;
    public long lastUpdateTime;
    public Section parentSection;
    public FeedItem packageItem;
    public NglFeedConfig nglFeedConfig;
    public String usageType;

    private final EventBus<SectionItemEvent, ItemEventType> itemEvents = new EventBus<>();
    private final Subject<SectionChanged> changes = PublishSubject.<SectionChanged>create().toSerialized();
    private final Subject<Pair<Message, Object>> messages = PublishSubject.<Pair<Message, Object>>create().toSerialized();
    private final List<Observer<Section, Message, Object>> observers = new CopyOnWriteArrayList<>();

    public Section(TocSection tocSection) {
        this.tocSection = tocSection;
    }

    public Section(String remoteId, String feedType, String title, String service, String imageUrl, boolean isPrivate) {
        this(new TocSection(remoteId));
        tocSection.feedType = feedType;
        tocSection.title = title;
        tocSection.service = service;
        tocSection.imageUrl = imageUrl;
        tocSection._private = isPrivate;
    }

    /** A section for the first of the given boards. */
    public Section(List<TocSection> tocSections) {
        this(tocSections.get(0));
    }

    /** The section a link points at. */
    public Section(FeedSectionLink link) {
        this(link.remoteid, link.feedType, link.title, link.service,
                link.image != null ? link.image.getSmallestAvailableUrl() : null, link._private);
        tocSection.description = link.description;
        tocSection.userid = link.userID;
    }

    /** The profile section of a service account. */
    public Section(Account account) {
        this(account.getProfileSectionRemoteId(), TYPE_PROFILE, account.getName(), account.getService(),
                account.getImageUrl(), false);
        tocSection.userid = account.getUserId();
    }

    /** The section of a topic or board. */
    public Section(TopicInfo topic) {
        this(topic.remoteid, topic.feedType != null ? topic.feedType : TYPE_TOPIC, topic.title, topic.service, topic.imageURL, false);
        tocSection.description = topic.description;
    }

    /** A section offered on first launch. */
    public Section(FirstRunSection firstRunSection, String title) {
        this(firstRunSection.remoteid, firstRunSection.feedType, title, "flipboard", null, false);
    }

    /**
     * A section made on the device that shows one item in full (a status and its replies): it is
     * never fetched from the server.
     */
    public Section(FeedItem item, FeedItem primaryItem) {
        this(primaryItem.remoteid != null ? primaryItem.remoteid : "synthetic/" + item.id, primaryItem.feedType,
                primaryItem.title != null ? primaryItem.title : primaryItem.authorDisplayName, primaryItem.service,
                null, primaryItem._private);
        List<FeedItem> single = new ArrayList<>();
        single.add(item);
        items = single;
        synthetic = true;
        localOnly = true;
        loadedState = true;
    }

    // ---- identity ----

    public TocSection getTocSection() {
        return tocSection;
    }

    public String getRemoteId() {
        return tocSection.remoteid;
    }

    public String getRemoteid() {
        return tocSection.remoteid;
    }

    public void setRemoteId(String remoteId) {
        tocSection.remoteid = remoteId;
    }

    /** Fetches use this id instead of the remote id (a link may carry the id undecoded). */
    public void setRemoteIdOverride(String remoteIdOverride) {
        this.remoteIdOverride = remoteIdOverride;
    }

    public String getOverrideRemoteId() {
        return remoteIdOverride != null ? remoteIdOverride : tocSection.remoteid;
    }

    public String getSectionId() {
        return tocSection.remoteid;
    }

    public String getLookupKey() {
        return tocSection.remoteid;
    }

    public String getUsageId() {
        return tocSection.remoteid;
    }

    public String getPartnerId2() {
        return meta.partnerId;
    }

    public String getTitle() {
        return tocSection.title;
    }

    public void setTitle(String title) {
        tocSection.title = title;
    }

    /** The title to show: the section's title, else the author's name, else the remote id. */
    public String getDisplayTitle() {
        if (tocSection.title != null && !tocSection.title.isEmpty()) {
            return tocSection.title;
        }
        if (meta.authorDisplayName != null) {
            return meta.authorDisplayName;
        }
        return tocSection.remoteid;
    }

    public String getDescription() {
        return tocSection.description;
    }

    /** The line shown under the title: the section's description. */
    public String getSubtitle() {
        return tocSection.description;
    }

    /** The picture of a topic, as the server sent it. */
    public Image getTopicImage2() {
        return meta.topicImage;
    }

    public String getService() {
        return tocSection.service;
    }

    public String getServiceName() {
        return tocSection.service;
    }

    public String getFeedType() {
        return tocSection.feedType;
    }

    public String getSectionType() {
        return tocSection.feedType;
    }

    public String getImageUrl() {
        return tocSection.imageUrl;
    }

    public String getBoardId() {
        return tocSection.boardId;
    }

    public String getUserId() {
        return tocSection.userid;
    }

    public String getUserID() {
        return tocSection.userid;
    }

    public String getAuthorUserId() {
        return tocSection.userid;
    }

    public String getAuthorDisplayName() {
        return meta.authorDisplayName;
    }

    public String getAuthorName() {
        return meta.authorDisplayName != null ? meta.authorDisplayName : meta.authorUsername;
    }

    public String getOwnerName() {
        return getAuthorName();
    }

    public String getTag() {
        return meta.contentService;
    }

    public String getProminenceOverrideType() {
        return tocSection.prominenceOverrideType;
    }

    /** Sets how dense the section's pages are; kept with the user's sections when followed. Its pages are laid out again. */
    public void setProminenceOverrideType(String type) {
        tocSection.prominenceOverrideType = type;
        currentUser().sectionChanged(this);
        eventBus.post(new SectionEvent.MetaModified(this));
    }

    /** The link type to use when this section is opened from a link. */
    public String getLinkTypeForThisSection() {
        if (isProfile()) {
            return "user";
        }
        return tocSection.feedType != null ? tocSection.feedType : "section";
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public static boolean isSameRemoteId(String a, String b) {
        return a != null && a.equals(b);
    }

    public boolean isSameRemoteId(String remoteId) {
        return isSameRemoteId(getRemoteId(), remoteId);
    }

    public boolean isSameSection(Section other) {
        return other != null && isSameRemoteId(other.getRemoteId());
    }

    // ---- kinds ----

    public boolean isTopic() {
        return TYPE_TOPIC.equals(tocSection.feedType)
                || (tocSection.feedType == null && hasRemoteIdPrefix("flipboard/topic%2F"));
    }

    private boolean hasRemoteIdPrefix(String prefix) {
        return tocSection.remoteid != null && tocSection.remoteid.startsWith(prefix);
    }

    public boolean isSecondaryTopic() {
        return isTopic() && tocSection.boardId != null;
    }

    public boolean isMagazine() {
        return TYPE_MAGAZINE.equals(tocSection.feedType);
    }

    public boolean isBoard() {
        return TYPE_BOARD.equals(tocSection.feedType) || tocSection.boardId != null;
    }

    public boolean isBoardWithRootTopic() {
        return isBoard() && tocSection.rootTopic != null;
    }

    public boolean isRootTopicExcluded() {
        TopicInfo rootTopic = tocSection.rootTopic;
        return rootTopic == null || rootTopic.isQuasiTopic;
    }

    public boolean isProfile() {
        return TYPE_PROFILE.equals(tocSection.feedType)
                || (tocSection.feedType == null && hasRemoteIdPrefix("flipboard/user%2F"));
    }

    public boolean isFlipboardProfile() {
        return isProfile() && (tocSection.service == null || "flipboard".equals(tocSection.service));
    }

    public boolean isCommunity() {
        return "community".equals(tocSection.feedType);
    }

    public boolean isCommunityGroup() {
        return isCommunity() && meta.joinTarget != null;
    }

    public boolean isGroupSection() {
        return isCommunity();
    }

    public boolean isBundle() {
        return "bundle".equals(tocSection.feedType);
    }

    public boolean isPackageSection() {
        return "package".equals(tocSection.feedType);
    }

    public boolean isCoverStories() {
        return COVER_STORIES_REMOTE_ID.equals(tocSection.remoteid);
    }

    /** The user's own table of contents section, cover stories: pinned ahead of the other sections. */
    public boolean isTocSection() {
        return "toc".equals(tocSection.feedType) || isCoverStories();
    }

    public boolean isIntroSection() {
        return "intro".equals(tocSection.feedType);
    }

    /** Sections the server builds per user (cover stories, notifications), not plain feeds. */
    public boolean isSpecialFeed() {
        return isCoverStories() || "notifications".equals(tocSection.feedType);
    }

    /** The sections the app itself keeps for the user (cover stories, notifications). */
    public boolean isSystemSection() {
        return isSpecialFeed();
    }

    public boolean isExcludedFromTabletLayout() {
        return isBundle() || isPackageSection();
    }

    public boolean isPrivate() {
        return tocSection._private;
    }

    public boolean isPublic() {
        return !tocSection._private;
    }

    public boolean isMagazinePublic() {
        return isMagazine() && !"private".equals(meta.magazineVisibility) && !tocSection._private;
    }

    public boolean isPrivateVisible() {
        return tocSection._private && isMagazine();
    }

    public boolean isBlocked() {
        return tocSection.isBlockingAuthor;
    }

    public boolean isBlockingAuthor() {
        return tocSection.isBlockingAuthor;
    }

    public void setBlockingAuthor(boolean blocking) {
        tocSection.isBlockingAuthor = blocking;
    }

    public boolean isSynthetic() {
        return synthetic;
    }

    public void setSynthetic(boolean synthetic) {
        this.synthetic = synthetic;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isStyleFilter(String style) {
        return style != null && style.equals(styleFilter);
    }

    public void setStyleFilter(String styleFilter) {
        this.styleFilter = styleFilter;
    }

    /** Only covers, no stories: the "no content" view then tells the user so. */
    public boolean isContentOnlyCovers() {
        for (FeedItem item : items) {
            if (!item.isSectionCover()) {
                return false;
            }
        }
        return !items.isEmpty();
    }

    public boolean getShowsPackageActions() {
        return isPackageSection() && !synthetic;
    }

    public CharSequence getNoItemsText2() {
        return meta.noItemsText;
    }

    // ---- the user and the section ----

    private static Account2 currentUser() {
        return FlipboardManager.getInstance().getUser();
    }

    public boolean isFollowing() {
        return currentUser().findSection(getRemoteId()) != null;
    }

    public boolean isFollowed() {
        return isFollowing();
    }

    /** True when the user owns or contributes to this section. */
    public boolean isUserInSection(User user) {
        if (user == null) {
            return false;
        }
        String uid = user.getUid();
        if (uid != null && uid.equals(tocSection.userid)) {
            return true;
        }
        if (contributors != null) {
            for (Commentary contributor : contributors) {
                if (uid != null && uid.equals(contributor.userid)) {
                    return true;
                }
            }
        }
        return meta.isMember;
    }

    public boolean canAddToFlipboard(User user) {
        return meta.canAddToFlipboard && !isSynthetic() && !isFollowingFor(user);
    }

    public boolean canFlipInto(User user) {
        return isMagazine() && isUserInSection(user);
    }

    private boolean isFollowingFor(User user) {
        return user != null && user.findSection(getRemoteId()) != null;
    }

    public boolean allowsImplicitShare() {
        return !tocSection._private && !isSynthetic();
    }

    public boolean isMutedItem(FeedItem item) {
        return currentUser().isMutedItem(item);
    }

    // ---- meta ----

    public Meta getMeta() {
        return meta;
    }

    public Meta getMeta2() {
        return meta;
    }

    /** Same as {@link #getInfo()}. */
    public Meta getSectionInfo() {
        return getInfo();
    }

    public Meta getInfo() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public AdMetricValues getAdMetrics() {
        return adMetricValues;
    }

    public void setAdMetricValues(AdMetricValues adMetricValues) {
        this.adMetricValues = adMetricValues;
    }

    public void setAdMetrics(AdMetricValues adMetricValues) {
        this.adMetricValues = adMetricValues;
    }

    public List<Commentary> getContributors() {
        return contributors;
    }

    public List<Commentary> getCommentaries() {
        return contributors;
    }

    public void setCommentaries(List<Commentary> commentaries) {
        this.contributors = commentaries;
    }

    public List<RecommendationItem> getRecommendations() {
        return recommendations;
    }

    public List<RecommendationItem> getRecommendationItems() {
        return recommendations;
    }

    public void setRecommendations(List<RecommendationItem> recommendations) {
        this.recommendations = recommendations;
    }

    /** The metric of the given type among the profile metrics or the sidebar metrics the server sent, if any. */
    public Observable<Optional<Metric>> getMetric(String type) {
        List<Metric> metrics = new ArrayList<>();
        if (meta.profileMetrics != null) {
            metrics.addAll(meta.profileMetrics);
        }
        for (SidebarGroup group : sidebarGroups) {
            if (group.metrics != null) {
                metrics.addAll(group.metrics);
            }
        }
        Metric found = null;
        for (Metric metric : metrics) {
            if (type.equals(metric.type)) {
                found = metric;
                break;
            }
        }
        return Observable.just(new Optional<>(found));
    }

    /** Loads the contributors of this magazine from the server and tells the observers. */
    public void loadContributors() {
        FlipboardManager.getInstance().getFlapClient().getClient().magazineContributors(getRemoteId())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new ContributorsCallback(this));
    }

    /** Removes a contributor from this magazine on the server, then from the local list. */
    public void removeContributor(Commentary contributor, FlapService.TypedResultObserver<java.util.Map<String, Object>> observer) {
        FlipboardManager.getInstance().getFlapService().removeContributor(meta.magazineTarget, contributor.userid, observer);
        if (contributors != null) {
            contributors.remove(contributor);
        }
    }

    // ---- items ----

    public List<FeedItem> getItems() {
        return items;
    }

    public void setItems(List<FeedItem> items) {
        this.items = items != null ? items : new ArrayList<FeedItem>();
        lastUpdateTime = System.currentTimeMillis();
    }

    public boolean hasItems() {
        return !items.isEmpty();
    }

    public boolean hasContent() {
        return !items.isEmpty() || tocItem != null;
    }

    public FeedItem getFirstItem() {
        return items.isEmpty() ? null : items.get(0);
    }

    public FeedItem getTocItem() {
        return tocItem;
    }

    public void setTocItem(FeedItem tocItem) {
        this.tocItem = tocItem;
    }

    /** The section's cover item (the server sends it first), else the contents item. */
    public FeedItem getCoverItem() {
        for (FeedItem item : items) {
            if (item.isSectionCover()) {
                return item;
            }
        }
        return tocItem;
    }

    /**
     * Takes the first item with an image as the item the contents shows for the section.
     * Returns true when the contents item stayed the same.
     */
    public boolean pickTocItem(FeedItem item) {
        if (item.getAvailableImage() == null) {
            return true;
        }
        if (tocItem != null && tocItem.id != null && tocItem.id.equals(item.id)) {
            return true;
        }
        if (tocItem == null || !containsId(tocItem.id)) {
            tocItem = item;
            return false;
        }
        return true;
    }

    private boolean containsId(String id) {
        return id != null && findItemById(id) != null;
    }

    /** Picks the contents item again from the items there are now. */
    public void refreshTocItem() {
        tocItem = null;
        for (FeedItem item : items) {
            if (!pickTocItem(item)) {
                break;
            }
        }
    }

    public FeedItem findItemById(String id) {
        if (id == null) {
            return null;
        }
        for (FeedItem item : items) {
            if (id.equals(item.id)) {
                return item;
            }
            if (item.items != null) {
                for (FeedItem child : item.items) {
                    if (id.equals(child.id)) {
                        return child;
                    }
                }
            }
        }
        return null;
    }

    public FeedItem findItemByRemoteId(String id) {
        return findItemById(id);
    }

    public void removeItem(FeedItem item) {
        List<FeedItem> copy = new ArrayList<>(items);
        if (copy.remove(item)) {
            items = copy;
            persistItems();
        }
    }

    /** Adds the items of a placed ad to the section's items (the pager decides where it shows them). */
    public void insertAdItems(List<FeedItem> adItems) {
        List<FeedItem> copy = new ArrayList<>(items);
        copy.addAll(adItems);
        items = copy;
    }

    /** The items in memory, else those saved on disk. */
    public List<FeedItem> getOrLoadItems() {
        if (items.isEmpty()) {
            takeCachedItems(ItemCache.getCachedItems(this));
        }
        return items;
    }

    /**
     * Reads the items saved on disk for this section and, when there are some, makes them the
     * section's items; the stream gives the section's items afterwards.
     */
    public Observable<List<FeedItem>> loadItems() {
        return ItemCache.observeItems(this).map(cached -> {
            takeCachedItems(cached);
            return items;
        });
    }

    private void takeCachedItems(List<FeedItem> cached) {
        if (!cached.isEmpty()) {
            items = new ArrayList<>(cached);
            refreshTocItem();
        }
    }

    /**
     * The items there are now, as the events a fetch would send: one NewItem per item, then
     * FetchEnded. Saved items are read from disk first when none are in memory; with none, or
     * stale ones, a refresh starts too (NewItemsEventMapper).
     */
    public Observable<SectionItemEvent> getExistingItems() {
        return Observable.fromCallable(this::getOrLoadItems)
                .map(new NewItemsEventMapper<>(this))
                .flatMap(list -> {
                    List<SectionItemEvent> events = new ArrayList<>(list);
                    events.add(new SectionItemEvent.FetchEnded(false));
                    return Observable.fromIterable(events);
                });
    }

    public void persist() {
        ItemCache.saveItemsToDisk(this, false);
        ItemCache.saveMetaToDisk(this);
    }

    public void persistItems() {
        ItemCache.saveItemsToDisk(this, true);
    }

    /** Reads the saved meta data back before a saved position is restored. */
    public void prepareForRestore() {
        Meta saved = ItemCache.INSTANCE.loadMeta(this);
        if (saved != null) {
            meta = saved;
        }
        getOrLoadItems();
    }

    // ---- sidebar ----

    /** Adds a sidebar item of the stream, replacing the group with the same id. */
    public void handleSidebarItem(FeedItem item) {
        SidebarGroup group = new SidebarGroup();
        group.groupId = item.groupId;
        group.title = item.title;
        group.items = item.items != null ? item.items : new ArrayList<FeedItem>();
        group.metrics = item.metrics;
        group.usageType = item.usageType;
        if (item.renderHints != null) {
            group.renderHints = item.renderHints;
        }
        if (item.sidebarType != null) {
            group.pageboxHints = new SidebarGroup.RenderHints();
            group.pageboxHints.type = item.sidebarType;
        }
        List<SidebarGroup> copy = new ArrayList<>();
        for (SidebarGroup existing : sidebarGroups) {
            if (group.groupId == null || !group.groupId.equals(existing.groupId)) {
                copy.add(existing);
            }
        }
        copy.add(group);
        sidebarGroups = copy;
    }

    public void handleSidebarItem(List<FeedItem> sidebarItems) {
        for (FeedItem item : sidebarItems) {
            handleSidebarItem(item);
        }
    }

    public List<SidebarGroup> getSidebarGroups2() {
        return sidebarGroups;
    }

    /** The sidebar groups saved for this section. */
    public Observable<List<SidebarGroup>> getSidebarGroups() {
        if (!sidebarGroups.isEmpty()) {
            return Observable.just(sidebarGroups);
        }
        return ItemCache.observeSidebarGroups(this);
    }

    public Observable<List<SidebarGroup>> observeSidebarGroups() {
        return getSidebarGroups();
    }

    // ---- fetch state ----

    public boolean isInProgress() {
        return inProgress;
    }

    /** The observers hear when a fetch starts and when it ends. */
    public void setInProgress(boolean inProgress) {
        boolean changed = this.inProgress != inProgress;
        this.inProgress = inProgress;
        if (changed) {
            notifyObservers(Message.IN_PROGRESS, inProgress);
        }
    }

    public boolean isFetching() {
        return inProgress;
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }

    /** True once the whole feed is loaded: the last fetch reached its end. */
    public boolean isLoaded() {
        return isEndOfFeed();
    }

    public boolean isReady() {
        return ready || loadedState;
    }

    /** True when the section is one the user follows (kept in the user's state). */
    public boolean isFinished() {
        return isFollowing();
    }

    public boolean isLocal() {
        return localOnly;
    }

    public boolean isLocalOnly() {
        return localOnly;
    }

    public boolean isLocalOnlyItem() {
        return localOnly;
    }

    public void setLocalOnly(boolean localOnly) {
        this.localOnly = localOnly;
    }

    public boolean isRefreshRequired() {
        return readOnly;
    }

    public long getLastUpdateTime2() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime2(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    /** The key of the page after the last item, or null when the feed has no more pages. */
    public String getNextPageKey() {
        if (nextPageKeySet || nextPageKey != null) {
            return nextPageKey;
        }
        for (int i = items.size() - 1; i >= 0; i--) {
            String key = items.get(i).nextPageKey;
            if (key != null) {
                return key;
            }
        }
        return null;
    }

    /** Keeps the page key the end-of-stream item of a fetch gave (null: no more pages). */
    public void setNextPageKey(String nextPageKey) {
        this.nextPageKey = nextPageKey;
        this.nextPageKeySet = true;
    }

    public boolean isEndOfFeed() {
        return localOnly || (loadedState && getNextPageKey() == null);
    }

    public boolean isEOF() {
        return isEndOfFeed();
    }

    public boolean hasReachedEnd() {
        return isEndOfFeed();
    }

    public boolean canFetchMore() {
        return !isEndOfFeed() && !inProgress && !isSynthetic();
    }

    /** True when there is nothing to show, or what there is has gone stale. */
    public boolean needsFetch() {
        return items.isEmpty() || System.currentTimeMillis() - lastUpdateTime > STALE_AFTER_MILLIS;
    }

    /** True when the server could not fill the section and a tap should try again. */
    public boolean needsTapToReload() {
        return items.isEmpty() && !inProgress && loadedState;
    }

    public void stopLoading() {
        inProgress = false;
    }

    public void endUpdate() {
        inProgress = false;
        updating = false;
    }

    /** Marks a fetch as done. */
    public void finishUpdate() {
        lastUpdateTime = System.currentTimeMillis();
        updating = false;
    }

    /** Forgets the items and the fetch state, e.g. when the server asks for a new sign-in. */
    public void reset() {
        items = new ArrayList<>();
        tocItem = null;
        nextPageKey = null;
        nextPageKeySet = false;
        loadedState = false;
        localOnly = false;
        isPartial = false;
        lastUpdateTime = 0;
    }

    /**
     * Saves the section as it now stands, after a finished fetch or a change of its meta data
     * (e.g. a board's root topic), so a later start finds it.
     */
    public void refreshWithDefaults() {
        persist();
    }

    /** Fetches the newest items of the section (wasAutoRefresh tells a refresh nobody asked for). */
    public boolean fetchNew(boolean wasAutoRefresh) {
        return FeedUpdater.refreshSection(this, wasAutoRefresh);
    }

    // ---- observers and events ----

    public void addObserver(Observer<Section, Message, Object> observer) {
        observers.add(observer);
    }

    public void removeObserver(Observer<Section, Message, Object> observer) {
        observers.remove(observer);
    }

    public void stopObserving(Observer<Section, Message, Object> observer) {
        observers.remove(observer);
    }

    /** Tells the observers and the change stream about a message of this section. */
    public void notifyObservers(Message message, Object arg) {
        for (Observer<Section, Message, Object> observer : observers) {
            observer.onNotify(this, message, arg);
        }
        messages.onNext(new Pair<>(message, arg));
    }

    public void postMessage(Message message, Object arg) {
        notifyObservers(message, arg);
    }

    public void sendMessage(Message message, Object arg) {
        notifyObservers(message, arg);
    }

    /** The messages of this section with their arguments, as they happen. */
    public Observable<Pair<Message, Object>> getSectionChangedObservable() {
        return messages;
    }

    public EventBus<SectionItemEvent, ItemEventType> getItemEvents() {
        return itemEvents;
    }

    public EventBus<SectionItemEvent, ItemEventType> getItemEventBus() {
        return itemEvents;
    }

    public void publishChange(SectionChanged change) {
        changes.onNext(change);
    }

    public Observable<SectionChanged> observeChanges() {
        return changes;
    }

    @Override
    public String toString() {
        return "Section{" + getRemoteId() + "}";
    }

    // ---- nested types ----

    /** What the server said about the section at the start of its stream. */
    public static class Meta {
        public Image mastheadLogoLight;
        public Image mastheadLogoDark;
        public String description;
        public boolean numbered;
        public Image topicImage;
        public boolean magazineContributorsCanInviteOthers;
        public String contentService;
        public String partnerId;
        public String ecommerceCheckoutURL;
        public String campaignTarget;
        public String authorDisplayName;
        public String authorUsername;
        public String authorDescription;
        public Image authorImage;
        public String magazineTarget;
        public String magazineVisibility;
        public boolean canAddToFlipboard = true;
        public boolean isMember;
        public String joinTarget;
        public FeedItem reason;
        public Author sponsoredAuthor;
        public AdHints adHints;
        public String noItemsText;
        public boolean dynamicFeed;
        /** The remote id of the topic a board was made from. */
        public String rootTopic;
        public FeedSectionLink profileSectionLink;
        public String briefingSectionImageUrl;
        public List<Metric> profileMetrics;
        public long lastShownFollowDiscoveryTimeMillis;

        public String getMagazineTarget() {
            return magazineTarget;
        }

        public boolean isMember() {
            return isMember;
        }

        public String getAuthorUsername() {
            return authorUsername;
        }

        public boolean getMagazineContributorsCanInviteOthers() {
            return magazineContributorsCanInviteOthers;
        }

        public AdHints getAdHints() {
            return adHints;
        }

        public String getRootTopic() {
            return rootTopic;
        }

        public void setRootTopic(String rootTopic) {
            this.rootTopic = rootTopic;
        }

        public FeedSectionLink getProfileSectionLink() {
            return profileSectionLink;
        }

        public long getLastShownFollowDiscoveryTimeMillis() {
            return lastShownFollowDiscoveryTimeMillis;
        }

        public void setMastheadLogoDark(Image mastheadLogoDark) {
            this.mastheadLogoDark = mastheadLogoDark;
        }

        public void setDynamicFeed(boolean dynamicFeed) {
            this.dynamicFeed = dynamicFeed;
        }
    }

    /** Messages a section sends its observers while it is fetched. */
    public enum Message {
        ACCEPT_INVITE, END_UPDATE, EXCEPTION, RELOGIN,
        /** A fetch started (payload true) or stopped (false). */
        IN_PROGRESS;

        /** True for the messages that end a fetch. */
        public boolean isEndMessage() {
            return this == END_UPDATE || this == EXCEPTION || this == RELOGIN;
        }
    }

    /** Tags of the item events, so they can be filtered by kind. */
    public enum ItemEventType {
        FETCH_TRIGGERED, FETCH_STARTED, NEW_ITEM, METADATA_PROCESSED, FETCH_ENDED, ERROR
    }

    /** Tags of the section-wide events. */
    public enum SectionEventType {
        META_MODIFIED, CONTRIBUTORS_UPDATED, IS_UP_TO_DATE
    }

    /** What happens while a section's items are fetched, in the order it happens. */
    public abstract static class SectionItemEvent extends EventBus.Event<ItemEventType> {
        private final boolean loadingMore;

        SectionItemEvent(ItemEventType type, boolean loadingMore) {
            super(type);
            this.loadingMore = loadingMore;
        }

        /** True while loading more (a later page), false for a fetch from the start. */
        public boolean isRefresh() {
            return loadingMore;
        }

        public static class FetchTriggered extends SectionItemEvent {
            public FetchTriggered(boolean loadingMore) {
                super(ItemEventType.FETCH_TRIGGERED, loadingMore);
            }
        }

        public static class FetchStarted extends SectionItemEvent {
            public FetchStarted(boolean loadingMore) {
                super(ItemEventType.FETCH_STARTED, loadingMore);
            }
        }

        public static class NewItem extends SectionItemEvent {
            public final FeedItem item;

            public NewItem(boolean loadingMore, FeedItem item) {
                super(ItemEventType.NEW_ITEM, loadingMore);
                this.item = item;
            }

            public FeedItem item() {
                return item;
            }
        }

        public static class MetadataProcessed extends SectionItemEvent {
            public MetadataProcessed(boolean loadingMore) {
                super(ItemEventType.METADATA_PROCESSED, loadingMore);
            }
        }

        public static class FetchEnded extends SectionItemEvent {
            public FetchEnded(boolean loadingMore) {
                super(ItemEventType.FETCH_ENDED, loadingMore);
            }
        }

        public static class Error extends SectionItemEvent {
            public final Throwable throwable;

            public Error(boolean loadingMore, Throwable throwable) {
                super(ItemEventType.ERROR, loadingMore);
                this.throwable = throwable;
            }
        }
    }

    /** Events about a section as a whole, posted on {@link Section#eventBus}. */
    public abstract static class SectionEvent extends EventBus.Event<SectionEventType> {
        public final Section section;

        SectionEvent(SectionEventType type, Section section) {
            super(type);
            this.section = section;
        }

        /** The section's meta data (e.g. membership) changed. */
        public static class MetaModified extends SectionEvent {
            public MetaModified(Section section) {
                super(SectionEventType.META_MODIFIED, section);
            }
        }

        public static class ContributorsUpdated extends SectionEvent {
            public ContributorsUpdated(Section section) {
                super(SectionEventType.CONTRIBUTORS_UPDATED, section);
            }
        }

        /** A refresh found nothing new. */
        public static class IsUpToDate extends SectionEvent {
            public IsUpToDate(Section section) {
                super(SectionEventType.IS_UP_TO_DATE, section);
            }
        }
    }

    /** Changes the server announces for a section while it is fetched. */
    public abstract static class SectionChanged {

        /** The user was invited to contribute to this magazine. */
        public static class InviteToContribute extends SectionChanged {
            public final Invite invite;

            public InviteToContribute(Invite invite) {
                this.invite = invite;
            }
        }
    }

    /** A section recommended to follow, as the follow discovery list shows it. */
    public static class RecommendationItem {
        public String remoteId;
        public String title;
        public String description;
        public Image image;
        public String followers;

        public String getSectionId() {
            return remoteId;
        }

        public RecommendationItem(ContentGuideItem item) {
            this.remoteId = item.remoteid;
            this.title = item.title;
            this.description = item.description;
            this.image = item.image;
        }
    }
}
