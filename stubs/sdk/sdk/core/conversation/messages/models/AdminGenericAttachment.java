package sdk.core.conversation.messages.models;

/**
 * Stand-in for the support SDK's model of a file that an agent attached (the SDK is not served):
 * its name, size and download state, as the conversation adapters read them.
 */
public class AdminGenericAttachment extends AdminMessage {
    public enum State { DOWNLOAD_NOT_STARTED, DOWNLOADING, DOWNLOADED }

    public State state = State.DOWNLOAD_NOT_STARTED;
    public String fileName;
    public long size;
    /** Where the backend serves the file. */
    public String url;

    public AdminGenericAttachment(String fileName, long size, long epochTime) {
        super(null, epochTime);
        this.fileName = fileName;
        this.size = size;
    }

    public String getFormattedFileSize() {
        return formatFileSize(size);
    }
}
