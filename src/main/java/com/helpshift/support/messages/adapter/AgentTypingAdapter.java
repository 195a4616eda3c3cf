/*
 * Builds the view for the agent-typing indicator row. createViewHolder inflates its layout, tints
 * the indicator's bubble background and wraps the view in a holder that keeps a reference back to
 * this adapter. Unlike the message adapters, it has no bind step and no click listener.
 */
package com.helpshift.support.messages.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import sdk.core.Ids;
import sdk.core.Layouts;
import com.helpshift.support.util.ViewTintUtils;

public class AgentTypingAdapter {
    /**
     * Context to use to access system resources.
     */
    private Context context;

    AgentTypingAdapter(Context context) {
        this.context = context;
    }

    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(context).inflate(Layouts.hs__msg_agent_typing, parent, false);
        Drawable bubbleBg = itemView.findViewById(Ids.agent_typing_container).getBackground();
        ViewTintUtils.tintMessageBubble(context, bubbleBg);
        return new AgentTypingViewHolder(this, itemView);
    }
}
