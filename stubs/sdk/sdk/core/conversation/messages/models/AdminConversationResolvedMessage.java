package sdk.core.conversation.messages.models;

/**
 * Stand-in for the support SDK's model of the agent's note that the conversation is resolved (the SDK is
 * not served); its text is the adapter's own string, only its date is read.
 */
public class AdminConversationResolvedMessage extends AdminMessage {
    public AdminConversationResolvedMessage(long epochTime) {
        super(null, epochTime);
    }
}
