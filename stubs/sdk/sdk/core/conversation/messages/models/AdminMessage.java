package sdk.core.conversation.messages.models;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the support SDK's model of a message sent by a support agent (the SDK is not
 * served). It holds only what the conversation adapters read: the body and the shown date.
 */
public class AdminMessage {
    public String body;
    /** When the message was sent, in milliseconds since the epoch. */
    public long epochTime;

    public AdminMessage(String body, long epochTime) {
        this.body = body;
        this.epochTime = epochTime;
    }

    public String getDisplayedDate() {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault())
                .format(new Date(epochTime));
    }

    /** A byte count as the user reads it: "512 B", "2.5 KB", "1.2 MB". */
    static String formatFileSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        if (bytes < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB", bytes / 1024.0);
        }
        return String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024.0));
    }
}
