package com.cybezo.process.share.presenter;

import android.app.Activity;
import android.content.Intent;

import com.cybezo.model.item.BaseItem;
import com.cybezo.xmut.R;

/**
 * Opens the share pages for an item: sending a share the way chosen in the share menu, and managing
 * the item's shares. The pages come with the share area; they are looked up by name when opened.
 */
public class ShareRedirectorPresenter {

    /**
     * The menu entry's text picks how the share is sent: to colleagues, as a copied link or
     * through another app. Other texts open nothing.
     */
    public void handleShareMenu(Activity activity, BaseItem item, String text) {
        String type;
        if (activity.getString(R.string.share_to_colleague).equals(text)) {
            type = "colleague";
        } else if (activity.getString(R.string.copy_link).equals(text)) {
            type = "copy_link";
        } else if (activity.getString(R.string.share_to_third_party).equals(text)) {
            type = "third_party";
        } else {
            return;
        }
        Intent intent = new Intent().setClassName(activity, "com.cybezo.process.share.ShareSendActivity");
        intent.putExtra("ItemInfo", item);
        intent.putExtra("share_type", type);
        activity.startActivity(intent);
    }

    public void manageShare(Activity activity, BaseItem item) {
        Intent intent = new Intent().setClassName(activity, "com.cybezo.process.share.OwnerShareInfoActivity");
        intent.putExtra("ItemInfo", item);
        activity.startActivity(intent);
    }
}
