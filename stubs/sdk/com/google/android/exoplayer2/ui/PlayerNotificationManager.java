/*
 * Shows one media notification while the player is not idle and removes it when the player goes
 * idle or is replaced by null; it offers only a play or pause action, whereas ExoPlayer's manager
 * by default also shows previous, next, rewind and fast-forward actions.
 */
package com.google.android.exoplayer2.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.google.android.exoplayer2.Player;

/**
 * Stand-in for the outside ExoPlayer 2 library's notification manager, which is not served here. It holds only the members the app calls: while the player has something to play it shows a media notification (title, text, large icon and tap target from the app's adapter) with a play or pause action that controls the player, and removes it when the player goes idle.
 */
public class PlayerNotificationManager {
    /** Describes what the player plays. */
    public interface MediaDescriptionAdapter {
        String getCurrentContentTitle(Player player);

        PendingIntent createCurrentContentIntent(Player player);

        String getCurrentContentText(Player player);

        default String getCurrentSubText(Player player) {
            return null;
        }

        /** The large icon now, or null and later through the callback. */
        Bitmap getCurrentLargeIcon(Player player, BitmapCallback callback);
    }

    /** Receives a large icon loaded later. */
    public final class BitmapCallback {
        private final int notificationTag;

        private BitmapCallback(int notificationTag) {
            this.notificationTag = notificationTag;
        }

        public void onBitmap(final Bitmap bitmap) {
            if (bitmap == null) {
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (player != null && notificationTag == currentNotificationTag && isNotificationStarted) {
                        updateNotification(bitmap);
                    }
                }
            });
        }
    }

    /** Told when the notification is first shown and when it is removed. */
    public interface NotificationListener {
        void onNotificationStarted(int notificationId, Notification notification);

        void onNotificationCancelled(int notificationId);
    }

    public static final String ACTION_PLAY = "com.google.android.exoplayer.play";
    public static final String ACTION_PAUSE = "com.google.android.exoplayer.pause";

    private final Context context;
    private final String channelId;
    private final int notificationId;
    private final MediaDescriptionAdapter mediaDescriptionAdapter;
    private final NotificationManager notificationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playbackState == Player.STATE_IDLE) {
                stopNotification();
            } else {
                updateNotification(null);
            }
        }
    };
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (player != null && isNotificationStarted) {
                player.setPlayWhenReady(ACTION_PLAY.equals(intent.getAction()));
            }
        }
    };

    private Player player;
    private NotificationListener notificationListener;
    private MediaSessionCompat.Token mediaSessionToken;
    private boolean isNotificationStarted;
    private int currentNotificationTag;

    public PlayerNotificationManager(Context context, String channelId, int notificationId, MediaDescriptionAdapter mediaDescriptionAdapter) {
        this.context = context.getApplicationContext();
        this.channelId = channelId;
        this.notificationId = notificationId;
        this.mediaDescriptionAdapter = mediaDescriptionAdapter;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A manager whose notifications go in a channel that it creates under the given name. */
    public static PlayerNotificationManager createWithNotificationChannel(Context context, String channelId, int channelName,
                                                                          int notificationId, MediaDescriptionAdapter mediaDescriptionAdapter) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(channelId, context.getString(channelName), NotificationManager.IMPORTANCE_LOW));
        }
        return new PlayerNotificationManager(context, channelId, notificationId, mediaDescriptionAdapter);
    }

    public void setNotificationListener(NotificationListener notificationListener) {
        this.notificationListener = notificationListener;
    }

    public void setMediaSessionToken(MediaSessionCompat.Token token) {
        this.mediaSessionToken = token;
    }

    /** The player whose playback the notification shows; null removes it. */
    public void setPlayer(Player player) {
        // Runs on whatever thread calls it, whereas ExoPlayer's manager asserts that setPlayer is
        // called on the main thread.
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            this.player.removeListener(playerListener);
            if (player == null) {
                stopNotification();
            }
        }
        this.player = player;
        if (player != null) {
            player.addListener(playerListener);
            if (player.getPlaybackState() != Player.STATE_IDLE) {
                updateNotification(null);
            }
        }
    }

    private void updateNotification(Bitmap largeIcon) {
        if (!isNotificationStarted) {
            IntentFilter filter = new IntentFilter(ACTION_PLAY);
            filter.addAction(ACTION_PAUSE);
            context.registerReceiver(actionReceiver, filter);
        }
        if (largeIcon == null) {
            largeIcon = mediaDescriptionAdapter.getCurrentLargeIcon(player, new BitmapCallback(++currentNotificationTag));
        }
        boolean playing = player.getPlayWhenReady() && player.getPlaybackState() != Player.STATE_ENDED;
        String action = playing ? ACTION_PAUSE : ACTION_PLAY;
        PendingIntent actionIntent = PendingIntent.getBroadcast(context, notificationId,
                new Intent(action).setPackage(context.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        android.support.v4.media.app.NotificationCompat.MediaStyle style = new android.support.v4.media.app.NotificationCompat.MediaStyle()
                .setShowActionsInCompactView(0);
        if (mediaSessionToken != null) {
            style.setMediaSession(mediaSessionToken);
        }
        // The small icon is the platform play drawable and the action labels are fixed English
        // text, whereas ExoPlayer's manager uses its own small icon and string resources.
        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(mediaDescriptionAdapter.getCurrentContentTitle(player))
                .setContentText(mediaDescriptionAdapter.getCurrentContentText(player))
                .setSubText(mediaDescriptionAdapter.getCurrentSubText(player))
                .setContentIntent(mediaDescriptionAdapter.createCurrentContentIntent(player))
                .setLargeIcon(largeIcon)
                .setOngoing(playing)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play, playing ? "Pause" : "Play", actionIntent)
                .setStyle(style)
                .build();
        notificationManager.notify(notificationId, notification);
        if (!isNotificationStarted) {
            isNotificationStarted = true;
            if (notificationListener != null) {
                notificationListener.onNotificationStarted(notificationId, notification);
            }
        }
    }

    private void stopNotification() {
        if (isNotificationStarted) {
            notificationManager.cancel(notificationId);
            isNotificationStarted = false;
            context.unregisterReceiver(actionReceiver);
            if (notificationListener != null) {
                notificationListener.onNotificationCancelled(notificationId);
            }
        }
    }
}
