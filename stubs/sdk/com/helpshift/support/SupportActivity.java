package com.helpshift.support;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.helpshift.support.messages.adapter.BaseMessageAdapter;
import com.helpshift.support.messages.adapter.MessagesAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import flipboard.app.R;
import sdk.core.conversation.messages.models.AdminConversationResolvedMessage;
import sdk.core.conversation.messages.models.AdminGenericAttachment;
import sdk.core.conversation.messages.models.AdminImageAttachment;
import sdk.core.conversation.messages.models.AdminMessage;
import sdk.core.conversation.messages.models.AdminReviewAcceptedMessage;
import sdk.core.conversation.messages.models.AdminReviewAction;
import sdk.core.conversation.messages.models.AdminReviewRequest;

/**
 * Stand-in for the support SDK's conversation screen (the SDK is not served). It reads the app's
 * metadata through the callable handed to {@link Support}, fetches that user's conversation from
 * the support backend and lists its messages through the SDK's message adapters. A link or an
 * attachment opens in a viewer (an image is downloaded first); the review request opens the app's
 * store page and tells the backend, whose answer then shows the thanks.
 */
public class SupportActivity extends Activity implements BaseMessageAdapter.MessageItemClickListener {
    private MessagesAdapter adapter;
    private F metadata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.help_title);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MessagesAdapter(this, this);
        list.setAdapter(adapter);
        setContentView(list);
        metadata = Support.metadataCallable.call();
        load("GET", "conversation");
    }

    /** Sends the request to the backend off the main thread and shows the conversation it answers. */
    private void load(String method, String path) {
        new Thread(() -> {
            try {
                String url = Support.domain + path + "?userid=" + URLEncoder.encode(metadata.userId, "UTF-8")
                        + (metadata.userName != null ? "&username=" + URLEncoder.encode(metadata.userName, "UTF-8") : "");
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod(method);
                JSONObject conversation = new JSONObject(new String(readAll(connection.getInputStream()), "UTF-8"));
                List<AdminMessage> messages = messages(conversation.getJSONArray("messages"));
                runOnUiThread(() -> adapter.setMessages(messages, conversation.optBoolean("agentTyping")));
            } catch (IOException | JSONException e) {
                showError();
            }
        }).start();
    }

    /** The messages as the adapters show them; an image's thumbnail is downloaded here. */
    private List<AdminMessage> messages(JSONArray array) throws JSONException, IOException {
        List<AdminMessage> messages = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject m = array.getJSONObject(i);
            long time = m.getLong("time");
            switch (m.getString("type")) {
                case "file":
                    AdminGenericAttachment file = new AdminGenericAttachment(m.getString("fileName"), m.getLong("size"), time);
                    file.url = m.getString("url");
                    messages.add(file);
                    break;
                case "image":
                    AdminImageAttachment image = new AdminImageAttachment(m.getLong("size"), time);
                    image.url = m.getString("url");
                    image.thumbnailFilePath = download(m.getString("thumbnail"));
                    image.state = AdminImageAttachment.State.THUMBNAIL_DOWNLOADED;
                    messages.add(image);
                    break;
                case "review_request":
                    AdminReviewRequest request = new AdminReviewRequest(time);
                    request.isAnswered = m.optBoolean("answered");
                    messages.add(request);
                    break;
                case "review_accepted":
                    messages.add(new AdminReviewAcceptedMessage(time));
                    break;
                case "resolved":
                    messages.add(new AdminConversationResolvedMessage(time));
                    break;
                default:
                    messages.add(new AdminMessage(m.getString("body"), time));
            }
        }
        return messages;
    }

    /** Saves the file at the URL in the app's cache and returns its path. */
    private String download(String url) throws IOException {
        File file = new File(getCacheDir(), "support-" + Integer.toHexString(url.hashCode()) + "-" + Uri.parse(url).getLastPathSegment());
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
            out.write(readAll(in));
        }
        return file.getPath();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private void showError() {
        runOnUiThread(() -> Toast.makeText(this, R.string.hs__network_error, Toast.LENGTH_LONG).show());
    }

    private void view(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void onContextMenuCreated(ContextMenu menu, View v) {
        CharSequence text = ((TextView) v).getText();
        menu.add(android.R.string.copy).setOnMenuItemClickListener(item -> {
            ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, text));
            return true;
        });
    }

    /** The thumbnail's download button fetches the image; the downloaded image opens in a viewer. */
    @Override
    public void onImageAttachmentClicked(AdminImageAttachment attachment) {
        if (attachment.state == AdminImageAttachment.State.IMAGE_DOWNLOADED) {
            view(attachment.url);
            return;
        }
        attachment.state = AdminImageAttachment.State.IMAGE_DOWNLOADING;
        adapter.notifyDataSetChanged();
        new Thread(() -> {
            String path = null;
            try {
                path = download(attachment.url);
            } catch (IOException e) {
                showError();
            }
            String imageFilePath = path;
            runOnUiThread(() -> {
                attachment.imageFilePath = imageFilePath;
                attachment.state = imageFilePath != null ? AdminImageAttachment.State.IMAGE_DOWNLOADED : AdminImageAttachment.State.THUMBNAIL_DOWNLOADED;
                adapter.notifyDataSetChanged();
            });
        }).start();
    }

    @Override
    public void onGenericAttachmentClicked(AdminGenericAttachment attachment) {
        view(attachment.url);
    }

    /** Opens the app's store page and tells the backend, which answers with the thanks added. */
    @Override
    public void onReviewRequestClicked(AdminReviewRequest reviewRequest) {
        view("market://details?id=" + getPackageName());
        load("POST", "conversation/review");
    }

    @Override
    public void onReviewActionClicked(AdminReviewAction reviewAction) {
        // No message of this screen is a review action.
    }

    @Override
    public void onMessageResent(int position) {
        // The agents' messages are never resent.
    }

    @Override
    public void onMessageLinkClicked(String url) {
        view(url);
    }
}
