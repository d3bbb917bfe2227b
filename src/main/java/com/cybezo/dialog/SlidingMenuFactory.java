package com.cybezo.dialog;

import android.content.Context;

import com.cybezo.common.MenuItemBean;
import com.cybezo.dialog.bottomsliding.AdapterItems;
import com.cybezo.dialog.bottomsliding.BottomSlidingNewDialog;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.model.user.Contact;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.process.CollectionProcess;
import com.cybezo.model.process.ProcessActor;
import com.cybezo.xmut.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds the bottom menus of the pages.
 */
public class SlidingMenuFactory {
    private final Context context;

    public SlidingMenuFactory(Context context) {
        this.context = context;
    }

    /**
     * A menu made of the given items by their type: a title and a confirm item make a question,
     * normal items a list; null items are skipped. Cancel always closes it.
     */
    public BottomSlidingNewDialog create(MenuItemBean... items) {
        String title = null;
        String confirm = null;
        List<MenuItemBean> entries = new ArrayList<>();
        for (MenuItemBean item : items) {
            if (item == null || item.type == MenuItemBean.MenuType.cancel) {
                continue;
            }
            if (item.type == MenuItemBean.MenuType.title) {
                title = item.text;
            } else if (item.type == MenuItemBean.MenuType.confirm) {
                confirm = item.text;
            } else {
                entries.add(item);
            }
        }
        return confirm != null ? BottomSlidingNewDialog.create(title, confirm, null) : BottomSlidingNewDialog.createMenu(entries);
    }

    /**
     * The kinds of reviewer step: one reviewer, or several who each review.
     */
    public BottomSlidingNewDialog createReviewTypeDialog() {
        List<MenuItemBean> items = new ArrayList<>();
        items.add(new MenuItemBean(context.getString(R.string.single_review)));
        items.add(new MenuItemBean(context.getString(R.string.muliti_review)));
        return BottomSlidingNewDialog.createMenu(items);
    }

    /**
     * A question with a confirm and a cancel item.
     */
    public BottomSlidingNewDialog createConfirmDialog(String message, String confirmText, String cancelText) {
        return BottomSlidingNewDialog.create(message, confirmText, cancelText);
    }

    /**
     * The ways to share: to colleagues (for enterprise users), as a copied link, through another
     * app.
     */
    public BottomSlidingNewDialog createShareLinkMenu(boolean toColleague) {
        List<MenuItemBean> items = new ArrayList<>();
        if (toColleague) {
            items.add(new MenuItemBean(context.getString(R.string.share_to_colleague)));
        }
        items.add(new MenuItemBean(context.getString(R.string.copy_link)));
        items.add(new MenuItemBean(context.getString(R.string.share_to_third_party)));
        return BottomSlidingNewDialog.createMenu(items);
    }

    /**
     * The apps a share link can be sent through; with copyHidden, without copying the link.
     */
    public BottomSlidingNewDialog createShareMenu(boolean copyHidden) {
        List<MenuItemBean> items = new ArrayList<>();
        for (int text : new int[]{R.string.wechat, R.string.QQ, R.string.dingding, R.string.sms, R.string.email}) {
            items.add(new MenuItemBean(context.getString(text)));
        }
        if (!copyHidden) {
            items.add(new MenuItemBean(context.getString(R.string.copy_url)));
        }
        return BottomSlidingNewDialog.createMenu(items);
    }

    /**
     * An approval's actions for its requester: close it.
     */
    public BottomSlidingNewDialog createApprovalMenu() {
        List<MenuItemBean> items = new ArrayList<>();
        items.add(new MenuItemBean(context.getString(R.string.close_behavior_review)));
        return BottomSlidingNewDialog.createMenu(items);
    }

    /**
     * An item's actions.
     */
    public BottomSlidingNewDialog createItemMenu(BaseItem item, List<MenuItemBean> menuItems) {
        return BottomSlidingNewDialog.createMenu(menuItems);
    }

