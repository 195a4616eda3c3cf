package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import flipboard.app.R;
import flipboard.gui.CommentsView;
import flipboard.gui.FLMentionEditText;
import flipboard.gui.comments.CommentComposeState;
import flipboard.model.Commentary;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.AccountHelper;
import flipboard.util.IntentFactory;
import flipboard.util.SocialActions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The social card of an item, in a bottom sheet over the screen it was opened from: the item's
 * likes, shares and comments (a {@link CommentsView}), and a box to comment on the item or reply
 * to one of its comments. Hiding the sheet closes the card.
 */
public class CommentsActivity extends FlipboardActivity {
    public Section section;
    public FeedItem item;
    /** The item whose ad metrics a comment counts towards: the item itself. */
    public FeedItem adItem;
    /** The item that names the service a comment is posted to. */
    public FeedItem serviceItem;
    /** The service comments are posted to; it must be connected before one is sent. */
    public ConfigService configService;
    FLMentionEditText commentInput;
    public CommentsView commentsPresenter;
    CommentComposeState composeState;

    public static Intent createIntent(Context context, Section section, FeedItem item, String navFrom, boolean commentsInFocus) {
        Intent intent = new Intent(context, CommentsActivity.class);
        intent.putExtra(IntentFactory.EXTRA_SECTION_ID, section.getRemoteId());
        intent.putExtra(IntentFactory.EXTRA_CURRENT_ITEM, item.getId());
        intent.putExtra(IntentFactory.EXTRA_NAV_FROM, navFrom);
        intent.putExtra("extra_comments_in_focus", commentsInFocus);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String sectionId = getIntent().getStringExtra(IntentFactory.EXTRA_SECTION_ID);
        section = sectionId == null ? null : flipboardManager.getUser().getSectionById(sectionId);
        if (section != null) {
            item = section.findItemByRemoteId(getIntent().getStringExtra(IntentFactory.EXTRA_CURRENT_ITEM));
        }
        if (item == null) {
            finish();
            return;
        }
        adItem = item;
        serviceItem = item.getPrimaryItem();
        configService = flipboardManager.getConfigService(serviceItem.hasSocialContext() ? serviceItem.getService() : "flipboard");

        setBottomSheetEnabled(true);
        setContentView(new View(this));
        bottomSheet.setBackgroundColor(Color.TRANSPARENT);
        View card = getLayoutInflater().inflate(R.layout.comments_activity, bottomSheet, false);
        commentsPresenter = (CommentsView) card.findViewById(R.id.comments_view);
        commentInput = (FLMentionEditText) card.findViewById(R.id.comments_input);
        composeState = new CommentComposeState(commentInput);
        composeState.setReplyToThread(item);
        commentInput.setOnEditorActionListener(new SendOnEditorActionListener(this));
        commentInput.setOnFocusChangeListener(new CommentFocusListener(this));
        card.findViewById(R.id.comments_send).setOnClickListener(new CommentsSubmitClickListener(this));
        String navFrom = getIntent().getStringExtra(IntentFactory.EXTRA_NAV_FROM);
        commentsPresenter.bind(section, item, navFrom, composeState, true);

        bottomSheet.addOnSheetStateChangeListener(new SheetStateListener(this, bottomSheet));
        bottomSheet.showWithSheetView(card);
        // The sheet peeks once it is laid out; the card then opens to its full height.
        bottomSheet.post(new Runnable() {
            @Override
            public void run() {
                bottomSheet.expandSheet();
            }
        });
        if (getIntent().getBooleanExtra("extra_comments_in_focus", false)) {
            commentInput.requestFocus();
        }

        UsageEvent.create(UsageEvent.EventAction.social_card_view, UsageEvent.EventCategory.item)
                .set(UsageEvent.CommonEventData.item_id, item.getId())
                .set(UsageEvent.CommonEventData.section_id, section.getRemoteId())
                .set(UsageEvent.CommonEventData.nav_from, navFrom)
                .submit();
    }

    /**
     * Fetches the item's social activity again.
     */
    void reloadComments() {
        commentsPresenter.reload(true, getIntent().getStringExtra("from_user"));
    }

    /**
     * Posts the typed comment, as a reply to the comment chosen with "reply" if any, else to the
     * item. A signed-out user signs in first; a service that is not connected is asked to be.
     * The list is reloaded once the server has it.
     */
    void sendComment() {
        final String text = commentInput.getText() == null ? "" : commentInput.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        if (AccountHelper.needsLogin()) {
            AccountLoginActivity.startLogin(this, "social_card", new ContentLoginReason(null), new CommentsLoadCallback(this));
            return;
        }
        if (flipboardManager.getUser().getAccount(configService.id) == null) {
            SocialActions.promptServiceLogin(this, configService, new CommentsServiceLoginObserver(this));
            return;
        }
        FeedItem target = composeState.getFeedItem() != null ? composeState.getFeedItem() : item;
        Commentary parent = composeState.getComment();
        List<String> mentions = new ArrayList<>(commentInput.getMentionedUserIds());
        commentInput.setText(null);
        commentInput.getMentionedUserIds().clear();
        composeState.setReplyToThread(item);
        FlipboardManager.getInstance().getFlapClient().getNetwork()
                .comment(target.getSocialId(), text, section.getRemoteId(), parent != null ? parent.id : null, mentions)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ReplyCallback(this, mentions));
    }

    @Override
    public Section getSection() {
        return section;
    }

    @Override
    public String getScreenName() {
        return "social_card";
    }
}
