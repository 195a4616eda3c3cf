/*
 * Shows a video item's image, title and source label with a play button. onFinishInflate looks up
 * the child views once inflation is done, so setItem must come after it; setItem binds the item's
 * fields, tags the image and play button with the item and binds the view to its DetailActivity.
 */
package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import flipboard.app.R;

import flipboard.activities.DetailActivity;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextView2;
import flipboard.gui.section.AvatarLoader;
import flipboard.model.FeedItem;
import flipboard.util.ImageManager;

public class VideoDetailView extends RelativeLayout {
    private FLMediaView mediaView;
    private FLTextView2 titleView;
    private String title;
    private FLTextView2 sourceView;
    private View playButton;

    public VideoDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mediaView = (FLMediaView) findViewById(R.id.image);
        // FIT_CENTER keeps the whole frame visible instead of cropping it.
        mediaView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        titleView = (FLTextView2) findViewById(R.id.title);
        sourceView = (FLTextView2) findViewById(R.id.source);
        playButton = findViewById(R.id.video_play_button);
    }

    public void setItem(FeedItem item) {
        // The title stays null when the item or its title is null.
        title = item != null && item.getTitle() != null ? item.getTitle() : null;
        ImageManager.createLoader(getContext())
                .loadImage(item.getAvailableImage())
                .intoMediaView(mediaView);
        titleView.setText(title);
        mediaView.setTag(item);
        playButton.setTag(item);
        sourceView.setText(AvatarLoader.getSourceLabel(item));

        // The context must be a DetailActivity, or this cast fails.
        DetailActivity.bindToActivity(this, item, (DetailActivity) getContext());
    }
}
