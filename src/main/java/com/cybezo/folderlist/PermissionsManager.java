/*
 * Answers permission questions for files and folders. Single-item checks test whether a
 * Permissions or SpacePermission array holds one flag. List checks apply those tests to each
 * BaseItem's parsed permissions and return at the first item that fails. Deletion also rejects
 * lists in which another user holds a lock, and for top-level items of a department space it reads
 * the department's permission strings, falling back to the stored copy from DepartmentService.
 * Preview of several items combines item flags with the current user's audio and video settings,
 * and every method that needs each item of a list to pass returns false for a null or empty list.
 */
package com.cybezo.folderlist;

import android.content.Context;

import com.cybezo.AppDataCache;
import com.cybezo.coredata.DepartmentService;
import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.model.SpaceType;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.permission.Permissions;
import com.cybezo.model.permission.SpacePermission;
import com.cybezo.model.user.User;
import com.cybezo.model.user.UserInfo;
import com.cybezo.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PermissionsManager {
    public PermissionsManager() {
    }

    public static boolean isDownloadable(Permissions[] permissions) {
        return canDownload(permissions);
    }

    /**
     * A null array means no permissions were parsed and yields false; the Permissions-based checks
     * that don't delegate to another check all start with this same null guard.
     */
    public static boolean canDownload(Permissions[] permissions) {
        return permissions != null && Permissions.contains(permissions, Permissions.item_download);
    }

    public static boolean canUpload(Permissions[] permissions) {
        return permissions != null && Permissions.contains(permissions, Permissions.item_upload);
    }

    public static boolean canModifyProperties(Permissions[] permissions) {
        return canEditProperties(permissions);
    }

    public static boolean canEditProperties(Permissions[] permissions) {
        return permissions != null && Permissions.contains(permissions, Permissions.edit_properties);
    }

    public static boolean canDelete(Permissions[] permissions) {
        return permissions != null && Permissions.contains(permissions, Permissions.item_delete);
    }

    public static boolean canDownloadAndDelete(Permissions[] permissions) {
        return canDownload(permissions) && canDelete(permissions);
    }

    public static boolean canRestore(Permissions[] permissions) {
        return permissions != null && Permissions.contains(permissions, Permissions.item_restore);
    }

    /**
     * Returns false at the first item whose parsed permissions lack item_download. Folders are not
     * excluded here, unlike in allFilesDownloadable. Example: for three items where the second
     * lacks the flag, it returns false after two parsePermissions calls.
     */
    public static boolean allItemsDownloadable(List<? extends BaseItem> baseItems) {
        if (baseItems != null && !baseItems.isEmpty()) {
            for (int i = 0; i < baseItems.size(); ++i) {
                BaseItem baseItem = baseItems.get(i);
                Permissions[] permissions = baseItem.parsePermissions();
                if (!isDownloadable(permissions)) {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Gives the same result as allItemsDownloadable, since isDownloadable only delegates to
     * canDownload; canDeleteAndDownloadItems relies on this one.
     */
    public static boolean allItemsDownloadableCheck(List<? extends BaseItem> baseItems) {
        if (baseItems != null && !baseItems.isEmpty()) {
            for (int i = 0; i < baseItems.size(); ++i) {
                BaseItem baseItem = baseItems.get(i);
                Permissions[] permissions = baseItem.parsePermissions();
                if (!canDownload(permissions)) {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Unlike the Permissions checks, the space-level checks pass the array straight to
     * SpacePermission.contains with no null guard of their own.
     */
    public static boolean canCreateFile(SpacePermission[] permissions) {
        return SpacePermission.contains(permissions, SpacePermission.create_file);
    }

    public static boolean canCreateFolder(SpacePermission[] permissions) {
        return SpacePermission.contains(permissions, SpacePermission.create_folder);
    }

    public static boolean canCreateComment(Permissions[] permissions) {
        return permissions != null && Permissions.contains(permissions, Permissions.item_create_comment);
    }

    public static boolean canCreateCollab(Permissions[] permissions) {
        return permissions != null && Permissions.contains(permissions, Permissions.item_create_collab);
    }

    public static boolean canShare(Permissions[] permissions) {
        return permissions != null && Permissions.contains(permissions, Permissions.item_share);
    }

    public static boolean canPreview(Permissions[] permissions) {
        return permissions != null && Permissions.contains(permissions, Permissions.item_preview);
    }

    /**
     * Only a null array counts here; an empty but non-null array returns false.
     */
    public static boolean hasNoPermissions(Permissions[] permissions) {
        return permissions == null;
    }

    /**
     * Stricter than allItemsDownloadable: any folder in the list makes the result false even when
     * its permissions allow download.
     */
    public static boolean allFilesDownloadable(List<BaseItem> items) {
        if (items != null && !items.isEmpty()) {
            Iterator iterator = items.iterator();

            while (iterator.hasNext()) {
                BaseItem item = (BaseItem) iterator.next();
                if (!canDownload(item.parsePermissions()) || item.isFolder()) {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Folders fail whatever their permissions. Only the item_preview flag is checked, whereas
     * canPreviewItems also requires download permission and support for the file type.
     */
    public static boolean allFilesPreviewable(List<? extends BaseItem> baseItems) {
        if (baseItems != null && !baseItems.isEmpty()) {
            Iterator iterator = baseItems.iterator();

            while (iterator.hasNext()) {
                BaseItem item = (BaseItem) iterator.next();
                Permissions[] permissions = item.parsePermissions();
                if (item.isFolder() || !canPreview(permissions)) {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * containsLockedItem runs first, so a list holding an item locked by another user is rejected
     * before any permissions are parsed; after that, each item needs both the download and the
     * delete flag.
     */
    public static boolean allItemsDownloadableAndDeletable(List<? extends BaseItem> baseItems) {
        if (baseItems != null && !baseItems.isEmpty()) {
            if (containsLockedItem(baseItems)) {
                return false;
            } else {
                for (int i = 0; i < baseItems.size(); ++i) {
                    BaseItem item = baseItems.get(i);
                    Permissions[] permissions = item.parsePermissions();
                    if (!canDownloadAndDelete(permissions)) {
                        return false;
                    }
                }

                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * The department-aware deletion rules of canDeleteItems run first and short-circuit, then
     * every item must also pass the plain download check.
     */
    public static boolean canDeleteAndDownloadItems(Context context, List<? extends BaseItem> items) {
        return canDeleteItems(context, items) && allItemsDownloadableCheck(items);
    }

    /**
     * The varargs forms copy their arguments into a new list through CollectionUtils.addItems and
     * reuse the list-based checks.
     */
    public static boolean canDeleteAndDownloadItemsVarargs(Context context, BaseItem... items) {
        return canDeleteAndDownloadItems(context, CollectionUtils.addItems(new ArrayList(), items));
    }

    public static boolean canDeleteItemsVarargs(Context context, BaseItem... items) {
        return canDeleteItems(context, CollectionUtils.addItems(new ArrayList(), items));
    }

    /**
     * Rejects null, empty or lock-holding lists, then walks the items. A top-level item
     * (parent_folder_id zero or less) in a department space passes only if its department exists
     * and its permissions include delete_folder, and its own item permissions are then ignored;
     * any other item needs item_delete. Example: a top-level department item whose department
     * lacks delete_folder returns false at once, while a nested item without item_delete ends the
     * loop and returns false.
     */
    public static boolean canDeleteItems(Context context, List<? extends BaseItem> items) {
        if (items != null && !items.isEmpty()) {
            if (containsLockedItem(items)) {
                return false;
            } else {
                Iterator iterator = items.iterator();

                BaseItem item;
                do {
                    if (!iterator.hasNext()) {
                        return true;
                    }

                    item = (BaseItem) iterator.next();
                    // Top-level items of a department space follow the department's permissions
                    if (item.parent_folder_id <= 0L && item.full_space != null && item.full_space.isType(SpaceType.Type.department_space)) {
                        if (item.full_space.department == null || !SpacePermission.contains(getDepartmentPermissions(context, item.full_space.department), SpacePermission.delete_folder)) {
                            return false;
                        }
                    }
                } while ((item.parent_folder_id <= 0L && item.full_space != null && item.full_space.isType(SpaceType.Type.department_space)) || canDelete(item.parsePermissions()));

                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Prefers the permissions carried on the department object. When that list is null or empty,
     * it asks DepartmentService for the stored department by id and uses that list; if no stored
     * department exists, the original null or empty list is returned.
     */
    private static List<String> getDepartmentPermissions(Context context, Department department) {
        List<String> departmentPermissionList = department.getPermissions();
        if (departmentPermissionList == null || departmentPermissionList.isEmpty()) {
            Department storedDepartment = DepartmentService.getInstance(context).getDepartment(Long.valueOf(department.getId()));
            if (storedDepartment != null) {
                departmentPermissionList = storedDepartment.getPermissions();
            }
        }

        return departmentPermissionList;
    }

    /**
     * Locked by anyone, the current user included.
     */
    public static boolean isLocked(BaseItem item) {
        return item.lock_user != null;
    }

    /**
     * Compares the lock holder's id with the current user from AppDataCache, so an item the
     * current user locked does not count as locked; an item with no lock holder is not locked.
     */
    public static boolean isLockedByOthers(BaseItem item) {
        User editor = item.lock_user;
        return editor != null && editor.getId() != AppDataCache.getCurrentUser().getId();
    }

    /**
     * Expects a non-null list. Returns true at the first item locked by someone other than the
     * current user, and false for an empty list or one where every lock is the current user's.
     */
    public static boolean containsLockedItem(List<? extends BaseItem> baseItems) {
        Iterator iterator = baseItems.iterator();

        BaseItem item;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            item = (BaseItem) iterator.next();
        } while (!isLockedByOthers(item));

        return true;
    }

    /**
     * Expects a non-null list; returns true at the first folder, and false when none is found,
     * including for an empty list.
     */
    public static boolean containsFolder(List<BaseItem> items) {
        Iterator iterator = items.iterator();

        BaseItem item;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            item = (BaseItem) iterator.next();
        } while (!item.isFolder());

        return true;
    }

    /**
     * Stops at the first item whose permissions lack item_restore and returns false; it returns
     * true only when every item of a non-empty list has that flag.
     */
    public static boolean allItemsRestorable(List<BaseItem> baseItemList) {
        if (baseItemList != null && !baseItemList.isEmpty()) {
            Iterator iterator = baseItemList.iterator();

            BaseItem baseItem;
            do {
                if (!iterator.hasNext()) {
                    return true;
                }

                baseItem = (BaseItem) iterator.next();
            } while (canRestore(baseItem.parsePermissions()));

            return false;
        } else {
            return false;
        }
    }

    /**
     * Each item must be a file with both the download and the preview flag. Video files also need
     * the current user's video preview setting, audio files need the audio one, and finally
     * CybezoFileCache.supportsPreview must accept the item. Any failing test returns false at
     * once; true comes only after every item has passed them all.
     */
    public static boolean canPreviewItems(List<? extends BaseItem> baseItems) {
        if (baseItems != null && !baseItems.isEmpty()) {
            // Read once before the loop and reused for every item's audio and video checks.
            UserInfo userInfo = AppDataCache.getCurrentUser();
            Iterator iterator = baseItems.iterator();

            BaseItem baseItem;
            do {
                if (!iterator.hasNext()) {
                    return true;
                }

                baseItem = (BaseItem) iterator.next();
                Permissions[] permissions = baseItem.parsePermissions();
                if (baseItem.isFolder() || !canDownload(permissions) || !canPreview(permissions)) {
                    return false;
                }

                if (CybezoFileCache.isVideo(baseItem) && !userInfo.isVideoPreviewEnable()) {
                    return false;
                }

                if (CybezoFileCache.isAudio(baseItem) && !userInfo.isAudioPreviewEnable()) {
                    return false;
                }
            } while (CybezoFileCache.supportsPreview(baseItem));

            return false;
        } else {
            return false;
        }
    }
}
