/*
 * Models one feed item that Gson fills from the server's JSON; any of its many optional fields may
 * be null. The type string, sometimes together with fields such as vast, script or sidebarType,
 * decides which is-predicate holds, and so how the item is shown. Items nest through refersTo,
 * items and inlineItems, and several getters walk that tree to pick the item, image or link to
 * use. Social counts live in commentary. setLiked, setActivity and setNewCommentary replace or
 * change it and tell registered observers on the main thread. Transient fields hold cached text,
 * timing and live ad SDK objects, which Gson neither reads nor writes.
 */
package flipboard.model;

import android.text.Html;

import com.google.gson.annotations.SerializedName;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import flipboard.model.ads.AdSize;
import flipboard.service.Account2;
import flipboard.service.AdManager2;
import flipboard.service.ServiceRegistry;

/**
 * One item of a feed as the server streams it: a post, status, image, video, album, group,
 * sidebar, ad or one of the meta items that open and close a section's stream. Gson fills the
 * fields from the JSON keys of the same name.
 */
public class FeedItem {

    /** Narrower images look blurred when shown edge to edge. */
    private static final int MIN_FULL_BLEED_WIDTH = 640;

    // Identity
    public String id;
    /**
     * The string every is-predicate below compares against; when it is null and there are no child
     * items, isEmpty reports true.
     */
    public String type;
    public String action;
    public String remoteid;
    public String service;
    public String feedType;
    public String sectionID;
    public String socialId;
    public String flipboardSocialActivityId;
    public String itemActivityId;
    public String partnerID;
    public String groupId;
    public String sidebarType;
    /** The counts a sidebar item carries (followers, articles...). */
    public List<Metric> metrics;
    /** What a sidebar item is for (e.g. "magazines", a group's header) and where it shows. */
    public String usageType;
    public List<SidebarGroup.RenderHints> renderHints;
    public String notificationType;
    public String language;
    public String contentService;
    public String magazineTarget;
    public String magazineVisibility;
    public boolean _private;
    public int nsfw;

    // Text
    public String title;
    public String subtitle;
    /** On a notification: the title of the item or section it is about. */
    public String contentTitle;
    public String description;
    public String excerptText;
    public String text;
    public String caption;
    public String captionText;
    public String fullText;
    public String publisher;
    public String imageAttribution;
    public String noItemsText;
    public String cta_text;
    public String callToActionText;
    public FeedItem reason;
    /**
     * A transient cache filled by getPlainText. The two stripped fields below are not transient,
     * so Gson reads and writes them along with the item, and their setters can fill them directly.
     */
    private transient String plainText;
    private String strippedTitle;
    private String strippedExcerptText;

    // Authors
    public String authorDisplayName;
    public String authorUsername;
    public String userid;
    public Image authorImage;
    public FeedSectionLink authorSectionLink;

    // Links
    public String sourceURL;
    public String sourceAMPURL;
    public String sourceDomain;
    public String articleUrl;
    public String actionURL;
    public String h264URL;
    public String videoClipURL;
    public String videoSiteURL;
    public String videoEmbedHTML;
    public String videoService;
    public String audioURL;
    public String imageUrl;
    public String backgroundColor;
    public String textColor;
    public List<String> urls;
    public List<String> urlsToPrepareForMinimalOffline;
    /** On the end-of-stream item: the key of the next page of the feed, null at its end. */
    @SerializedName(value = "pageKey", alternate = {"nextPageKey"})
    public String nextPageKey;
    public String dfp_unit_id;

    // Media
    public Image image;
    public Image posterImage;
    public Image coverImage;
    /** On a notification: the picture of the item or section it is about. */
    public Image contentImage;
    public List<Image> images;
    public int width;
    public int height;
    public int imageCount;
    public boolean isMultiPage;

