package sdk.core.conversation.messages.models;

/**
 * Stand-in for the support SDK's model of a review prompt's action (the SDK is not served): it
 * can be acted on until it is answered.
 */
public class AdminReviewAction extends AdminMessage {
    public boolean isAnswered;

    public AdminReviewAction(long epochTime) {
        super(null, epochTime);
    }

    public boolean isActionable() {
        return !isAnswered;
    }
}
