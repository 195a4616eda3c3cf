package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import flipboard.app.R;
import flipboard.gui.MessageHelper;
import flipboard.model.Commentary;
import flipboard.model.CommentaryResult;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.IntentFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Social card of an item: its comments, newest last, and a composer to add one.
 */
public class CommentsActivity extends FlipboardActivity {
    public Section section;
    public FeedItem item;
    EditText commentInput;
    private ArrayAdapter<String> commentsAdapter;
    private final List<Disposable> requests = new ArrayList<>();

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
        setContentView(R.layout.comments_activity);
        setupToolbar(getToolbar());
        getToolbar().setTitle(R.string.comments_title);

        ListView list = (ListView) findViewById(R.id.comments_list);
        commentsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(commentsAdapter);
        list.setEmptyView(findViewById(R.id.comments_empty));

        commentInput = (EditText) findViewById(R.id.comments_input);
        commentInput.setOnEditorActionListener(new SendOnEditorActionListener(this));
        findViewById(R.id.comments_send).setOnClickListener(new CommentsSubmitClickListener(this));
        if (getIntent().getBooleanExtra("extra_comments_in_focus", false)) {
            commentInput.requestFocus();
        }

        UsageEvent.create(UsageEvent.EventAction.social_card_view, UsageEvent.EventCategory.item)
                .set(UsageEvent.CommonEventData.item_id, item.getId())
                .set(UsageEvent.CommonEventData.section_id, section.getRemoteId())
                .set(UsageEvent.CommonEventData.nav_from, getIntent().getStringExtra(IntentFactory.EXTRA_NAV_FROM))
                .submit();
        reloadComments();
    }

    /**
     * Fetches the item's comments again and shows them as "author: text" rows.
     */
    void reloadComments() {
        requests.add(flipboardManager.getFlapClient().getClient().getComments(item.getSocialId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CommentaryResult>() {
                    @Override
                    public void accept(CommentaryResult result) {
                        showComments(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) {
                        MessageHelper.showError(CommentsActivity.this, getString(R.string.please_try_again_later));
                    }
                }));
    }

    private void showComments(CommentaryResult result) {
        commentsAdapter.clear();
        if (result.items == null) {
            return;
        }
        for (CommentaryResult.Item resultItem : result.items) {
            for (Commentary commentary : resultItem.commentary) {
                if ("comment".equals(commentary.type)) {
                    String author = commentary.authorDisplayName != null ? commentary.authorDisplayName : commentary.name;
                    commentsAdapter.add(author == null ? commentary.text : author + ": " + commentary.text);
                }
            }
        }
    }

    /**
     * Posts the typed comment; the list is reloaded once the server has it.
     */
    void sendComment() {
        final String text = commentInput.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        commentInput.setEnabled(false);
        requests.add(flipboardManager.getFlapClient().getClient().comment(item.getSocialId(), text, section.getRemoteId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object result) {
                        commentInput.setEnabled(true);
                        commentInput.setText(null);
                        UsageEvent.create(UsageEvent.EventAction.comment, UsageEvent.EventCategory.item)
                                .set(UsageEvent.CommonEventData.item_id, item.getId())
                                .set(UsageEvent.CommonEventData.section_id, section.getRemoteId())
                                .submit();
                        reloadComments();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) {
                        commentInput.setEnabled(true);
                        MessageHelper.showError(CommentsActivity.this, getString(R.string.please_try_again_later));
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        for (Disposable request : requests) {
            request.dispose();
        }
        super.onDestroy();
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
