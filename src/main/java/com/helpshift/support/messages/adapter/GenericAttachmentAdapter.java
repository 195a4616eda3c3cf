/*
 * Displays a non-image file attachment sent by an admin, with its name, size, date and a download
 * indicator. onBindViewHolder maps the attachment's download state to which of four views are
 * visible: the ring, the download icon, the attachment icon and the progress bar. It then installs
 * a GenericAttachmentClickListener on the whole bubble, so taps reach the
 * MessageItemClickListener. Every drawable in the holder is tinted once, when the holder is built.
 */
package com.helpshift.support.messages.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import sdk.core.Ids;
import sdk.core.Layouts;
import sdk.core.conversation.messages.models.AdminGenericAttachment;
import com.helpshift.support.util.ViewTintUtils;

class GenericAttachmentAdapter extends BaseMessageAdapter<GenericAttachmentAdapter.ViewHolder, AdminGenericAttachment> {

    GenericAttachmentAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(context).inflate(Layouts.hs__msg_attachment_generic, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, AdminGenericAttachment message) {
        // Every branch, default included, assigns all four flags, so each bind gives all four
        // views an explicit visibility and no state is left over from a recycled use.
        boolean showDownloadButtonRing;
        boolean showDownloadIcon;
        boolean showAttachmentIcon;
        boolean showProgressBar;

        switch (message.state) {
            // Before a download starts, the download icon is shown inside its ring and no progress
            // is shown.
            case DOWNLOAD_NOT_STARTED:
                showDownloadButtonRing = true;
                showDownloadIcon = true;
                showAttachmentIcon = false;
                showProgressBar = false;
                break;

            // While downloading, the progress bar takes the ring's place and the download icon
            // stays visible with it.
            case DOWNLOADING:
                showDownloadButtonRing = false;
                showDownloadIcon = true;
                showAttachmentIcon = false;
                showProgressBar = true;
                break;

            // Once downloaded, only the attachment icon is left, in place of the download
            // controls.
            case DOWNLOADED:
                showDownloadButtonRing = false;
                showDownloadIcon = false;
                showAttachmentIcon = true;
                showProgressBar = false;
                break;

            // Any other state shows the bare download icon, with no ring and no progress.
            default:
                showDownloadButtonRing = false;
                showDownloadIcon = true;
                showAttachmentIcon = false;
                showProgressBar = false;
        }

        // setViewVisible uses GONE rather than INVISIBLE, so hidden views take up no layout space.
        setViewVisible(holder.downloadButtonRing, showDownloadButtonRing);
        setViewVisible(holder.downloadIcon, showDownloadIcon);
        setViewVisible(holder.attachmentIcon, showAttachmentIcon);
        setViewVisible(holder.progressBar, showProgressBar);

        holder.dateText.setText(message.getDisplayedDate());
        holder.fileNameText.setText(message.fileName);
        holder.fileSizeText.setText(message.getFormattedFileSize());
        // A new listener is made on each bind, so it carries the attachment now bound to this
        // recycled view. It is set on the whole bubble in every state and does no state check of
        // its own.
        holder.adminMessageView.setOnClickListener(new GenericAttachmentClickListener(this, message));
    }

    /**
     * Provides a reference for the views for a message item
     */
    protected final class ViewHolder extends RecyclerView.ViewHolder {
        final TextView fileNameText;
        final TextView fileSizeText;
        final View adminMessageView;
        final View downloadButtonRing;
        final ImageView downloadIcon;
        final ImageView attachmentIcon;
        final ProgressBar progressBar;
        final TextView dateText;

        ViewHolder(View itemView) {
            super(itemView);

            fileNameText = (TextView) itemView.findViewById(Ids.attachment_file_name);
            fileSizeText = (TextView) itemView.findViewById(Ids.attachment_file_size);

            adminMessageView = itemView.findViewById(Ids.admin_message);

            downloadButtonRing = itemView.findViewById(Ids.download_button_ring);
            downloadIcon = (ImageView) itemView.findViewById(Ids.download_icon);
            progressBar = (ProgressBar) itemView.findViewById(Ids.progress);
            attachmentIcon = (ImageView) itemView.findViewById(Ids.attachment_icon);
            dateText = (TextView) itemView.findViewById(Ids.attachment_date);

            // All five drawables are tinted here, once per inflated view, not on each bind.
            Drawable bubbleBg = adminMessageView.getBackground();
            ViewTintUtils.tintMessageBubble(context, bubbleBg);

            Drawable downloadIconDrawable = downloadIcon.getDrawable();
            ViewTintUtils.tintDrawable(context, downloadIconDrawable);

            Drawable attachmentIconDrawable = attachmentIcon.getDrawable();
            ViewTintUtils.tintDrawable(context, attachmentIconDrawable);

            Drawable progressIndeterminateDrawable = progressBar.getIndeterminateDrawable();
            ViewTintUtils.tintDrawable(context, progressIndeterminateDrawable);

            Drawable downloadButtonRingDrawable = downloadButtonRing.getBackground();
            ViewTintUtils.tintDrawable(context, downloadButtonRingDrawable);
        }
    }
}
