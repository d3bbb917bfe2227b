/*
 * Posts, cancels and tracks system notifications. sendNotification picks the small icon and the
 * priority and visibility from the channel id, posts the notification and, when a tag is given,
 * records a "tag=id" entry in the "user_sync_config" storage set. cancelNotificationsByTag later
 * reads and consumes those entries to cancel the ids saved under a tag. nextNotificationId keeps a
 * persisted counter in the same storage, and createNotificationChannels registers the two channel
 * ids that sendNotification recognises.
 */
package com.cybezo.getui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.cybezo.storage.Storage;
import com.cybezo.storage.StorageProvider;
import com.cybezo.utils.CollectionUtils;
import com.cybezo.xmut.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class NotificationSender {

    public static int getNotificationIcon() {
        boolean useWhiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return useWhiteIcon ? R.drawable.icon_lollipop : R.drawable.icon;
    }

    /**
     * Joins the package name, a dot and id.toString(), so id 42 gives "<package>.42".
     */
    public static String getNotificationTag(Context context, Object id) {
        return context.getPackageName() + "." + id;
    }

    /**
     * Creates or updates the two channels on Android O and later. Their ids must match the strings
     * checked in sendNotification. An existing channel is fetched and adjusted rather than
     * replaced.
     */
    public static void createNotificationChannels(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                NotificationChannel channel;

                channel = manager.getNotificationChannel("channel.message");
                if (channel == null) {
                    channel = new NotificationChannel("channel.message", context.getString(R.string.Message), NotificationManager.IMPORTANCE_HIGH);
                } else {
                    channel.setName(context.getString(R.string.Message));
                    channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                }
                channel.enableLights(true);
                channel.enableVibration(true);
                channel.setLightColor(ContextCompat.getColor(context, R.color.application_theme_color));
                // Message notifications appear without their contents on a secure lock screen,
                // while the app channel below uses public visibility.
                channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                manager.createNotificationChannel(channel);

                // Unlike the message channel, an existing app channel keeps the importance it
                // already has; only its name is refreshed.
                channel = manager.getNotificationChannel("channel.app");
                if (channel == null) {
                    channel = new NotificationChannel("channel.app", context.getString(R.string.tips), NotificationManager.IMPORTANCE_DEFAULT);
                } else {
                    channel.setName(context.getString(R.string.tips));
                }
                channel.enableLights(true);
                channel.enableVibration(true);
                channel.setLightColor(ContextCompat.getColor(context, R.color.application_theme_color));
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                manager.createNotificationChannel(channel);
            }
        }
    }

    public static void cancelNotification(Context context, int id) {
        NotificationManagerCompat.from(context).cancel(id);
    }

    /**
     * Pre-O devices have no channels and use the builder's priority and visibility, so the values
     * set here mirror the two channel settings. Any other channel id leaves the builder's priority
     * and visibility as the caller set them.
     */
    public static void sendNotification(Context context, int id, String tag, String channelId, NotificationCompat.Builder build) {
        build.setSmallIcon(getNotificationIcon());
        if ("channel.message".equals(channelId)) {
            build.setPriority(NotificationCompat.PRIORITY_HIGH).setVisibility(Notification.VISIBILITY_PRIVATE);
        } else if ("channel.app".equals(channelId)) {
            build.setPriority(NotificationCompat.PRIORITY_DEFAULT).setVisibility(Notification.VISIBILITY_PUBLIC);
        }
        NotificationManagerCompat.from(context).notify(id, build.build());

        // The tag mapping is written only after notify and only for a non-empty tag;
        // saveNotificationTag also ignores id 0.
        if (!TextUtils.isEmpty(tag)) {
            saveNotificationTag(tag, id);
        }
    }

    /**
     * Cancelling consumes the stored entries for the tag, so a second call with the same tag
     * cancels nothing until new notifications are saved under it. A null result from getIdsForTag
     * (empty tag or no stored set) is covered by the emptiness check.
     */
    public static void cancelNotificationsByTag(Context context, String tag) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        List<Integer> ids = getIdsForTag(tag);
        if (!CollectionUtils.isCollectionEmpty(ids)) {
            for (Integer id : ids) {
                manager.cancel(id);
            }
        }
    }

    /**
     * Returns null for an empty tag or a missing set, and otherwise a possibly empty list in set
     * iteration order. Matching entries are removed, and malformed ones (no "=" or a non-numeric
     * id) are dropped. The finally block writes the trimmed set back even if iteration throws.
     * Example: with {"chat=3","chat=8","news=5"}, tag "chat" returns 3 and 8 and leaves
     * {"news=5"}.
     */
    private static List<Integer> getIdsForTag(String tag) {
        List<Integer> ids = null;
        if (!TextUtils.isEmpty(tag)) {
            Storage storage = StorageProvider.getStorage("user_sync_config");
            // entries are stored as "tag=id"
            Set<String> notificationsWithTag = storage.getStringSet2("notification_tag_id");
            if (notificationsWithTag != null) {
                ids = new ArrayList<>();
                try {
                    Iterator<String> iterator = notificationsWithTag.iterator();
                    while (iterator.hasNext()) {
                        String notificationInfo = iterator.next();
                        try {
                            String[] info = notificationInfo.split("=");
                            String notificationTag = info[0];
                            int notificationId = Integer.valueOf(info[1]);
                            if (tag.equals(notificationTag)) {
                                iterator.remove();
                                ids.add(notificationId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            iterator.remove();
                        }
                    }
                } finally {
                    storage.putStringSet2("notification_tag_id", notificationsWithTag);
                }
            }
        }
        return ids;
    }

    /**
     * Each id maps to at most one tag. Any existing entry with the same id, under whatever tag, is
     * removed before "tag=id" is added, and malformed entries are discarded on the way. Example:
     * saving ("chat", 5) over {"news=5","news=7"} leaves {"news=7","chat=5"}.
     */
    public static void saveNotificationTag(String tag, int id) {
        if (0 == id || TextUtils.isEmpty(tag)) {
            return;
        }
        Storage storage = StorageProvider.getStorage("user_sync_config");
        Set<String> notificationsWithTag = storage.getStringSet2("notification_tag_id");
        if (notificationsWithTag == null) {
            notificationsWithTag = new HashSet<>();
        }

        Iterator<String> iterator = notificationsWithTag.iterator();
        while (iterator.hasNext()) {
            String notificationInfo = iterator.next();
            try {
                String[] info = notificationInfo.split("=");
                int notificationId = Integer.valueOf(info[1]);
                if (notificationId == id) {
                    iterator.remove();
                }
            } catch (Exception e) {
                e.printStackTrace();
                iterator.remove();
            }
        }

        notificationsWithTag.add(String.format("%s=%d", tag, id));
        storage.putStringSet2("notification_tag_id", notificationsWithTag);
    }

    /**
     * Starting from the stored default 0, the first call returns 1 and later calls count up. When
     * the increment reaches Integer.MAX_VALUE, as from a stored 2147483646, the counter restarts
     * at 1, so the sequence runs 1 to 2147483646.
     */
    public static int nextNotificationId() {
        Storage storage = StorageProvider.getStorage("user_sync_config");
        int id = storage.getIntOr("notification_num", 0);
        id++;
        if (id >= Integer.MAX_VALUE) {
            id = 1;
        }
        storage.putInt2("notification_num", id);
        return id;
    }

    /**
     * Removes every notification of the app, tagged or not, but leaves the stored tag entries
     * untouched.
     */
    public static void cancelAllNotifications(Context context) {
        NotificationManagerCompat.from(context).cancelAll();
    }
}
