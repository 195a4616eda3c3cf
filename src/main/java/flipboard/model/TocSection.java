/*
 * Holds what a followed section is (remote id, service, feed type, board and owner ids) and how
 * the contents shows it, with getters and setters over the same public fields, so callers may use
 * either. The user's stored state keeps a list of these as its tocSections.
 */
package flipboard.model;

import app.json.JsonModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The part of a section the user's table of contents keeps: what the section is and how it
 * shows in the contents, without its items.
 */
public class TocSection extends JsonModel {

    public String remoteid;
    public String title;
    public String description;
    public String service;
    public String feedType;
    public String imageUrl;
    public String boardId;
    public String userid;
    public String prominenceOverrideType;
    public boolean _private;
    public boolean isBlockingAuthor;
    public int version;
    public TopicInfo rootTopic;
    /**
     * Starts empty, so a section made by either constructor has a list to add to.
     */
    public List<TopicInfo> subsections = new ArrayList<>();
    /** The magazines a board is made of. */
    public List<FeedSectionLink> magazines = new ArrayList<>();

    public TocSection() {
    }

    /**
     * Sets only the remote id; every other field keeps its default of null, false, 0 or an empty
     * list.
     */
    public TocSection(String remoteid) {
        this.remoteid = remoteid;
    }

    public String getRemoteid() {
        return remoteid;
    }

    public void setRemoteid(String remoteid) {
        this.remoteid = remoteid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getFeedType() {
        return feedType;
    }

    public void setFeedType(String feedType) {
        this.feedType = feedType;
    }

    /** Sets the image URL the contents shows for the section. */
    public void setImage(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getBoardId() {
        return boardId;
    }

    public void setBoardId(String boardId) {
        this.boardId = boardId;
    }

    public void set_private(boolean isPrivate) {
        this._private = isPrivate;
    }

    /**
     * Returns the live list, not a copy, so adding to it changes this section.
     */
    public List<TopicInfo> getSubsections() {
        return subsections;
    }

    /**
     * Stores the caller's list itself, so later changes to it show here; null is kept as given.
     */
    public void setSubsections(List<TopicInfo> subsections) {
        this.subsections = subsections;
    }

    public TopicInfo getRootTopic() {
        return rootTopic;
    }

    public String getProminenceOverrideType() {
        return prominenceOverrideType;
    }

    public int getVersion() {
        return version;
    }
}
