/*
 * Forwards a tap on an image attachment's download button or image to the adapter's
 * MessageItemClickListener, along with the attachment it was made for. The listener is looked up
 * on the adapter at click time, and the tap is ignored while it is null.
 */
package com.helpshift.support.messages.adapter;

import android.view.View;

import sdk.core.conversation.messages.models.AdminImageAttachment;

class ImageAttachmentClickListener implements View.OnClickListener {
    final ImageAttachmentAdapter adapter;
    final AdminImageAttachment attachment;

    ImageAttachmentClickListener(ImageAttachmentAdapter adapter, AdminImageAttachment attachment) {
        this.adapter = adapter;
        this.attachment = attachment;
    }

    @Override
    public void onClick(View v) {
        BaseMessageAdapter.MessageItemClickListener listener = adapter.messageItemClickListener;
        if (listener != null) {
            listener.onImageAttachmentClicked(attachment);
        }
    }
}
