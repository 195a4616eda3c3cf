package sdk.core.conversation.messages.models;

/**
 * Stand-in for the support SDK's model of an agent's request that the user review the app (the
 * SDK is not served): whether it was answered and whether its button may be tapped.
 */
public class AdminReviewRequest extends AdminMessage {
    public boolean isAnswered;
    public boolean isReviewButtonClickable = true;

    public AdminReviewRequest(long epochTime) {
        super(null, epochTime);
    }
}
