package sdk.core.conversation.messages.models;

/**
 * Stand-in for the support SDK's model of the agent's thanks once the user reviewed the app (the SDK is
 * not served); its text is the adapter's own string, only its date is read.
 */
public class AdminReviewAcceptedMessage extends AdminMessage {
    public AdminReviewAcceptedMessage(long epochTime) {
        super(null, epochTime);
    }
}
