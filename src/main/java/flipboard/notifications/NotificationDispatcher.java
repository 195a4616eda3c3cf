/*
 * Receives push messages, drops those that cannot be shown and turns the rest into notifications.
 * handleMessage checks actor, magazine, text and uid; showNotification then picks a group id,
 * reads the messages already shown under it from a disk cache, chooses an image, small-image or
 * group notification, attaches a delete intent, shows it and writes the list back. The cache also
 * holds an ordered list of magazine ids that fixes each magazine's group id. clearNotification and
 * clearAll drop cache entries and cancel shown notifications, so the next message starts a fresh
 * group.
 */
package flipboard.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.experiments.ExperimentManager;
import app.json.TypeToken;
import flipboard.json.GsonSerializer;
import flipboard.model.NotificationMessage;
import flipboard.service.Account2;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.persist.DiskPersister;
import flipboard.toolbox.persist.Persister;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.FlipLogger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class NotificationDispatcher {
    /**
     * Created lazily and shared by every method here; holds one message list per group tag plus
     * the magazine id list.
     */
    private static Persister cache;

    public static void clearNotification(Context context, int id) {
        // Dropping the cached list with the notification makes the next message for that group
        // count from one again.
        getCache().remove(notificationTag(id));
        FlipboardNotification.cancel2(context, id);
    }

    /**
     * The user opened notification [id] (-1 when unknown): its cached group is dropped and the
     * notification removed, so the next message for that group starts a new one.
     */
    public static void onNotificationClicked(Context context, int id) {
        if (id != -1) {
            clearNotification(context, id);
        }
    }

    private static void showNotification(Context context, NotificationMessage messageData) {
        FlipboardNotification notification;
        String imageUrl;
        String channelID;
        // The experiment is registered only when both its experiment id and cell id are present.
        if (!(messageData.flab_experiment_id == null || messageData.flab_cell_id == null)) {
            ExperimentManager.addClientExperiment(messageData.flab_experiment_id, messageData.flab_cell_id);
        }
        Bundle bundle = new Bundle();
        // These usage extras travel with the tap intent; timeReceived is the arrival time on the
        // device, not the send time.
        bundle.putLong("timeReceived", System.currentTimeMillis());
        if (messageData.actionURL != null) {
            bundle.putString(UsageEvent.CommonEventData.url.toString(), messageData.actionURL);
        }
        if (!TextUtils.isEmpty(messageData.usage_event_type)) {
            bundle.putString(UsageEvent.CommonEventData.type.toString(), messageData.usage_event_type);
        }
        // 6 is the group for messages of no known type; known types get 1 for followedYou, 2 for
        // sharedWithYou, 101 and up per magazine for addedPost, and 0 for anything else.
        int groupId = 6;
        if (messageData.isOfKnownType()) {
            String groupType = messageData.group.type;
            int typeIndex = -1;
            // The hash only picks a candidate and equals confirms it, so a string with a matching
            // hash but other text leaves typeIndex at -1 and group 0.
            switch (groupType.hashCode()) {
                case 500395456:
                    if (groupType.equals("addedPost")) {
                        typeIndex = 2;
                    }
                    break;
                case 1062653268:
                    if (groupType.equals("sharedWithYou")) {
                        typeIndex = 1;
                    }
                    break;
                case 1601667567:
                    if (groupType.equals("followedYou")) {
                        typeIndex = 0;
                    }
                    break;
            }
            switch (typeIndex) {
                case 0:
                    groupId = 1;
                    break;
                case 1:
                    groupId = 2;
                    break;
                case 2:
                    String magazineId = messageData.group.magazine.magazineId;
                    // An addedPost message whose magazine id is null keeps group 6.
                    if (magazineId != null) {
                        // each magazine gets its own group id, 101 plus its position in the stored list
                        ArrayList<String> magazineIds = getCache().read("magazine_id_list", new TypeToken<ArrayList<String>>() {}.getType());
                        if (magazineIds == null) {
                            magazineIds = new ArrayList<>();
                        }
                        groupId = 0;
                        for (int i = 0; i < magazineIds.size(); i++) {
                            if (magazineIds.get(i).equals(magazineId)) {
                                groupId = i + 101;
                                break;
                            }
                        }
                        // Unseen magazine: appended and given the next id, e.g. with two stored
                        // ids it becomes index 2 and group 103. The list only grows, so ids stay
                        // fixed until the cache is cleared.
                        if (groupId == 0) {
                            magazineIds.add(magazineId);
                            groupId = 101 + magazineIds.size() - 1;
                            getCache().write("magazine_id_list", magazineIds);
                        }
                    }
                    break;
                default:
                    groupId = 0;
                    break;
            }
        }
        Type type = new NotificationListType().getType();
        Persister notificationCache = getCache();
        String tag = notificationTag(groupId);
        // The list under this tag holds every message already shown in the group, oldest first, or
        // null when the group is new.
        List<NotificationMessage> list = notificationCache.read(tag, type);
        if (list == null) {
            list = new ArrayList<>();
        }
        // Messages with a URL are never grouped: each takes a new id from nextId and stacks as its
        // own notification, and the list read above is written back unchanged.
        if (!TextUtils.isEmpty(messageData.actionURL)) {
            if (messageData.largeImage != null) {
                notification = new ImageNotification(FlipboardNotification.nextId++, messageData.getContentTitle(context), messageData.getContentText(context), messageData.actionURL, messageData.largeImage, messageData.dateSent, bundle);
            } else {
                notification = new SmallImageNotification(FlipboardNotification.nextId++, messageData.getContentTitle(context), messageData.getContentText(context), messageData.actionURL, messageData.smallImage, messageData.dateSent, bundle);
            }
            if (messageData.expireAt > 0) {
                notification = new EmptySearchResult(notification, messageData.expireAt);
            }
            // The analytics event is sent on API 26 and up even when the breaking-news channel is
            // off.
            if (Build.VERSION.SDK_INT >= 26) {
                Bundle bundle2 = new Bundle();
                bundle2.putString("item_name", messageData.title);
                FlipboardManager.getInstance().getFirebaseAnalytics2().logEvent("breaking_news_notification", bundle2);
            }
            // Channels exist only from API 26; the breaking-news channel is used when remote
            // config enables it, otherwise the general one.
            if (Build.VERSION.SDK_INT >= 26 && FirebaseRemoteConfig.getInstance().getBoolean("show_in_breaking_news_channel")) {
                channelID = "breaking_news";
            } else {
                channelID = "general_flipboard";
            }
        } else {
            // Known types always show as a GroupNotification, even for one message; only the first
            // message's actor image is loaded, and later updates show no large icon.
            if (messageData.isOfKnownType()) {
                list.add(messageData);
                if (list.size() == 1) {
                    imageUrl = messageData.group.actor.image;
                } else {
                    // From the second message on, the usage type becomes the group type and a
                    // display_group event records the list size.
                    bundle.putString(UsageEvent.CommonEventData.type.toString(), messageData.group.type);
                    trackDisplayGroup(list.size(), messageData.group.type);
                    imageUrl = null;
                }
                bundle.putInt(UsageEvent.CommonEventData.number_items.toString(), list.size());
                notification = new GroupNotification(groupId, messageData.actionURL, imageUrl, buildGroupText(context, groupId, list), buildContentTexts(context, list), bundle);
            } else {
                // Other messages show alone while the list holds one; from the second on they
                // merge into a text-only GroupNotification under group 6.
                list.add(messageData);
                bundle.putInt(UsageEvent.CommonEventData.number_items.toString(), list.size());
                if (list.size() == 1) {
                    if (messageData.largeImage != null) {
                        notification = new ImageNotification(groupId, messageData.getContentTitle(context), buildGroupText(context, groupId, list), messageData.actionURL, messageData.largeImage, messageData.dateSent, bundle);
                    } else {
                        notification = new SmallImageNotification(groupId, messageData.getContentTitle(context), buildGroupText(context, groupId, list), messageData.actionURL, messageData.smallImage, messageData.dateSent, bundle);
                    }
                } else {
                    notification = new GroupNotification(groupId, messageData.actionURL, buildGroupText(context, groupId, list), buildContentTexts(context, list), bundle);
                    // The GroupNotification holds this same Bundle and reads it only when building
                    // its tap intent, so the key put here after construction still reaches the
                    // intent.
                    bundle.putString(UsageEvent.CommonEventData.type.toString(), messageData.group.type);
                    trackDisplayGroup(list.size(), messageData.group.type);
                }
            }
            channelID = "general_flipboard";
        }
        Intent intent = new Intent(context, ClearNotificationReceiver.class);
        // The receiver gets this id when the user dismisses the notification.
        intent.putExtra("extra_clear_id", notification.getId());
        // request code per notification so a newer one does not cancel an older delete intent
        notification.setDeleteIntent(PendingIntent.getBroadcast(context, notification.getId(), intent, 268435456));
        // show only subscribes to the stream, so the list is stored without waiting for the
        // notification to appear.
        notification.show(context, channelID);
        getCache().write(notificationTag(groupId), list);
    }

    private static String notificationTag(int id) {
        return "notification_" + id;
    }

    public static void clearAll(Context context) {
        // Clears the whole cache, including the magazine id list, so magazine group ids are handed
        // out again from 101.
        getCache().clear();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    private static Persister getCache() {
        if (cache == null) {
            // Created on first use in the app context's cache directory, serialized with Gson.
            cache = new DiskPersister(FlipboardManager.getInstance().getAppContext().getCacheDir(), new GsonSerializer());
        }
        return cache;
    }

    public static void handleMessage(Context context, NotificationMessage messageData) {
        // Every push is counted as received before any check, so received minus dropped gives
        // those passed on for display.
        trackReceived(messageData.actionURL, messageData.usage_event_type);
        // group is dereferenced without a null check, so each message must carry one.
        NotificationMessage.Group notificationGroupData = messageData.group;
        NotificationMessage.Group.Actor actor = notificationGroupData.actor;
        // Checks run in order and the first match names the dropped reason: muted actor, known
        // type without actor, addedPost without magazine.
        if (actor != null && actor.isMuted()) {
            trackDropped("muted", messageData.actionURL, messageData.usage_event_type);
        } else if (messageData.isOfKnownType() && notificationGroupData.actor == null) {
            trackDropped("missing actor", messageData.actionURL, messageData.usage_event_type);
        } else if ("addedPost".equals(notificationGroupData.type) && notificationGroupData.magazine == null) {
            trackDropped("missing magazine", messageData.actionURL, messageData.usage_event_type);
        } else {
            Account2 account = FlipboardManager.getInstance().getUser();
            // A message is shown only with non-empty content text and either ignoreUid equal to
            // "true" in any case or a uid equal to the signed-in user's.
            boolean ignoreUid = messageData.ignoreUid != null && messageData.ignoreUid.equalsIgnoreCase("true");
            if (!TextUtils.isEmpty(messageData.getContentText(context))) {
                if (ignoreUid) {
                    showNotification(context, messageData);
                    return;
                }
                if (messageData.uid != null && messageData.uid.equals(account.uid)) {
                    showNotification(context, messageData);
                    return;
                }
            }
            // Reached only after a failed check; the reason is "no message" when the text is
            // empty, otherwise "bad uid".
            trackDropped(TextUtils.isEmpty(messageData.getContentText(context)) ? "no message" : "bad uid", messageData.actionURL, messageData.usage_event_type);
            FlipLogger.MAIN.warn("unable to display notification: (uid=%s): %s [%s]", messageData.uid, messageData, messageData.actionURL);
        }
    }

    /**
     * Title for a group from its id and size; e.g. followedYou with three messages gives the
     * multiple-followers string with the first actor's name and 2, the count of the others.
     */
    private static String buildGroupText(Context context, int groupId, List<NotificationMessage> list) {
        String string;
        if (groupId == 1) {
            switch (list.size()) {
                case 1:
                    return list.get(0).getContentText(context);
                case 2:
                    return context.getString(flipboard.app.R.string.notification_title_followed_two, list.get(0).group.actor.name, list.get(1).group.actor.name);
                default:
                    return context.getString(flipboard.app.R.string.notification_title_followed_multiple, list.get(0).group.actor.name, String.valueOf(list.size() - 1));
            }
        } else if (groupId == 2) {
            switch (list.size()) {
                case 1:
                    return list.get(0).getContentText(context);
                case 2:
                    return context.getString(flipboard.app.R.string.notification_title_shared_two, list.get(0).group.actor.name, list.get(1).group.actor.name);
                default:
                    return context.getString(flipboard.app.R.string.notification_title_shared_multiple, list.get(0).group.actor.name, String.valueOf(list.size() - 1));
            }
        } else if (groupId == 6) {
            // Group 6 shows the single message's text, or the count of new notifications, e.g. 3
            // for three messages.
            return list.size() == 1 ? list.get(0).getContentText(context) : context.getString(flipboard.app.R.string.number_new_notifications, String.valueOf(list.size()));
        } else {
            // Magazine groups start at 101; ids below it not handled above, such as 0, give a null
            // title.
            if (groupId < 101) {
                string = null;
            } else if (list.size() == 1) {
                string = list.get(0).getContentText(context);
            } else {
                // Count and magazine text come from the list, e.g. four messages give the string
                // with 4 and the first message's magazine text.
                string = context.getString(flipboard.app.R.string.notification_title_added_post_multiple, String.valueOf(list.size()), list.get(0).group.magazine.magazineText);
            }
            return string;
        }
    }

    private static String[] buildContentTexts(Context context, List<NotificationMessage> list) {
        // One row per cached message, in list order, used as the inbox lines.
        String[] contentTexts = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            contentTexts[i] = list.get(i).getContentText(context);
        }
        return contentTexts;
    }

    private static void trackReceived(String url, String type) {
        // All three tracking helpers send a system_notification event in push_message, told apart
        // by the method value.
        UsageEvent.create(UsageEvent.EventAction.system_notification, UsageEvent.EventCategory.push_message).set(UsageEvent.CommonEventData.method, "received").set(UsageEvent.CommonEventData.url, url).set(UsageEvent.CommonEventData.type, type).submit();
    }

    private static void trackDropped(String reason, String url, String type) {
        // The drop reason goes into item_type.
        UsageEvent.create(UsageEvent.EventAction.system_notification, UsageEvent.EventCategory.push_message).set(UsageEvent.CommonEventData.method, "dropped").set(UsageEvent.CommonEventData.url, url).set(UsageEvent.CommonEventData.type, type).set(UsageEvent.CommonEventData.item_type, reason).submit();
    }

    private static void trackDisplayGroup(int size, String type) {
        UsageEvent.create(UsageEvent.EventAction.system_notification, UsageEvent.EventCategory.push_message).set(UsageEvent.CommonEventData.method, "display_group").set(UsageEvent.CommonEventData.number_items, Integer.valueOf(size)).set(UsageEvent.CommonEventData.type, type).submit();
    }
}
