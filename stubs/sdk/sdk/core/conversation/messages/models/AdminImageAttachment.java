package sdk.core.conversation.messages.models;

/**
 * Stand-in for the support SDK's model of an image that an agent attached (the SDK is not
 * served): its size, the local paths of its thumbnail and of the image once downloaded, and its
 * download state.
 */
public class AdminImageAttachment extends AdminMessage {
    public enum State { DOWNLOAD_NOT_STARTED, THUMBNAIL_DOWNLOADING, THUMBNAIL_DOWNLOADED, IMAGE_DOWNLOADING, IMAGE_DOWNLOADED }

    public State state = State.DOWNLOAD_NOT_STARTED;
    public long size;
    /** Where the backend serves the file. */
    public String url;
    public String thumbnailFilePath;
    public String imageFilePath;

    public AdminImageAttachment(long size, long epochTime) {
        super(null, epochTime);
        this.size = size;
    }

    public String getThumbnailFilePath() {
        return thumbnailFilePath;
    }

    public String getImageFilePath() {
        return imageFilePath;
    }

    public String getFormattedFileSize() {
        return formatFileSize(size);
    }
}