    // Relations
    public FeedItem refersTo;
    public List<FeedItem> items;
    public List<FeedItem> referredByItems;
    public List<FeedItem> crossPosts;
    public List<FeedItem> similarItems;
    public List<FeedItem> inlineItems;
    /**
     * Transient, so it is never filled from JSON; only code that sets it after parsing makes
     * getParentGroup return non-null.
     */
    public transient FeedItem parentGroup;
    public FeedSection section;
    public FeedSectionLink detailSectionLink;
    public FeedSectionLink magazineSectionLink;
    public FeedSectionLink communitySectionLink;
    public FeedSectionLink topicSectionLink;
    public FeedSectionLink moreStoriesUserSectionLink;
    public List<FeedSectionLink> sectionLinks;
    /**
     * Starts as an empty list, so it is non-null when the JSON has no such key.
     */
    public List<FeedSectionLink> relatedTopics = new ArrayList<>();
    public Invite invite;
    public UserServices user;
    public FeedItemCustomizer customizer;
    public List<OverlayCustomizations> overlayCustomizations;
    public RenderHints itemRenderHints;
    /** How the server asks a group (a sponsored collection) to be laid out. */
    public RenderHints groupRenderHints;
    /**
     * Starts as an empty entry, so counts read 0 before any activity is fetched. It can still
     * become null through JSON or setNewCommentary, which is why readers check it.
     */
    public CommentaryResult.Item commentary = CommentaryResult.Item.make();
    /**
     * Stays 0 until setActivity runs, so shouldFetchActivity returns true for every non-negative
     * time until then.
     */
    private transient long activityExpiry;

    // Social state
    public boolean canLike;
    public boolean canReply;
    public boolean canShare;
    public boolean canShareLink;
    public boolean canRead;
    public boolean canUnread;
    public boolean liked;
    public boolean shared;
    public boolean isRead;
    public boolean hideCaretIcon;
    public boolean hideCaptionInAttribution;
    public boolean grouped;
    public boolean pinnedNotification;
    public boolean preselected;
    public boolean wantsFullPage;
    public boolean isRetweetText;
    public boolean isGoogleReaderItem;
    public long dateCreated;
    public float prominence;

    // Stream control
    public boolean eos;
    public boolean neverLoadMore;
    public int noItemStatus = -1;
    public Map<String, String> kvs;

    // Ads
    public Ad flintAd;
    public AdMetricValues metricValues;
    public AdSize size;
    /**
     * When non-null, the item counts as a video ad whatever its type.
     */
    public String vast;
    public Ad.VideoInfo videoInfo;
    /**
     * When non-null, the item is an ad drawn in a web view (see isAdWithWebView).
     */
    public String script;
    /**
     * Private; getClickValue falls back to the ad's click value when this is null.
     */
    private String clickValue;
    public List<String> clickTrackingUrls;
    public int minDfpAdWidth;
    public int minDfpAdHeight;
    public int maxDfpAdWidth;
    public int maxDfpAdHeight;
    public boolean meteringEnabled;
    /**
     * Live objects of the ad libraries, attached after parsing; transient, so they are never
     * serialized with the item.
     */
    public transient AdManager2.AdHolder adHolder;
    public transient UnifiedNativeAd dfpUnifiedNativeAd;
    public transient NativeCustomTemplateAd dfpNativeCustomTemplateAd;
    public transient NativeAd facebookNativeAd;

    /**
     * Created on the first addObserver. Every access goes through this object's monitor, so adding
     * and removing can race with notification.
     */
    private transient List<CommentaryChangedObserver> observers;

    /**
     * Gson uses this no-argument constructor, so the field initializers (commentary,
     * relatedTopics, noItemStatus) still apply to parsed items.
     */
    public FeedItem() {
    }

    public FeedItem(String type) {
        this.type = type;
    }

    /** An item that stands for the section the link points at. */
    public FeedItem(FeedSectionLink link) {
        // The item's own fields and a new FeedSection both copy the link. The section takes only
        // the identity fields, not sourceURL, image or userID. The link becomes the single entry
        // of sectionLinks.
        this.type = "section";
        this.remoteid = link.remoteid;
        this.title = link.title;
        this.description = link.description;
        this.service = link.service;
        this.feedType = link.feedType;
        this.sourceURL = link.sourceURL;
        this.image = link.image;
        this._private = link._private;
        this.userid = link.userID;
        this.sectionLinks = new ArrayList<>();
        this.sectionLinks.add(link);
        FeedSection linked = new FeedSection();
        linked.remoteid = link.remoteid;
        linked.title = link.title;
        linked.description = link.description;
        linked.service = link.service;
        linked.feedType = link.feedType;
        linked._private = link._private;
        this.section = linked;
    }

