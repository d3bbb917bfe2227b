/*
 * Assembles the ordered MenuItemBean lists for an item's action menu. Each entry is decided from
 * the item's parsed permissions and flags, the current user's settings and the offline item store.
 * createFileMenu, createFolderMenu and createFileMenuItems (the previewer's menu) share helpers
 * for the common-use toggle, the share entries, feeds, subscription, label and the trailing
 * copy/move/delete/rename/print/property block. The order of the calls therefore fixes the order
 * of the menu. createItemMenu builds a separate short menu with restore, clean or delete, and
 * property. The entries carry only localized text here, with no view id set.
 */
package com.cybezo.common;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;

import com.zenverel.core.CoreData;
import com.cybezo.AppDataCache;
import com.cybezo.coredata.OfflineItemService;
import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.folderlist.PermissionsManager;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.item.ItemPreviewType;
import com.cybezo.model.item.PreviewType;
import com.cybezo.model.permission.Permissions;
import com.cybezo.model.user.UserInfo;
import com.cybezo.network.helper.BasePreviewHelper;
import com.cybezo.utils.SettingProvider;
import com.cybezo.xmut.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ItemMenuCreator {
    /**
     * Adds restore when it is permitted. It then adds a permanent-clean entry for the owner or a
     * delete-record entry for anyone else, both in the delete colour, and puts property last.
     */
    public static ArrayList<MenuItemBean> createItemMenu(Context context, BaseItem item) {

        ArrayList<MenuItemBean> menuBeans = new ArrayList<>();

        if (PermissionsManager.canRestore(item.parsePermissions())) {
            menuBeans.add(new MenuItemBean(context.getString(R.string.restore)));
        }
        // Compares the stored user info with owned_by. getCurrentUser must return non-null here.
        if (SettingProvider.getCurrentUser(context).equals(item.owned_by)) {
            menuBeans.add(new MenuItemBean(context.getString(R.string.cleanTrash)).setTextColor(ContextCompat.getColor(context,R.color.delete_normal)));
        } else {
            menuBeans.add(new MenuItemBean(context.getString(R.string.delete_record)).setTextColor(ContextCompat.getColor(context,R.color.delete_normal)));
        }
        menuBeans.add(new MenuItemBean(context.getString(R.string.property)));// 最后加操作细则

        return menuBeans;
    }

    public static ArrayList<MenuItemBean> createFileMenu(Context context, FileItem item) {
        ArrayList<MenuItemBean> menuBeans = new ArrayList<>();
        Resources res = context.getResources();

        // Parsed once for the checks in this method; the helper methods parse the item again
        // themselves.
        final Permissions[] permissions = item.parsePermissions();

        // The resulting order is: common-use toggle, share entries, comment, feeds, offline
        // entries, download and review entries, subscribe, label, then the operation block.
        menuBeans.add(createCommonUseItem(context, item));

        menuBeans.addAll(createShareMenuItems(context, item, false));

        if (PermissionsManager.canPreview(permissions)) {
            menuBeans.add(new MenuItemBean(context.getString(R.string.comment)));
        }

        addSeeFeedsItem(context, menuBeans, item);

        // An item already stored offline gets an update entry before its cancel-offline entry.
        // Otherwise only the download-to-local entry is added.
        if (PermissionsManager.canPreviewItems(Collections.singletonList(item))) {
            String offlineStr;
            if (OfflineItemService.getInstance().exists(item.id)) {
                offlineStr = res.getString(R.string.cancel_offline);
                menuBeans.add(new MenuItemBean(res.getString(R.string.update)));
            } else {
                offlineStr = res.getString(R.string.downloaded_files_tolocal);

            }
            menuBeans.add(new MenuItemBean(offlineStr));
        }

        // This menu reads the user from SettingProvider, while the folder and previewer menus use
        // AppDataCache.
        UserInfo currentUser = SettingProvider.getCurrentUser(context);

        if (PermissionsManager.canDownload(permissions)) {
            if (!CybezoFileCache.isOriginalViewable(item)) {
                menuBeans.add(new MenuItemBean(res.getString(R.string.downloaded_origin_file)));
            }
            // The review entries need download permission, a non-personal account and review
            // enabled for that user; all three must hold.
            if (!currentUser.isPersonal_user()) {
                if (currentUser.isReviewEnable()) {
                    menuBeans.add(new MenuItemBean(res.getString(R.string.send_review)));
                    menuBeans.add(new MenuItemBean(res.getString(R.string.manage_my_review)));
                }
            }
        }

        addSubscribeItem(context, menuBeans, item);

        menuBeans.add(createLabelItem(context, item));

        menuBeans.addAll(createOperationMenuItems(context, item, true, false));

        return menuBeans;
    }

    public static ArrayList<MenuItemBean> createFolderMenu(Context context, FolderItem item) {
        ArrayList<MenuItemBean> menuBeans = new ArrayList<>();
        Resources res = context.getResources();

        final Permissions[] permissions = item.parsePermissions();

        menuBeans.add(createCommonUseItem(context, item));

        menuBeans.addAll(createShareMenuItems(context, item, false));

        // The collection entries need upload permission and collection enabled for the current
        // user.
        if (PermissionsManager.canUpload(permissions)) {
            if (AppDataCache.getCurrentUser().isCollectionEnable()) {
                menuBeans.add(new MenuItemBean(res.getString(R.string.initiate_collection)));
                menuBeans.add(new MenuItemBean(res.getString(R.string.manage_collections)));
            }
        }

        addSeeFeedsItem(context, menuBeans, item);

        if (item.isFolder()) {
            menuBeans.add(new MenuItemBean(res.getString(R.string.check_collaboration_members)));
        }

        addSubscribeItem(context, menuBeans, item);

        menuBeans.add(createLabelItem(context, item));

        menuBeans.addAll(createOperationMenuItems(context, item, true, false));

        return menuBeans;
    }

    /**
     * shareDisabled hides only the share entry, and the manage entry still appears. When the
     * item's is_share_disabled is set, both entries are shown but disabled rather than hidden.
     */
    private static List<MenuItemBean> createShareMenuItems(Context context, BaseItem item, boolean shareDisabled) {
        List<MenuItemBean> menuBeans = new ArrayList<>();

        if (PermissionsManager.canShare(item.parsePermissions())) {
            if (!shareDisabled) {
                menuBeans.add(new MenuItemBean(context.getString(R.string.share)).setEnable(!item.is_share_disabled));
            }

            menuBeans.add(new MenuItemBean(context.getString(R.string.manage_my_share)).setEnable(!item.is_share_disabled));
        }
        return menuBeans;
    }

    /**
     * Shared tail of every item menu. showCopyMove adds move, which needs delete-and-download
     * rights, and copy, which needs download. Delete and rename appear but are disabled while the
     * item is locked. Print needs the user's print support, showDoc2Print, download permission and
     * an image or printable document, and it is disabled for encrypted items. Property is always
     * the last entry.
     */
    private static List<MenuItemBean> createOperationMenuItems(Context context, BaseItem item, boolean showCopyMove, boolean showDoc2Print) {
        ArrayList<MenuItemBean> menuBeans = new ArrayList<>();

        final Permissions[] permissions = item.parsePermissions();

        boolean locked = PermissionsManager.isLocked(item);

        if (showCopyMove) {
            if (PermissionsManager.canDeleteAndDownloadItemsVarargs(context, item)) {
                menuBeans.add(new MenuItemBean(context.getString(R.string.move)));
            }

            if (PermissionsManager.canDownload(permissions)) {
                menuBeans.add(new MenuItemBean(context.getString(R.string.copy)));
            }
        }

        if (PermissionsManager.canDeleteItemsVarargs(context, item)) {
            menuBeans.add(new MenuItemBean(context.getString(R.string.delete)).setEnable(!locked));
        }

        if (PermissionsManager.canEditProperties(permissions)) {
            menuBeans.add(new MenuItemBean(context.getString(R.string.rename)).setEnable(!locked));
        }

        UserInfo currentUser = AppDataCache.getCurrentUser();

        if (currentUser.isSupportPrint() && showDoc2Print) {
            if (PermissionsManager.canDownload(item.parsePermissions())) {
                if (CybezoFileCache.isImage(item) || CybezoFileCache.isPrintableDocument(item)) {
                    MenuItemBean print = new MenuItemBean(context.getString(R.string.print)).setEnable(!item.is_encrypted);
                    menuBeans.add(print);
                }
            }
        }

        menuBeans.add(new MenuItemBean(context.getString(R.string.property)));

        return menuBeans;
    }

    /**
     * Builds the previewer's menu. Compared with createFileMenu it hides the share entry, adds no
     * common-use, comment or label entries and passes showCopyMove false. The image and print
     * extras depend on isNowPreviewing.
     */
    public static List<MenuItemBean> createFileMenuItems(Context context, FileItem item, boolean isNowPreviewing) {
        ArrayList<MenuItemBean> menuBeans = new ArrayList<>();
        Resources res = context.getResources();

        final Permissions[] permissions = item.parsePermissions();

        menuBeans.addAll(createShareMenuItems(context, item, true));

        addSeeFeedsItem(context, menuBeans, item);

        // The original-version entry appears only when the original cannot be shown directly and
        // the user may preview.
        if (!CybezoFileCache.isOriginalViewable(item)) {
            if (PermissionsManager.canPreview(permissions)) {
                menuBeans.add(new MenuItemBean(res.getString(R.string.originversion)));
            }
        }

        UserInfo currentUser = AppDataCache.getCurrentUser();

        boolean downloadEnable = PermissionsManager.canDownload(permissions);

        if (PermissionsManager.canPreviewItems(Collections.singletonList(item))) {
            String offlineStr;
            if (OfflineItemService.getInstance().exists(item.id)) {
                offlineStr = res.getString(R.string.cancel_offline);
                menuBeans.add(new MenuItemBean(res.getString(R.string.update)));
            } else {
                offlineStr = res.getString(R.string.downloaded_files_tolocal);
            }
            menuBeans.add(new MenuItemBean(offlineStr));
        }

        if (downloadEnable) {
            if (!CybezoFileCache.isOriginalViewable(item)) {
                menuBeans.add(new MenuItemBean(res.getString(R.string.downloaded_origin_file)));
            }
            if (!currentUser.isPersonal_user()) {
                if (currentUser.isReviewEnable()) {
                    menuBeans.add(new MenuItemBean(res.getString(R.string.send_review)));
                    menuBeans.add(new MenuItemBean(res.getString(R.string.manage_my_review)));
                }
            }
        }

        addSubscribeItem(context, menuBeans, item);

        boolean previewable = BasePreviewHelper.isPreviewable(item);

        // Offers the 2048 image only for previewable images whose known preview types lack
        // image_2048.
        if (CybezoFileCache.isImage(item) && previewable && isNowPreviewing) {
            if (!BasePreviewHelper.hasPreviewType(item, PreviewType.Category.image_2048)) {
                menuBeans.add(new MenuItemBean(res.getString(R.string.viewer_image_2048)));
            }
        }

        // Save-to-photo shows for downloadable images while previewing, and it is disabled for
        // encrypted files.
        if (CybezoFileCache.isImage(item) && PermissionsManager.canDownload(item.parsePermissions()) && isNowPreviewing) {
            menuBeans.add(new MenuItemBean(res.getString(R.string.save_to_photo)).setEnable(!item.is_encrypted));
        }

        menuBeans.addAll(createOperationMenuItems(context, item, false, isNowPreviewing));

        //preview模式切换
        if (isNowPreviewing && CoreData.getInstance().dao(ItemPreviewType.class).queryByKey(item.getId()) != null) {
            // Added only while previewing, and only when a stored ItemPreviewType exists for this
            // item's id.
            menuBeans.add(new MenuItemBean(res.getString(R.string.switch_preivew_mode)));
        }

        return menuBeans;
    }

    /**
     * The feeds entry is left out only when upload is allowed and preview is not. For example,
     * upload true and preview false omits it, while every other combination adds it.
     */
    private static void addSeeFeedsItem(Context context, List<MenuItemBean> MenuItemBeens, BaseItem item) {
        Permissions[] permissions = item.parsePermissions();
        boolean addSeeFeeds = PermissionsManager.canUpload(permissions) && !PermissionsManager.canPreview(permissions);
        if (!addSeeFeeds) {
            MenuItemBeens.add(new MenuItemBean(context.getString(R.string.see_feeds)));
        }
    }

    private static MenuItemBean createCommonUseItem(Context context, BaseItem item) {
        MenuItemBean commonUseItem;
        if (item.is_frequently_used) {
            commonUseItem = new MenuItemBean(context.getString(R.string.delete_common_use));
        } else {
            commonUseItem = new MenuItemBean(context.getString(R.string.set_as_common_use));
        }
        return commonUseItem;
    }

    /**
     * Applies the same upload-without-preview rule as addSeeFeedsItem. The text is unsubscribe
     * when is_follow is set and subscribe when it is not.
     */
    private static void addSubscribeItem(Context context, List<MenuItemBean> MenuItemBeens, BaseItem item) {
        Permissions[] permissions = item.parsePermissions();
        boolean addSubscribe = PermissionsManager.canUpload(permissions) && !PermissionsManager.canPreview(permissions);
        if (!addSubscribe) {
            MenuItemBeens.add(new MenuItemBean(context.getString(item.is_follow ? R.string.unSubscribe : R.string.subscribe)));
        }
    }

    /**
     * Always an enabled entry with the label text and the default colours.
     */
    private static MenuItemBean createLabelItem(Context context, BaseItem item) {
        MenuItemBean labelItem = new MenuItemBean(context.getString(R.string.label));
        return labelItem;
    }

}
