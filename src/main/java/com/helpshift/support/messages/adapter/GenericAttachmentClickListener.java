/*
 * Forwards a tap on a generic attachment bubble to the adapter's MessageItemClickListener, along
 * with the attachment it was made for. The listener is read from the adapter on each click, so a
 * later replacement is used and a null listener drops the tap.
 */
package com.helpshift.support.messages.adapter;

import android.view.View;

import sdk.core.conversation.messages.models.AdminGenericAttachment;

class GenericAttachmentClickListener implements View.OnClickListener {
    final GenericAttachmentAdapter adapter;
    final AdminGenericAttachment attachment;

    GenericAttachmentClickListener(GenericAttachmentAdapter adapter, AdminGenericAttachment attachment) {
        this.adapter = adapter;
        this.attachment = attachment;
    }

    @Override
    public void onClick(View v) {
        BaseMessageAdapter.MessageItemClickListener listener = adapter.messageItemClickListener;
        if (listener != null) {
            listener.onGenericAttachmentClicked(attachment);
        }
    }
}
