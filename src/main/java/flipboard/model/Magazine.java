/*
 * Describes a magazine as public fields, built either empty or from a section link, with helpers
 * for its visibility and for its remote id without the signed-in prefix.
 */
package flipboard.model;

import flipboard.service.MagazineVisibility;

/**
 * A magazine the user owns or contributes to.
 */
public class Magazine {

    public String remoteid;
    public String magazineTarget;
    public String title;
    public String description;
    public String service;
    public String feedType;
    public String imageURL;
    public Image image;
    public Author author;
    public String magazineCategory;
    /**
     * Starts public; the link constructor overwrites it from the link's private flag.
     */
    public MagazineVisibility magazineVisibility = MagazineVisibility.publicMagazine;
    public boolean magazineContributorsCanInviteOthers;
    public boolean magazineIsDefault;

    public Magazine() {
    }

    /**
     * Copies only what a link carries; magazineTarget, imageURL, author and magazineCategory stay
     * null, and both flags stay false.
     */
    public Magazine(FeedSectionLink link) {
        this.remoteid = link.remoteid;
        this.title = link.title;
        this.description = link.description;
        this.service = link.service;
        this.feedType = link.feedType;
        this.image = link.image;
        this.magazineVisibility = link._private ? MagazineVisibility.privateMagazine : MagazineVisibility.publicMagazine;
    }

    /**
     * Anything but private counts as visible, null included.
     */
    public boolean isMagazineVisible() {
        return magazineVisibility != MagazineVisibility.privateMagazine;
    }

    /** The remote id without the "auth/" prefix of a signed-in user's magazine ids. */
    public String getAuthStrippedRemoteId() {
        // For example "auth/abc" yields "abc"; a null id or one without the prefix comes back
        // unchanged.
        if (remoteid != null && remoteid.startsWith("auth/")) {
            return remoteid.substring("auth/".length());
        }
        return remoteid;
    }
}
