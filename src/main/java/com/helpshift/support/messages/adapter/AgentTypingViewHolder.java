package com.helpshift.support.messages.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder for the typing indicator. It binds no data and only keeps the adapter that built it.
 */
class AgentTypingViewHolder extends RecyclerView.ViewHolder {
    /**
     * Adapter to which this ViewHolder is bound to.
     */
    final AgentTypingAdapter adapter;

    AgentTypingViewHolder(AgentTypingAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
    }
}
