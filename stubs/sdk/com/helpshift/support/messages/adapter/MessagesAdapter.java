package com.helpshift.support.messages.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sdk.core.conversation.messages.models.AdminConversationResolvedMessage;
import sdk.core.conversation.messages.models.AdminGenericAttachment;
import sdk.core.conversation.messages.models.AdminImageAttachment;
import sdk.core.conversation.messages.models.AdminMessage;
import sdk.core.conversation.messages.models.AdminReviewAcceptedMessage;
import sdk.core.conversation.messages.models.AdminReviewRequest;

/**
 * Stand-in for the support SDK's list adapter of a conversation (the SDK is not served): each
 * message is shown by the SDK's message adapter of its model's type, and the agent's typing
 * indicator comes last while the agent types.
 */
public class MessagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** The models, and at the same index the adapter that shows them; the index is the view type. */
    private final List<Class<? extends AdminMessage>> types = Arrays.asList(AdminMessage.class, AdminImageAttachment.class,
            AdminGenericAttachment.class, AdminReviewRequest.class, AdminReviewAcceptedMessage.class, AdminConversationResolvedMessage.class);
    private final List<BaseMessageAdapter> adapters;
    private final AgentTypingAdapter agentTypingAdapter;
    private List<AdminMessage> messages = new ArrayList<>();
    private boolean agentTyping;

    public MessagesAdapter(Context context, BaseMessageAdapter.MessageItemClickListener listener) {
        adapters = Arrays.asList(new AdminTextAdapter(context), new ImageAttachmentAdapter(context), new GenericAttachmentAdapter(context),
                new ReviewRequestAdapter(context), new ReviewAcceptedAdapter(context), new ConversationResolvedAdapter(context));
        for (BaseMessageAdapter adapter : adapters) {
            adapter.setMessageItemClickListener(listener);
        }
        agentTypingAdapter = new AgentTypingAdapter(context);
    }

    public void setMessages(List<AdminMessage> messages, boolean agentTyping) {
        this.messages = messages;
        this.agentTyping = agentTyping;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return messages.size() + (agentTyping ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < messages.size() ? types.indexOf(messages.get(position).getClass()) : types.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType < types.size() ? adapters.get(viewType).onCreateViewHolder(parent) : agentTypingAdapter.createViewHolder(parent);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < messages.size()) {
            adapters.get(getItemViewType(position)).onBindViewHolder(holder, messages.get(position));
        }
    }
}
