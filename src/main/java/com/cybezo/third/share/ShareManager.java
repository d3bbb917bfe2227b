package com.cybezo.third.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

/**
 * Hands a link to another app through Android's share intent and tells the caller when the user
 * comes back from it.
 */
public class ShareManager {
    public static final int REQUEST_SHARE = 1201;
    private static final ShareManager instance = new ShareManager();
    private Callback pending;

    /**
     * How a share handed to another app ended.
     */
    public interface Callback {
        void onShareSuccess();

        void onShareFailed(int errorCode);

        void onShareCancel();
    }

    public static ShareManager getInstance() {
        return instance;
    }

    /**
     * Sends the title and text (the link) to the app of the package, or to the app the user picks
     * when that one is not installed.
     */
    public void share(Activity activity, String packageName, String title, String text, Callback callback) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, title + "\n" + text);
        ComponentName app = intent.setPackage(packageName).resolveActivity(activity.getPackageManager());
        if (app == null) {
            intent = Intent.createChooser(intent.setPackage(null), title);
        }
        pending = callback;
        activity.startActivityForResult(intent, REQUEST_SHARE);
    }

    /**
     * The user is back from the app the link went to: the share counts as sent.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SHARE && pending != null) {
            Callback callback = pending;
            pending = null;
            callback.onShareSuccess();
        }
    }
}