    /**
     * Take a photo, pick photos and, with yiqixie, scan a document.
     */
    public BottomSlidingNewDialog createPhotoMenuDialog(boolean yiqixieEnabled) {
        List<MenuItemBean> items = new ArrayList<>();
        items.add(new MenuItemBean(context.getString(R.string.take_photo)));
        items.add(new MenuItemBean(context.getString(R.string.photo)));
        if (yiqixieEnabled) {
            items.add(new MenuItemBean(context.getString(R.string.scan)));
        }
        return BottomSlidingNewDialog.createMenu(items);
    }

    /**
     * A new yiqixie document or sheet.
     */
    public BottomSlidingNewDialog createYiqixieMenuDialog() {
        List<MenuItemBean> items = new ArrayList<>();
        items.add(new MenuItemBean(context.getString(R.string.yiqixie_doc)));
        items.add(new MenuItemBean(context.getString(R.string.yiqixie_excel)));
        return BottomSlidingNewDialog.createMenu(items);
    }

    /**
     * What can be added at the location: a folder; and photos, a photo taken, a file, but at a
     * department's top level (an upload names its folder alone, and folder 0 is the personal top).
     */
    public BottomSlidingNewDialog createAddMenu(SpaceLocation location) {
        List<MenuItemBean> items = new ArrayList<>();
        items.add(new MenuItemBean(context.getString(R.string.create_folder)));
        if (!location.isDepartmentSpace()) {
            items.add(new MenuItemBean(context.getString(R.string.photo)));
            items.add(new MenuItemBean(context.getString(R.string.take_photo)));
            items.add(new MenuItemBean(context.getString(R.string.uploadfile)));
        }
        return BottomSlidingNewDialog.createMenu(items);
    }

    /**
     * Who can be added to a folder's collaborators: inside or outside members.
     */
    public BottomSlidingNewDialog createAddCollaberDialog() {
        List<MenuItemBean> items = new ArrayList<>();
        items.add(new MenuItemBean(context.getString(R.string.insidemember)));
        items.add(new MenuItemBean(context.getString(R.string.outside_member)));
        return BottomSlidingNewDialog.createMenu(items);
    }

    /**
     * The member filters, the active one (direct or all) first.
     */
    public BottomSlidingNewDialog createMemberFilterMenu(boolean direct) {
        List<MenuItemBean> items = new ArrayList<>();
        items.add(new MenuItemBean(context.getString(direct ? R.string.direct_members : R.string.all_members)));
        items.add(new MenuItemBean(context.getString(direct ? R.string.all_members : R.string.direct_members)));
        return BottomSlidingNewDialog.createMenu(items);
    }

    /**
     * Asks whether to delete the contact from the enterprise; confirm hands the contact on.
     */
    public BottomSlidingNewDialog createDeleteMenu(Contact contact) {
        return BottomSlidingNewDialog.createForItems(context.getString(R.string.confirm_delete_contact, contact.getName()), context.getString(R.string.delete),
                Collections.singletonList(new AdapterItems<Contact>(contact.getName(), contact)));
    }

    /**
     * A collection member's actions: remove them from the collection.
     */
    public BottomSlidingNewDialog createActorMenu(ProcessActor actor) {
        return create(new MenuItemBean(context.getString(R.string.remove_user)));
    }

    /**
     * A handed-in file's actions: delete it.
     */
    public BottomSlidingNewDialog createItemMenu(BaseItem item) {
        List<MenuItemBean> items = new ArrayList<>();
        items.add(new MenuItemBean(context.getString(R.string.delete)));
        return createItemMenu(item, items);
    }

    /**
     * A running collection's actions: edit, copy its link (anyone may hand in), stop.
     */
    public BottomSlidingNewDialog createCollectionMenu(CollectionProcess process) {
        return create(new MenuItemBean(context.getString(R.string.edit_collection)),
                process.is_anonymous ? new MenuItemBean(context.getString(R.string.send_colleciton_link)) : null,
                new MenuItemBean(context.getString(R.string.stop_collection)));
    }
}
