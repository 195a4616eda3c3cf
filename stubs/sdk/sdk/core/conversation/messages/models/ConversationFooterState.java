package sdk.core.conversation.messages.models;

/**
 * Stand-in for the support SDK's states of a conversation's footer (the SDK is not served), as
 * the footer adapter tells them apart.
 */
public enum ConversationFooterState {
    NONE, CONVERSATION_ENDED_MESSAGE, START_NEW_CONVERSATION, CSAT_RATING, ARCHIVAL_MESSAGE
}
