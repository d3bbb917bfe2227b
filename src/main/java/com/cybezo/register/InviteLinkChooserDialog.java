/*
 * Builds a bottom sliding menu of six invite channels and passes the tapped entry's text to the
 * listener. The listener gets the localized label rather than a resource id, so it has to compare
 * against the same strings.
 */
package com.cybezo.register;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.cybezo.common.MenuItemBean;
import com.cybezo.dialog.bottomsliding.BottomSlidingNewDialog;
import com.cybezo.dialog.bottomsliding.listener.MenuItemClickListener;
import com.cybezo.xmut.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The ways to send the invite link: WeChat, QQ, DingTalk, SMS, email or a copy; the chosen label
 * goes to the listener.
 */
public class InviteLinkChooserDialog {
    public interface OnChooseItemClickListener {
        void onChooseItem(String share_by);
    }

    private final Context context;
    private OnChooseItemClickListener listener;

    public InviteLinkChooserDialog(Context context) {
        this.context = context;
    }

    public void setOnChooseItemClickListener(OnChooseItemClickListener listener) {
        this.listener = listener;
    }

    public void showDialog(FragmentManager fragmentManager, String tag) {
        List<MenuItemBean> items = new ArrayList<>();
        // The order of this array is the order of the menu.
        for (int label : new int[]{R.string.wechat, R.string.QQ, R.string.dingding, R.string.sms, R.string.email, R.string.copy_url}) {
            items.add(new MenuItemBean(context.getString(label)));
        }
        BottomSlidingNewDialog dialog = BottomSlidingNewDialog.createMenu(items);
        dialog.setOnMenuItemClickListener(new MenuItemClickListener() {
            @Override
            public void onMenuItemClick(MenuItemBean item, View view, int position) {
                // The listener is read at tap time, so it may be set after the dialog is shown;
                // with none set, a tap does nothing.
                if (listener != null) {
                    listener.onChooseItem(item.text);
                }
            }
        });
        dialog.showDialog(fragmentManager, tag);
    }
}
