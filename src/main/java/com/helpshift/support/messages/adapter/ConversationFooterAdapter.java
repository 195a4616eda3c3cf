/*
 * Shows the footer at the end of the messages list according to a ConversationFooterState. A
 * single holder type serves every state. onBindViewHolder maps the state to a set of visibility
 * flags and applies them, so the same recycled view can move between states. The holder itself
 * takes new-conversation clicks and CSAT submissions and passes them to the
 * ConversationFooterClickListener given through setListener, ignoring them while none is set.
 */
package com.helpshift.support.messages.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import sdk.core.Ids;
import sdk.core.Layouts;
import sdk.core.Strings;
import sdk.core.conversation.messages.models.ConversationFooterState;
import com.helpshift.support.widget.CSATView;

/**
 * Adapter for the Messages list footer. It can be in any of the {@link ConversationFooterState}.
 */
public class ConversationFooterAdapter {
    /**
     * Context to use to access system resources.
     */
    private Context context;

    /**
     * The inner ViewHolder reads this each time an event arrives instead of copying it, so
     * replacing it through setListener also takes effect for holders that already exist.
     */
    ConversationFooterClickListener listener;

    public ConversationFooterAdapter(Context context) {
        this.context = context;
    }

    /**
     * Creates new ViewHolder used for all kind of {@link ConversationFooterState}.
     *
     * @param parent parent view for the footer view
     * @return the ViewHolder used for all kind of {@link ConversationFooterState}.
     */
    public ViewHolder createViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(Layouts.hs__messages_list_footer, parent, false);
        return new ViewHolder(itemView);
    }


    /**
     * Bind data to the ViewHolder based on the {@link ConversationFooterState}.
     *
     * @param holder           the ViewHolder which will display this view.
     * @param footerDataModel  the {@link ConversationFooterState} in which this footer needs to be displayed.
     */
    public void onBindViewHolder(ViewHolder holder, ConversationFooterState footerDataModel) {
        // The conversation-ended text is the default. START_NEW_CONVERSATION and any unlisted
        // state therefore show it too, and only CSAT_RATING replaces it.
        String footerText = context.getResources().getString(Strings.hs__conversation_end_msg);

        // These defaults describe a footer that shows only the message text; each case below
        // changes just the flags that differ from that.
        boolean showFooter = true;
        boolean displayFooterMessageText = true;
        boolean showNewConversationButton = false;
        boolean showCSAT = false;
        boolean showArchivalMessage = false;

        // For example, ARCHIVAL_MESSAGE hides the footer text but shows the archival view and the
        // new-conversation button. CSAT_RATING shows the confirmation text, the button and the
        // rating view.
        switch (footerDataModel) {
            case NONE:
                showFooter = false;
                displayFooterMessageText = false;
                break;
            case CONVERSATION_ENDED_MESSAGE:
                footerText = context.getResources().getString(Strings.hs__conversation_end_msg);
                break;
            case START_NEW_CONVERSATION:
                showNewConversationButton = true;
                break;
            case CSAT_RATING:
                footerText = context.getResources().getString(Strings.hs__confirmation_footer_msg);
                showNewConversationButton = true;
                showCSAT = true;
                break;
            case ARCHIVAL_MESSAGE:
                displayFooterMessageText = false;
                showArchivalMessage = true;
                showNewConversationButton = true;
                break;
            default:
        }

        // Each child view is set to visible or gone in both branches, because a recycled holder
        // may still carry the visibility from the state it was last bound to.
        if (showFooter) {
            holder.itemView.setVisibility(View.VISIBLE);

            if (displayFooterMessageText) {
                holder.footerMessageText.setText(footerText);
                holder.footerMessageText.setVisibility(View.VISIBLE);
            } else {
                holder.footerMessageText.setVisibility(View.GONE);
            }

            if (showNewConversationButton) {
                holder.newConversationContainer.setVisibility(View.VISIBLE);
                holder.newConversationButton.setOnClickListener(holder);
            } else {
                holder.newConversationContainer.setVisibility(View.GONE);
                holder.newConversationContainer.setOnClickListener(null);
            }

            if (showCSAT) {
                holder.csatView.setVisibility(View.VISIBLE);
                holder.csatView.setCSATListener(holder);
            } else {
                holder.csatView.setVisibility(View.GONE);
                holder.csatView.setCSATListener(null);
            }

            if (showArchivalMessage) {
                holder.archivalMessageView.setVisibility(View.VISIBLE);
            } else {
                holder.archivalMessageView.setVisibility(View.GONE);
            }

        } else {
            // With NONE the whole item is hidden and its children keep whatever visibility they
            // had; they are set again on the next bind to a shown state.
            holder.itemView.setVisibility(View.GONE);
        }
    }

    public void setListener(ConversationFooterClickListener listener) {
        this.listener = listener;
    }

    /**
     * Provides a reference for the views for a message item
     */
    public final class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CSATView.CSATListener {
        final View itemView;
        final TextView footerMessageText;
        final LinearLayout newConversationContainer;
        final Button newConversationButton;
        final CSATView csatView;
        final View archivalMessageView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            footerMessageText = (TextView) itemView.findViewById(Ids.footer_message);
            newConversationContainer = (LinearLayout) itemView.findViewById(Ids.hs__new_conversation);
            newConversationButton = (Button) itemView.findViewById(Ids.hs__new_conversation_btn);
            csatView = (CSATView) itemView.findViewById(Ids.csat_view_layout);
            archivalMessageView = itemView.findViewById(Ids.issue_archival_message_view_stub);
        }

        @Override
        public void onCsatSubmitted(int rating, String feedback) {
            if (listener != null) {
                listener.onActionClicked(rating, feedback);
            }
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onStartNewConversation();
            }
        }
    }

    public interface ConversationFooterClickListener {
        void onStartNewConversation();

        void onActionClicked(int rating, String feedback);
    }
}
