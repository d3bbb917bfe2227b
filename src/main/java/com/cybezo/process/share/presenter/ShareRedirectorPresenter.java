package com.cybezo.process.share.presenter;

import android.content.Intent;
import android.view.View;

import com.cybezo.common.MenuItemBean;
import com.cybezo.dialog.SlidingMenuFactory;
import com.cybezo.dialog.bottomsliding.BottomSlidingNewDialog;
import com.cybezo.dialog.bottomsliding.listener.MenuItemClickListener;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BasePageInterface;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.process.share.ShareInputActivity;
import com.cybezo.process.share.ShareLinkSettingActivity;
import com.cybezo.process.share.ShareListActivity;
import com.cybezo.process.share.ShareSendActivity;
import com.cybezo.xmut.R;

/**
 * Opens the share pages for an item: sending a share the way chosen in the share menu, managing
 * the item's shares, and the send pages' link settings and message.
 */
public class ShareRedirectorPresenter {
    static final int REQUEST_LINK_SETTING = 11;
    static final int REQUEST_INPUT = 43;

    /**
     * The menu entry's text picks how the share is sent: to colleagues, as a copied link or
     * through another app, picked next. Other texts open nothing.
     */
    public void handleShareMenu(final BaseActivity activity, final BaseItem item, String text) {
        if (activity.getString(R.string.share_to_colleague).equals(text)) {
            openShareSend(activity, item, ShareSendActivity.TYPE_COLLEAGUE, text);
        } else if (activity.getString(R.string.copy_link).equals(text)) {
            openShareSend(activity, item, ShareSendActivity.TYPE_COPY_LINK, activity.getString(R.string.copy_url));
        } else if (activity.getString(R.string.share_to_third_party).equals(text)) {
            BottomSlidingNewDialog menu = new SlidingMenuFactory(activity).createShareMenu(true);
            menu.setOnMenuItemClickListener(new MenuItemClickListener() {
                @Override
                public void onMenuItemClick(MenuItemBean channel, View v, int position) {
                    openShareSend(activity, item, ShareSendActivity.TYPE_THIRD_PARTY, channel.text);
                }
            });
            menu.showDialog(activity, "ShareChannelMenuDialog");
        }
    }

    private void openShareSend(BaseActivity activity, BaseItem item, String type, String channel) {
        activity.startActivity(new Intent(activity, ShareSendActivity.class)
                .putExtra("ItemInfo", item).putExtra("share_type", type).putExtra("channel", channel));
    }

    public void manageShare(BaseActivity activity, BaseItem item) {
        activity.startActivity(new Intent(activity, ShareListActivity.class).putExtra("ItemInfo", item));
    }

    /**
     * The link settings of the share being sent; the page's result comes back to request 11.
     */
    public void openLinkSetting(BasePageInterface page, ShareProcess process) {
        page.startActivityForResult(new Intent(page.getContext(), ShareLinkSettingActivity.class)
                .putExtra("SharedLink", process.share_link), REQUEST_LINK_SETTING);
    }

    /**
     * The share's text of type (its message) to type, at most max characters; back to request 43.
     */
    public void openInputPage(BasePageInterface page, ShareProcess process, int max, int type, String hint) {
        page.startActivityForResult(new Intent(page.getContext(), ShareInputActivity.class)
                .putExtra("content", process.description).putExtra("max", max).putExtra("type", type)
                .putExtra("hint", hint), REQUEST_INPUT);
    }
}