    /** Told when the commentary (likes, comments, shares) of an item changes. */
    public interface CommentaryChangedObserver {
        void onCommentaryChanged(FeedItem item);
    }

    /** Layout hints the server attaches to an item. */
    public static class RenderHints {
        public String type;
        public String style;
        public String galleryId;
        public String galleryTitle;
        /** The layout boxes of a gallery's items. */
        public List<Object> galleryLayout;
        /** Which of the gallery's layout boxes this item fills. */
        public int galleryLayoutBoxIndex;
        public boolean autoplayWithoutSound;
        public String preferredLayoutStyle;
    }

    // ---- identity and type ----

    /** The DFP ad unit of the companion ad a sponsored collection comes with. */
    public String getDfpUnitId() {
        return dfp_unit_id;
    }

    /** True when both items point at the same source page. */
    public boolean hasSameSourceUrl(FeedItem other) {
        // False when this item has no sourceURL, even if the other one has none either.
        return sourceURL != null && other != null && sourceURL.equals(other.sourceURL);
    }

    public String getId() {
        return id;
    }

    public String getIdString() {
        return id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isType(String type) {
        // Calls equals on the argument, so a null argument throws a NullPointerException; a null
        // this.type just gives false.
        return type.equals(this.type);
    }

    public String getRemoteid() {
        return remoteid;
    }

    public String getService() {
        return service;
    }

    public String getSectionID() {
        return sectionID;
    }

    public String getSocialId() {
        // Falls back to id. For example, socialId null and id "a1" gives "a1".
        return socialId != null ? socialId : id;
    }

    public String getItemActivityId() {
        // A chain of fallbacks: itemActivityId, else socialId, else id. With only id "a1" set, the
        // result is "a1"; with all three null, it is null.
        return itemActivityId != null ? itemActivityId : getSocialId();
    }

    public String getPartnerID() {
        return partnerID;
    }

    public String getMagazineTarget() {
        return magazineTarget;
    }

    public String getContentService() {
        // The service the content comes from, else the item's own service.
        return contentService != null ? contentService : service;
    }

    public String getNextPageKey() {
        return nextPageKey;
    }

    public String getPublisher() {
        return publisher;
    }

    public boolean isPost() {
        return "post".equals(type);
    }

    public boolean isStatus() {
        return "status".equals(type);
    }

    public boolean isImage() {
        return "image".equals(type);
    }

    public boolean isVideo() {
        return "video".equals(type);
    }

    public boolean isAudio() {
        return "audio".equals(type);
    }

    public boolean isAlbum() {
        return "album".equals(type);
    }

    public boolean isGroup() {
        return "group".equals(type);
    }

    public boolean isSection() {
        return "section".equals(type);
    }

    public boolean isSectionCover() {
        return "sectionCover".equals(type);
    }

    public boolean isSidebar() {
        return "sidebar".equals(type);
    }

    public boolean isPagebox() {
        return "pagebox".equals(type);
    }

    /** The rate-me page that SectionPaginator places in a feed. */
    public boolean isRateMe() {
        return "synthetic-rate-me".equals(type);
    }

    public boolean isRoundUp() {
        return "roundup".equals(type);
    }

    public boolean isPromotedAction() {
        return "promotedAction".equals(type);
    }

    public boolean isActivityItem() {
        return "activity".equals(type);
    }

    public boolean isStoryBoard() {
        // sidebarType wins over feedType when both are set. For example, type "group", sidebarType
        // null and feedType "storyboard" gives true, while sidebarType "x" gives false whatever
        // the feedType.
        return isGroup() && "storyboard".equals(sidebarType != null ? sidebarType : feedType);
    }

    public boolean isNativeAd() {
        return "native-ad".equals(type);
    }

    public boolean isMraidAd() {
        return "mraid".equals(type);
    }

    public boolean isMraidAdx() {
        return "mraid-adx".equals(type);
    }

    public boolean isMraidAdxFullBleed() {
        // An mraid-adx item counts as full bleed only when its size is known and gives a width of
        // zero or less.
        return isMraidAdx() && size != null && size.width <= 0;
    }

    public boolean isVideoAd() {
        // A non-null vast makes any item a video ad, not only those typed "video-ad".
        return "video-ad".equals(type) || vast != null;
    }

    public boolean isVast() {
        return vast != null;
    }

    public boolean isAdWithWebView() {
        return isMraidAd() || isMraidAdx() || script != null;
    }

    public boolean isAMP() {
        return sourceAMPURL != null;
    }

    public boolean isFlipmagItem() {
        // Matches by type, or by a source URL that starts with the "flipmag:" scheme.
        return "flipmag".equals(type) || (sourceURL != null && sourceURL.startsWith("flipmag:"));
    }

    public boolean isEmpty() {
        return type == null && (items == null || items.isEmpty());
    }

    public boolean isLiked() {
        return liked;
    }

    public boolean getLiked() {
        return liked;
    }

    /** A change also changes the like count and tells the observers (the like buttons). */
    public void setLiked(boolean liked) {
        // Returning on no change keeps the like count from moving twice. For example, with
        // likeCount 4, setLiked(true) makes it 5, and a second setLiked(true) leaves it at 5.
        if (this.liked == liked) {
            return;
        }
        this.liked = liked;
        if (commentary != null) {
            // The count is not clamped, so unliking at count 0 gives -1.
            commentary.likeCount += liked ? 1 : -1;
        }
        // Observers are told even when commentary is null, since liked itself changed.
        notifyCommentaryChanged();
    }

    /** Marks the item as shared by the user. */
    public void setShared() {
        // One-way; nothing here clears shared.
        this.shared = true;
    }

    public boolean isAttributionTweet() {
        return isStatus() && "twitter".equals(service);
    }

    public boolean isAttributionAdd() {
        // Only the first referring item's action decides, here and in isAttributionLike.
        return referredByItems != null && !referredByItems.isEmpty() && "add".equals(referredByItems.get(0).action);
    }

    public boolean isAttributionLike() {
        return referredByItems != null && !referredByItems.isEmpty() && "like".equals(referredByItems.get(0).action);
    }

    public boolean isAuthor(Account2 user) {
        // False when there is no account or the item has no userid.
        return user != null && userid != null && userid.equals(user.getUid());
    }

    // ---- related items ----

    /** The item whose content this item shows: the item it refers to, else itself. */
    public FeedItem getPrimaryItem() {
        // Recursive, so it follows refersTo to the end of the chain; the chain must not loop back
        // on itself. findOriginal, by contrast, steps only once.
        return refersTo != null ? refersTo.getPrimaryItem() : this;
    }

    /** The original of a status or wrapper: the item it points at, else itself (a status of its own). */
    public FeedItem findOriginal() {
        return refersTo != null ? refersTo : this;
    }

    public FeedItem getParentGroup() {
        return parentGroup;
    }

    public Image getPosterImage() {
        return posterImage;
    }

    public FeedItem getRefersTo() {
        return refersTo;
    }

    public FeedItem getMainItem() {
        // The first child when there are children, else refersTo, which may itself be null.
        if (items != null && !items.isEmpty()) {
            return items.get(0);
        }
        return refersTo;
    }

    public FeedItem getCaptionItem() {
        // The item is its own caption item when either caption field is set.
        return caption != null || captionText != null ? this : null;
    }

    public FeedItem getItemForFlipboardLike() {
        FeedItem primary = getPrimaryItem();
        // Likes go to the primary item when that item allows liking, else to this wrapper.
        return primary.canLike ? primary : this;
    }

    public FeedItem getInlineH264VideoItem() {
        if (inlineItems != null) {
            for (FeedItem inline : inlineItems) {
                if (inline.h264URL != null) {
                    return inline;
                }
            }
        }
        return null;
    }

    public FeedItem getInlineH264OrYoutubeVideoItem() {
        // An inline item with an H.264 URL is preferred even if a YouTube video comes earlier in
        // the list.
        FeedItem h264 = getInlineH264VideoItem();
        if (h264 != null) {
            return h264;
        }
        if (inlineItems != null) {
            for (FeedItem inline : inlineItems) {
                if (inline.isVideo() && "youtube".equals(inline.videoService)) {
                    return inline;
                }
            }
        }
        return null;
    }

    public List<String> getUrls() {
        return urls;
    }

    public List<FeedItem> getItems() {
        return items;
    }

    public List<FeedItem> getInlineItems() {
        return inlineItems;
    }

    public List<FeedItem> getReferredByItems() {
        return referredByItems;
    }

    public boolean hasReferredByItems() {
        return referredByItems != null && !referredByItems.isEmpty();
    }

    public List<FeedItem> getCrossPosts() {
        return crossPosts;
    }

    public FeedSection getSection() {
        return section;
    }

    public FeedSectionLink getAuthorSectionLink() {
        return authorSectionLink;
    }

    public List<FeedSectionLink> getSectionLinks() {
        return sectionLinks;
    }

    public FeedSectionLink findMagazineSectionLink() {
        // An explicit magazine link wins over scanning sectionLinks. The scan matches on either
        // the link's type or its feedType being "magazine".
        if (magazineSectionLink != null) {
            return magazineSectionLink;
        }
        if (sectionLinks != null) {
            for (FeedSectionLink link : sectionLinks) {
                if ("magazine".equals(link.type) || "magazine".equals(link.feedType)) {
                    return link;
                }
            }
        }
        return null;
    }

    public FeedSectionLink getMoreStoriesSectionLink() {
        // Falls back to the author's section link when no more-stories link was sent.
        return moreStoriesUserSectionLink != null ? moreStoriesUserSectionLink : authorSectionLink;
    }

    public boolean hasReason() {
        // A reason without text counts as no reason.
        return reason != null && reason.text != null;
    }

    public FeedItem getReason() {
        return reason;
    }

    public boolean hasServiceItem() {
        // A null service counts as no service item, as does "flipboard".
        return service != null && !"flipboard".equals(service);
    }

    public boolean hasSocialContext() {
        // True when any one of the three counts is positive; false when commentary is null.
        return commentary != null && (commentary.commentCount > 0 || commentary.likeCount > 0 || commentary.shareCount > 0);
    }

    public boolean hasItemActionBarAttribution() {
        return hasReferredByItems() || isStatus();
    }

    public boolean hasDoubleChinAttribution() {
        // Needs at least two referring items.
        return hasReferredByItems() && referredByItems.size() > 1;
    }

    public boolean hasRetweetAttribution() {
        // A tweet that points at nothing is not a retweet.
        return isAttributionTweet() && refersTo != null;
    }

    public String getSectionIdToReportWhenFlagged() {
        return sectionID;
    }

    public String socialServiceName() {
        return getPrimaryItem().service;
    }

    public boolean canShareUrl() {
        // Needs both the flag and a source URL to share.
        return canShareLink && getSourceURL() != null;
    }

    public boolean canShare(boolean allowLink) {
        // With allowLink true, a shareable link is enough; otherwise only canShare counts.
        return canShare || (allowLink && canShareLink);
    }

    /** True when the item may be shared to the given service. */
    public boolean canShare(ConfigService service) {
        // canShareLink is not considered here. A null service only checks canShare, and a service
        // whose share icon style is "none" rules sharing out.
        return canShare && (service == null || !"none".equals(service.shareIconStyle));
    }

    public boolean canUnlike(ConfigService service) {
        // Looks only at the service's like icon style, not at canLike; a null service allows
        // unliking.
        return service == null || !"none".equals(service.likeIconStyle);
    }

    public boolean canFetchActivity() {
        // Needs some id in the activity-id chain, and native ads are never fetched for.
        return getItemActivityId() != null && !isNativeAd();
    }

    /** True once the social activity fetched last has expired (or none was fetched yet). */
    public boolean shouldFetchActivity(long now) {
        // The bound is inclusive. For example, with expiry 1000, a now of 999 gives false and a
        // now of 1000 gives true.
        return now >= activityExpiry;
    }

    /** Takes new social activity of the item; notify tells the observers. */
    public void setNewCommentary(CommentaryResult.Item activity, boolean notify) {
        // Unlike setActivity, this leaves activityExpiry alone, so the next fetch happens when it
        // would have anyway.
        this.commentary = activity;
        if (notify) {
            notifyCommentaryChanged();
        }
    }

    /** Stores freshly fetched social activity, valid until expiry, and tells the observers. */
    public void setActivity(CommentaryResult.Item activity, long expiry) {
        // The expiry is in the same units as the now later passed to shouldFetchActivity.
        this.commentary = activity;
        this.activityExpiry = expiry;
        notifyCommentaryChanged();
    }

    public ConfigService getContentConfigService() {
        // Looks the content service up by id in the registry. It returns null without a lookup
        // when no service name is known.
        String name = getContentService();
        return name != null ? ServiceRegistry.getServicesById().get(name) : null;
    }

    public boolean getMeteringEnabled() {
        return meteringEnabled;
    }

    // ---- text ----

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCaption() {
        return caption;
    }

    public String getCta_text() {
        return cta_text;
    }

    public String getCallToActionText() {
        return callToActionText;
    }

    public String getFullText() {
        return fullText;
    }

    public String getAuthorDisplayName() {
        return authorDisplayName;
    }

    public String getAuthorUsername() {
        return authorUsername;
    }

    public Image getAuthorImage() {
        return authorImage;
    }

    /** The text of the item without markup, worked out once. */
    public String getPlainText() {
        // Computed on the first call that finds text set, then kept for the object's life; a later
        // change to text is not reflected. While text is null, the result stays null.
        if (plainText == null && text != null) {
            plainText = stripHtml(text);
        }
        return plainText;
    }

    public String getStrippedTitle() {
        // Same lazy caching as getPlainText, but the setter can replace or clear the cached value,
        // and a null value is recomputed from title on the next call.
        if (strippedTitle == null && title != null) {
            strippedTitle = stripHtml(title);
        }
        return strippedTitle;
    }

    public void setStrippedTitle(String strippedTitle) {
        this.strippedTitle = strippedTitle;
    }

    public String getStrippedExcerptText() {
        if (strippedExcerptText == null && excerptText != null) {
            strippedExcerptText = stripHtml(excerptText);
        }
        return strippedExcerptText;
    }

    public void setStrippedExcerptText(String strippedExcerptText) {
        this.strippedExcerptText = strippedExcerptText;
    }

    private static String stripHtml(String html) {
        // Html.fromHtml turns markup and entities into styled text; toString drops the styling and
        // trim removes leading and trailing whitespace.
        return Html.fromHtml(html).toString().trim();
    }

    public long getDateCreated() {
        return dateCreated;
    }

    // ---- links and media ----

    public String getSourceURL() {
        return sourceURL;
    }

    public void setSourceURL(String sourceURL) {
        this.sourceURL = sourceURL;
    }

    public String getSourceAMPURL() {
        return sourceAMPURL;
    }

    public String getH264URL() {
        return h264URL;
    }

    public String getVideoService() {
        return videoService;
    }

    public String getCustomizerVideoUrl() {
        return customizer != null ? customizer.url : null;
    }

    public String getAudioURL() {
        return audioURL;
    }

    public String getImageUrl() {
        // An explicit image URL wins. Otherwise it takes the largest URL of the image
        // getAvailableImage picks, or null when there is none.
        if (imageUrl != null) {
            return imageUrl;
        }
        Image available = getAvailableImage();
        return available != null ? available.getLargestAvailableUrl() : null;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    /** The image to show for the item: its own, else its primary item's, else a child's. */
    public Image getAvailableImage() {
        // The search order is: its own image, then the referred item (searched in full), then each
        // child in turn (searched in full), then only the direct images of the inline items. For
        // example, a group with no image whose second child has one returns that child's image.
        if (image != null) {
            return image;
        }
        if (refersTo != null) {
            Image referred = refersTo.getAvailableImage();
            if (referred != null) {
                return referred;
            }
        }
        if (items != null) {
            for (FeedItem child : items) {
                Image childImage = child.getAvailableImage();
                if (childImage != null) {
                    return childImage;
                }
            }
        }
        if (inlineItems != null) {
            for (FeedItem inline : inlineItems) {
                if (inline.image != null) {
                    return inline.image;
                }
            }
        }
        return null;
    }

    /** Up to max images of this item and its inline items that may be cropped. */
    public List<Image> getCroppableImages(int max) {
        List<Image> result = new ArrayList<>();
        // The item's own image is added before max is checked, so even with max 0 the list can
        // hold that one image.
        if (image != null && !image.noCrop) {
            result.add(image);
        }
        if (images != null) {
            for (Image candidate : images) {
                // The limit is checked before each further add, so no more than max images come
                // from the lists below.
                if (result.size() >= max) {
                    break;
                }
                // contains uses equals, so an image already taken, such as the main image repeated
                // in images, is not added twice.
                if (!candidate.noCrop && !result.contains(candidate)) {
                    result.add(candidate);
                }
            }
        }
        if (inlineItems != null) {
            for (FeedItem inline : inlineItems) {
                if (result.size() >= max) {
                    break;
                }
                if (inline.image != null && !inline.image.noCrop && !result.contains(inline.image)) {
                    result.add(inline.image);
                }
            }
        }
        return result;
    }

    /**
     * True when the item's image may fill an area of the page edge to edge: the area's width and
     * height are fractions of the page, so the image must be a large photo (not a graphic) whose
     * shape is close to the area's.
     */
    public boolean canShowFullBleedImage(float areaWidth, float areaHeight) {
        Image available = getAvailableImage();
        // Small images, graphics and images without valid dimensions are rejected. A zero or
        // negative area height is rejected before the division below.
        if (available == null || !available.hasValidDimensions() || available.isGraphic
                || available.original_width < MIN_FULL_BLEED_WIDTH || areaHeight <= 0f) {
            return false;
        }
        // Compares the image's aspectRatio() with the area's width over height. For example,
        // aspectRatio() 1.5 on a 0.5 by 0.5 area gives 1.5 and passes, while a 0.25 by 0.75 area
        // gives 4.5 and fails.
        float ratio = available.aspectRatio() / (areaWidth / areaHeight);
        // Both bounds are exclusive: the shapes must be within a factor of two of each other,
        // either way.
        return ratio > 0.5f && ratio < 2f;
    }

    // ---- ads ----

    public Ad getFlintAd() {
        return flintAd;
    }

    /** The URL a click on this ad item reports to: its own, else its ad's. */
    public String getClickValue() {
        // The item's own click value wins, then the ad's; null when neither is set.
        return clickValue != null ? clickValue : flintAd != null ? flintAd.click_value : null;
    }

    public AdMetricValues getAdMetricValues() {
        return metricValues;
    }

    public void setAdMetricValues(AdMetricValues values) {
        this.metricValues = values;
    }

    public AdHints getAdhints() {
        // Null for items that carry no ad.
        return flintAd != null ? flintAd.getPretaggingAdHints() : null;
    }

    public String getVAST() {
        return vast;
    }

    public Ad.VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public UnifiedNativeAd getDfpUnifiedNativeAd() {
        return dfpUnifiedNativeAd;
    }

    public NativeCustomTemplateAd getDfpNativeCustomTemplateAd() {
        return dfpNativeCustomTemplateAd;
    }

    // ---- observers ----

    public synchronized void addObserver(CommentaryChangedObserver observer) {
        // Synchronized with removeObserver and with the copy in notifyCommentaryChanged, so the
        // list is never changed while it is being copied.
        if (observers == null) {
            observers = new ArrayList<>();
        }
        observers.add(observer);
    }

    public synchronized void removeObserver(CommentaryChangedObserver observer) {
        if (observers != null) {
            observers.remove(observer);
        }
    }

    /** Tells every observer, on the main thread, that this item's commentary changed. */
    public void notifyCommentaryChanged() {
        // Off the main thread, the call reposts itself to the main thread and returns at once.
        // Observers are then called once, on the main thread, after the caller has moved on.
        if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
            flipboard.service.FlipboardManager.getInstance().postToMainThread(this::notifyCommentaryChanged);
            return;
        }
        List<CommentaryChangedObserver> copy;
        synchronized (this) {
            if (observers == null) {
                return;
            }
            // Observers are called on a copy, outside the lock. An observer can therefore add or
            // remove observers during its callback without disturbing the loop, and the lock is
            // not held while calling out.
            copy = new ArrayList<>(observers);
        }
        for (CommentaryChangedObserver observer : copy) {
            observer.onCommentaryChanged(this);
        }
    }

    @Override
    public String toString() {
        // Shows only type and id, enough to tell items apart in logs.
        return "FeedItem{" + type + ", " + id + "}";
    }
}
