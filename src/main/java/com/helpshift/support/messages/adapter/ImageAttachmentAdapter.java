/*
 * Displays an image attachment from an admin, which is downloaded first as a thumbnail and then as
 * the full image. onBindViewHolder turns the attachment's state into the image path to load and
 * the visibility of the image, progress container, progress bar and download button. It then
 * shares one ImageAttachmentClickListener between the download button and the image, so either can
 * forward the attachment to the MessageItemClickListener. The bubble, progress container and
 * progress bar are tinted once, when the holder is built.
 */
package com.helpshift.support.messages.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import sdk.core.Ids;
import sdk.core.Layouts;
import sdk.core.conversation.messages.models.AdminImageAttachment;
import com.helpshift.support.util.ViewTintUtils;

import com.helpshift.support.views.HSRoundedImageView;

/**
 * Creates and displays ViewHolder for AdminImageAttachment messages.
 */
class ImageAttachmentAdapter extends BaseMessageAdapter<ImageAttachmentAdapter.ViewHolder, AdminImageAttachment> {

    ImageAttachmentAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(context).inflate(Layouts.hs__msg_attachment_image, parent, false);
        return new ViewHolder(itemView);
    }

    public void onBindViewHolder(ViewHolder holder, AdminImageAttachment message) {
        // The local file path to show: none before a thumbnail exists, the thumbnail while the
        // full image is missing or downloading, and the full image once it is downloaded.
        String imageUrl;
        boolean showImage;
        boolean showProgressContainer;
        boolean showProgressBar;
        boolean showDownloadButton;
        boolean imageClickable;

        switch (message.state) {
            case DOWNLOAD_NOT_STARTED:
                imageUrl = null;
                showImage = false;
                showProgressContainer = true;
                showProgressBar = true;
                showDownloadButton = false;
                // The image is hidden in this state, so imageClickable has no effect here; the
                // image gets a listener only when both flags are true.
                imageClickable = true;
                break;

            case THUMBNAIL_DOWNLOADING:
                imageUrl = null;
                showImage = false;
                showProgressContainer = true;
                showProgressBar = true;
                showDownloadButton = false;
                // Taps on the image are disabled while a download is running.
                imageClickable = false;
                break;

            case THUMBNAIL_DOWNLOADED:
                // With only the thumbnail on hand, the spinner is hidden and the download button
                // shows over it. The button and the thumbnail then both fire the same listener.
                imageUrl = message.getThumbnailFilePath();
                showImage = true;
                showProgressContainer = true;
                showProgressBar = false;
                showDownloadButton = true;
                imageClickable = true;
                break;

            case IMAGE_DOWNLOADING:
                imageUrl = message.getThumbnailFilePath();
                showImage = true;
                showProgressContainer = true;
                showProgressBar = true;
                showDownloadButton = false;
                imageClickable = false;
                break;

            case IMAGE_DOWNLOADED:
                // Once the full image is local, the whole progress overlay is hidden.
                imageUrl = message.getImageFilePath();
                showImage = true;
                showProgressContainer = false;
                showProgressBar = false;
                showDownloadButton = false;
                imageClickable = true;
                break;

            default:
                imageUrl = null;
                showImage = false;
                showProgressContainer = true;
                showProgressBar = true;
                showDownloadButton = false;
                imageClickable = true;
        }

        // Covers the states that expect an image: if the path getter returns null, for example in
        // THUMBNAIL_DOWNLOADED with no thumbnail path, the image view is hidden and its click
        // listener is removed below.
        if (imageUrl == null) {
            showImage = false;
        }

        setViewVisible(holder.progressContainer, showProgressContainer);
        setViewVisible(holder.progressBar, showProgressBar);
        setViewVisible(holder.downloadButton, showDownloadButton);
        setViewVisible(holder.imageView, showImage);
        // loadImage is called on every bind, including when the path is null.
        holder.imageView.loadImage(imageUrl);
        holder.dateText.setText(message.getDisplayedDate());
        holder.fileSizeText.setText(message.getFormattedFileSize());

        // One listener per bind carries the message now bound. Each of the two views either gets
        // it or is cleared, so a recycled holder never keeps a listener from an earlier state.
        ImageAttachmentClickListener listener = new ImageAttachmentClickListener(this, message);
        if (showDownloadButton) {
            holder.downloadButton.setOnClickListener(listener);
        } else {
            holder.downloadButton.setOnClickListener(null);
        }

        // Example: IMAGE_DOWNLOADING shows the thumbnail with imageClickable false, so it has no
        // click handler; IMAGE_DOWNLOADED has both flags true and is clickable.
        if (showImage && imageClickable) {
            holder.imageView.setOnClickListener(listener);
        } else {
            holder.imageView.setOnClickListener(null);
        }
    }

    /**
     * Provides a reference for the views for a message item
     */
    protected final class ViewHolder extends RecyclerView.ViewHolder {
        final HSRoundedImageView imageView;
        final View downloadButton;
        final View progressContainer;
        final ProgressBar progressBar;
        private final View adminMessageView;
        final TextView fileSizeText;
        final TextView dateText;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = (HSRoundedImageView) itemView.findViewById(Ids.admin_attachment_imageview);
            downloadButton = itemView.findViewById(Ids.download_button);
            progressContainer = itemView.findViewById(Ids.download_progressbar_container);
            progressBar = (ProgressBar) itemView.findViewById(Ids.download_attachment_progressbar);
            adminMessageView = itemView.findViewById(Ids.admin_message);
            fileSizeText = (TextView) itemView.findViewById(Ids.attachment_file_size);
            dateText = (TextView) itemView.findViewById(Ids.date);

            Drawable bubbleBg = adminMessageView.getBackground();
            ViewTintUtils.tintMessageBubble(context, bubbleBg);

            Drawable downloadButtonBg =  progressContainer.getBackground();
            ViewTintUtils.tintProgressContainer(context, downloadButtonBg);

            ViewTintUtils.tintProgressBar(context, progressBar);
        }
    }
}
