/*
 * Renders plain admin text messages in the conversation list. onCreateViewHolder inflates the
 * admin text layout, tints its bubble background and hooks the context menu onto the message text.
 * onBindViewHolder fills in the text and date, then turns links into clickable spans that call
 * back into onLinkClicked. Link clicks and context-menu creation both go to the
 * MessageItemClickListener inherited from BaseMessageAdapter, and each is dropped while that
 * listener is null.
 */
package com.helpshift.support.messages.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import sdk.core.Ids;
import sdk.core.Layouts;
import sdk.core.util.LinkUtils;
import sdk.core.conversation.messages.models.AdminMessage;
import com.helpshift.support.util.ViewTintUtils;

class AdminTextAdapter extends BaseMessageAdapter<AdminTextAdapter.ViewHolder, AdminMessage>
        implements LinkUtils.LinkClickListener {

    AdminTextAdapter(Context context) {
        super(context);
    }

    @Override
    public AdminTextAdapter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(Layouts.hs__msg_txt_admin, parent, false);
        // The bubble is tinted here, once per inflated view, so a recycled holder keeps its tint
        // without repeating the work on each bind.
        Drawable cursor = itemView.findViewById(Ids.admin_message_container).getBackground();
        ViewTintUtils.tintMessageBubble(context, cursor);

        AdminTextAdapter.ViewHolder viewHolder = new AdminTextAdapter.ViewHolder(itemView);
        viewHolder.registerContextMenu();

        return viewHolder;
    }

    public void onBindViewHolder(ViewHolder holder, AdminMessage message) {
        // toPlainText swaps each newline for a br tag before HTML parsing, so line breaks survive
        // while markup is stripped. Links are applied after setText because they act on the text
        // already in the view.
        holder.messageText.setText(toPlainText(message.body));
        holder.dateText.setText(message.getDisplayedDate());

        applyLinks(holder.messageText, this);
    }

    @Override
    public void onLinkClicked(String url) {
        if (messageItemClickListener != null) {
            messageItemClickListener.onMessageLinkClicked(url);
        }
    }

    /**
     * Provides a reference for the views for a message item
     */
    protected final class ViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
        final TextView messageText;
        final TextView dateText;

        ViewHolder(View itemView) {
            super(itemView);
            messageText = (TextView) itemView.findViewById(Ids.admin_message_text);
            dateText = (TextView) itemView.findViewById(Ids.admin_date_text);
        }

        void registerContextMenu() {
            messageText.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            if (messageItemClickListener != null) {
                messageItemClickListener.onContextMenuCreated(menu, v);
            }
        }
    }
}
