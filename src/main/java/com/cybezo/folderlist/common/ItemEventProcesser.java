/*
 * Turns user actions on file and folder rows into work. Menu picks, taps, sort choices and
 * activity results arrive here and are routed to open, preview, share, delete, rename, review or
 * create flows. The class holds the page's activity, an ItemOperatorHelper for server calls and
 * several presenters. handleMenuAction and onActivityResult offer each event to the presenters
 * that are set before falling back to the built-in branches. Guards run on the main thread and
 * show dialogs or toasts, while the static checkPermissions observable runs its request on the io
 * scheduler and reports back on the main thread. List changes go to the optional IItemEventUpdate,
 * which may be null, so every use checks it first.
 */
package com.cybezo.folderlist.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import com.cybezo.AppDataCache;
import com.cybezo.CybezoRedirector;
import com.cybezo.FragmentRedirector;
import com.cybezo.analysis.AnalysisManager;
import com.cybezo.analysis.EventType;
import com.cybezo.common.ItemMenuCreator;
import com.cybezo.common.MenuItemBean;
import com.cybezo.copymove.ItemCopyMoveEventProcessor;
import com.cybezo.coredata.BookMarkService;
import com.cybezo.coredata.FileFolderService;
import com.cybezo.coredata.OfflineItemService;
import com.cybezo.creatfolder.presenter.CreateFolderPresenter;
import com.cybezo.creatfolder.presenter.CreateType;
import com.cybezo.creatfolder.presenter.SimpleCreateItemInterface;
import com.cybezo.dialog.SimpleDialogBuilder;
import com.cybezo.dialog.SlidingMenuFactory;
import com.cybezo.dialog.bottomsliding.BottomSlidingNewDialog;
import com.cybezo.dialog.bottomsliding.listener.MenuItemClickListener;
import com.cybezo.dialog.toast.MessageToast;
import com.cybezo.dialog.toast.ToastType;
import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.folderlist.PermissionsManager;
import com.cybezo.folderlist.callback.IItemEventUpdate;
import com.cybezo.folderlist.folderpage.folderdetail.FolderDetailFragment;
import com.cybezo.folderlist.offline.OfflineEventPresenter;
import com.cybezo.folderlist.subscribe.ISubscribeView;
import com.cybezo.folderlist.subscribe.SubscribePresenter;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BasePageInterface;
import com.cybezo.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.framework.fragmentstack.FragmentStackContext;
import com.cybezo.model.DataTypes;
import com.cybezo.model.UploadFileBeen;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.permission.Permissions;
import com.cybezo.model.user.UserInfo;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.preview.exportfile.FileDownloadActivity;
import com.cybezo.process.review.presenter.ReviewRedirectorPresenter;
import com.cybezo.process.share.presenter.ShareRedirectorPresenter;
import com.cybezo.sort.BaseItemSort;
import com.cybezo.sort.Sort;
import com.cybezo.upload.FileUploadPresenter;
import com.cybezo.upload.UploadType;
import com.cybezo.utils.AppDebug;
import com.cybezo.utils.CollectionUtils;
import com.cybezo.utils.SettingProvider;
import com.cybezo.workbench.bookmark.BookMarkPresenter;
import com.cybezo.xmut.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DefaultObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on the inherited page field and the helpers getString, getContext, getPageInterface and
 * handleThrowable from BaseEventPresenter.
 */
public class ItemEventProcesser extends BaseEventPresenter {
    /**
     * Handles share-menu picks from showShareMenu and the manage-share flow from shareItemLink.
     */
    ShareRedirectorPresenter shareRedirectorPresenter;
    private ReviewRedirectorPresenter reviewRedirectorPresenter;
    /**
     * Shared helper from ItemOperatorHelper.getInstance that runs the delete and behavior-review
     * requests and calls back with either a response or a NetworkException.
     */
    ItemOperatorHelper operatorHelper;
    protected BaseActivity activity;
    /**
     * Listener told of added, updated and deleted items. It is null when the one-argument
     * constructor is used.
     */
    IItemEventUpdate itemEventUpdate;
    /**
     * Built in the constructor and replaceable by setCreateFolderPresenter. It is also offered
     * activity results first in onActivityResult.
     */
    private CreateFolderPresenter createFolderPresenter;
    /**
     * Optional presenters. A field left null makes handleMenuAction and onActivityResult skip that
     * presenter. Apart from createFolderPresenter and subscribePresenter, these are only filled by
     * setters.
     */
    private FileUploadPresenter fileUploadPresenter;
    private ItemCopyMoveEventProcessor itemCopyMoveProcessor;
    private OfflineEventPresenter offlineEventPresenter;
    private SubscribePresenter subscribePresenter;
    private BookMarkPresenter bookMarkPresenter;


    /**
     * Builds an instance with no update listener, so subscription, create, delete and result
     * updates reach no list.
     */
    public ItemEventProcesser(BasePageInterface pageInterface) {
        this(pageInterface, null);
    }

    public ItemEventProcesser(BasePageInterface pageInterface, IItemEventUpdate itemEventUpdate) {
        super(pageInterface);
        // The activity is taken from the page once and reused for launches, toasts and localized
        // action labels.
        activity = pageInterface.getBaseActivity();
        operatorHelper = ItemOperatorHelper.getInstance(activity);
        this.itemEventUpdate = itemEventUpdate;
        subscribePresenter = new SubscribePresenter(pageInterface);
        // The listener is called through page.runOnUiThread, so the list is changed on the UI
        // thread whichever thread reports the subscription change.
        subscribePresenter.setSubscribeView(new ISubscribeView() {
            @Override
            public void onSubscribeChanged(final BaseItem item, boolean subscribeFolder) {
                if (ItemEventProcesser.this.itemEventUpdate != null) {
                    page.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ItemEventProcesser.this.itemEventUpdate.onItemsUpdated(item);
                        }
                    });
                }
            }
        });
        // A created file is added to the list and then opened at once with no action. A created
        // folder is only added.
        createFolderPresenter = new CreateFolderPresenter(pageInterface, new SimpleCreateItemInterface() {
            @Override
            public void onFileCreated(FileItem fileItem, SpaceLocation spaceLocation, CreateType createType) {
                if (ItemEventProcesser.this.itemEventUpdate != null) {
                    ItemEventProcesser.this.itemEventUpdate.onItemsAdded(fileItem);
                }
                openFileWithAction(fileItem, null);
            }

            @Override
            public void onFolderCreated(FolderItem folderItem, SpaceLocation spaceLocation) {
                if (ItemEventProcesser.this.itemEventUpdate != null) {
                    ItemEventProcesser.this.itemEventUpdate.onItemsAdded(folderItem);
                }
            }
        });
        shareRedirectorPresenter = new ShareRedirectorPresenter();
        reviewRedirectorPresenter = new ReviewRedirectorPresenter();
    }

    /**
     * Completes without emitting when no item is a folder, since only folders have children to
     * check. Otherwise it asks the server whether the children allow every named permission. It
     * completes when permission_validate is true, emits a single false with no completion when
     * not, and fails with NetworkException when the response is null. The request runs inside
     * subscribe, so callers subscribe on the io scheduler.
     */
    public static Observable<Boolean> checkPermissions(final List<BaseItem> items, final Permissions... permissions) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws NetworkException {
                List<String> ids = new ArrayList<>();
                boolean hasNoFolder = true;
                for (BaseItem item : items) {
                    ids.add(item.getItemTypedId());
                    // Stays true only while every item seen is a file. For example, with [file,
                    // folder] it is true after the file and false after the folder, and it never
                    // turns back to true.
                    hasNoFolder = !item.isFolder() && hasNoFolder;
                }

                if (hasNoFolder) {
                    // Completion is the "passed" signal that observers act on.
                    e.onComplete();
                } else {
                    List<String> permissionNames = new ArrayList<>();
                    // Enum names are sent as the permission strings.
                    for (Permissions permission : permissions) {
                        permissionNames.add(permission.name());
                    }

                    // The id list holds every item, files included, not only the folders.
                    DataTypes.ItemChildPermissionResponse response = NetEngine.newPostTarget()
                            .request(FileFolderApi.checkChildrenPermissions(ids, permissionNames))
                            .execute();
                    if (response == null) {
                        // An exception thrown inside subscribe reaches the observer's onError.
                        throw new NetworkException();
                    } else {
                        if (response.permission_validate) {
                            e.onComplete();
                        } else {
                            // No onComplete follows, so observers read onNext as "denied" and
                            // never run their completion step.
                            e.onNext(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Formats item.lock_user's name and login into the message. Within this class it is only
     * called after isLockedByOthers has matched.
     */
    public static void showFileLockedDialog(Context context, FragmentManager fm, BaseItem item) {
        SimpleDialogBuilder.builder().setTitle(context.getString(R.string.operator_fault))
                .setMessage(context.getString(R.string.exception_file_locked_with_locker, item.lock_user.getName(), item.lock_user.getLogin()))
                .setNegativeText(context.getString(R.string.know))
                .build().show(fm, "file_locked_info");
    }

    /**
     * 处理无权限
     *
     * @return 无权限返回true, 可以用户输入, 返回false
     */
    public static boolean handleNoPermission(Context context, FragmentManager fm, Permissions[] tempPermissions) {
        boolean noPermission = PermissionsManager.hasNoPermissions(tempPermissions);
        if (noPermission) {
            SimpleDialogBuilder.builder()
                    .setMessage(context.getString(R.string.has_no_permission_or_has_been_deleted))
                    .setNegativeText(context.getString(R.string.know))
                    .build().show(fm, "tops_no_permission");
        }
        return noPermission;
    }

    /**
     * 处理谐作菜单
     *
     * @param folder 文件夹
     * @param action 动作
     * @return 是否已经进行处理
     */
    private boolean handleCollabMenu(FolderItem folder, String action) {
        // Actions are compared with localized resource text, so menu entries must be built from
        // the same strings.
        if (activity.getString(R.string.check_collaboration_members).equals(action)) {
            // Needs page to be a FragmentStackContext. The folder detail opens on its collab tab.
            FragmentRedirector.openFolderDetailWithType((FragmentStackContext) page,
                    folder, FolderDetailFragment.TAG.collab.name(), null, true);
            return true;
        }
        return false;
    }

    /**
     * Runs only after the confirm dialog in deleteItems. The child-permission check is
     * asynchronous, and the server delete starts in onComplete.
     */
    private void deleteAfterPermissionCheck(final List<BaseItem> items) {
        // The request runs on io, while the dialog and delete callbacks run on the main thread.
        ItemEventProcesser.this.checkPermissions(items, Permissions.item_delete)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<Object>() {
                    // Shown when checkPermissions emits false, meaning some child denies
                    // item_delete, so nothing is deleted. The passed value is not read.
                    public void showDeleteChildDialog(Boolean passed) {
                        SimpleDialogBuilder.builder().setMessage(getString(R.string.operate_child_no_permission_tip))
                                .setNegativeText(getString(R.string.know))
                                .setCancelable(true)
                                .setCanceledOnTouchOutside(true)
                                .build()
                                .show(getPageInterface().getSupportFragmentManager(), "dialog_delete_child_no_permission");
                    }

                    @Override
                    public void onComplete() {
                        // A new copy of the list goes to the helper, while the original list is
                        // kept for the bookmark cleanup and the listener call.
                        operatorHelper.deleteItems(new ArrayList<BaseItem>(items),
                                new ItemOperatorHelper.OnItemOperatorCallback<DataTypes.SimpleResponse>() {
                                    @Override
                                    public void onSuccess(DataTypes.SimpleResponse response) {
                                        // With no listener or page, the server delete has still
                                        // happened, but the local bookmarks and the list are not
                                        // touched.
                                        if (itemEventUpdate != null && page != null) {
                                            BookMarkService.getInstance(getContext()).deleteBookMarks(items);
                                            itemEventUpdate.onItemsDeleted(items.toArray(new BaseItem[items.size()]));
                                        }
                                    }

                                    @Override
                                    public void onFailure(NetworkException exception) {
                                        handleError(exception);
                                    }
                                });
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Also receives the NetworkException thrown for a null permission
                        // response.
                        handleThrowable(e);
                    }

                    @Override
                    public void onNext(Object t) {
                        // The value is the false emitted by checkPermissions.
                        showDeleteChildDialog((Boolean) t);
                    }
                });
    }

    /**
     * Returns null for folders or any other non-file item, so callers check the result before use.
     */
    private FileItem toFileItem(BaseItem item) {
        if (item instanceof FileItem) {
            return (FileItem) item;
        }
        return null;
    }

    final void showShareMenu(final BaseItem item) {
        // The factory flag is true for enterprise users and false for personal users.
        BottomSlidingNewDialog menuDialog = new SlidingMenuFactory(getContext()).createShareLinkMenu(!AppDataCache.getCurrentUser().isPersonal_user());
        menuDialog.setOnMenuItemClickListener(new MenuItemClickListener() {
            @Override
            public void onMenuItemClick(MenuItemBean itemBean, View v, int position) {
                // The text of the picked entry selects the share action.
                shareRedirectorPresenter.handleShareMenu(getPageInterface().getBaseActivity(), item, itemBean.text);
            }
        });

        menuDialog.showDialog(getPageInterface().getBaseActivity(), "ShareLinkMenuDialog");
    }

    /**
     * Choosing the criterion already in use flips its order, while choosing a new one starts from
     * its default: time desc, name asc, size asc. For example, a saved time desc followed by a tap
     * on time gives time asc, and a saved name asc followed by a tap on time gives time desc. Any
     * text other than the time or name label is treated as size.
     */
    public BaseItemSort switchSortRule(MenuItemBean item) {
        // May be null when nothing was saved, and each branch then keeps its default order.
        BaseItemSort oldSort = SettingProvider.getFileListSort(getContext());
        BaseItemSort sort;
        if (item.text.equals(getString(R.string.file_sort_by_time))) {
            sort = BaseItemSort.create(Sort.Type.time, Sort.Order.desc);
            if (oldSort != null && oldSort.type.equals(Sort.Type.time) && oldSort.order.equals(Sort.Order.desc))
                sort.order = Sort.Order.asc;
        } else if (item.text.equals(getString(R.string.file_sort_by_name))) {
            sort = BaseItemSort.create(Sort.Type.name, Sort.Order.asc);
            if (oldSort != null && oldSort.type.equals(Sort.Type.name) && oldSort.order.equals(Sort.Order.asc))
                sort.order = Sort.Order.desc;

        } else {
            sort = BaseItemSort.create(Sort.Type.size, Sort.Order.asc);
            if (oldSort != null && oldSort.type.equals(Sort.Type.size) && oldSort.order.equals(Sort.Order.asc))
                sort.order = Sort.Order.desc;
        }

        String type;
        // Builds the toast labels. The default branches only fire for enum values not listed.
        switch (sort.type) {
            case size:
                type = getString(R.string.size);
                break;
            case time:
                type = getString(R.string.time);
                break;
            case name:
                type = getString(R.string.file_name);
                break;
            default:
                type = getString(R.string.time);
        }

        String order;
        switch (sort.order) {
            case asc:
                order = getString(R.string.asc);
                break;
            case desc:
                order = getString(R.string.desc);
                break;
            default:
                order = getString(R.string.desc);
        }
        // The labels are lower-cased so they sit inside the reset_sort_rule sentence.
        activity.showToast(getString(R.string.reset_sort_rule, type.toLowerCase(), order.toLowerCase()), ToastType.info);

        // Saved before returning, so the next call reads this rule as oldSort.
        SettingProvider.saveFileListSort(sort);
        return sort;
    }

    /**
     * Sends a behavior-review request for the item id. Success shows a toast and failure goes to
     * handleError.
     */
    public void commitBehaviorReview(long itemId) {
        operatorHelper.requestBehaviorReview(itemId, new ItemOperatorHelper.OnItemOperatorCallback<DataTypes.SimpleResponse>() {
            @Override
            public void onSuccess(DataTypes.SimpleResponse response) {
                page.getBaseActivity().showToast(getString(R.string.has_commit_behavior_review), ToastType.info);
            }

            @Override
            public void onFailure(NetworkException exception) {
                handleError(exception);
            }
        });
    }

    public void openItem(Activity activity, BaseItem item) {
        CybezoRedirector.openLabel(activity, item);
    }

    /**
     * Items flagged for behavior review are not opened. Instead, the dialog offers to commit the
     * review request.
     */
    public void openFile(Activity activity, final FileItem item) {
        if (item.is_need_behavior_review) {
            SimpleDialogBuilder.builder()
                    .setNegativeText(getString(R.string.ask_next))
                    .setPositiveText(getString(R.string.commit))
                    .setOnClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Any other button only dismisses the dialog.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                commitBehaviorReview(item.id);
                            }
                            dialog.dismiss();
                        }
                    })
                    .setMessage(getString(R.string.info_of_operate_encrypted_item_1))
                    .build()
                    .show(getPageInterface().getSupportFragmentManager(), "item_encrypted_dialog");
        } else {
            // The item travels under the "ItemInfo" extra, the same key that onActivityResult
            // reads back.
            Intent intent = new Intent();
            intent.setClass(activity, FileDownloadActivity.class);
            intent.putExtra("ItemInfo", item);
            activity.startActivity(intent);
            // Passing zero for both resources turns off the transition animation.
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * The checks run in order, and the first failing one shows its toast and stops: a personal
     * user, then any folder in the list, then any file that can't be downloaded.
     */
    public void reviewItems(Activity activity, List<BaseItem> items) {
        if (SettingProvider.getCurrentUser(activity).isPersonal_user()) {
            MessageToast.show(activity, activity.getString(R.string.personal_user_cant_review));
            return;
        }
        if (PermissionsManager.containsFolder(items)) {
            MessageToast.show(activity, activity.getString(R.string.folder_cant_review));
            return;
        }
        if (!PermissionsManager.allFilesDownloadable(items)) {
            MessageToast.show(activity, activity.getString(R.string.permission_not_allow_operate_tip));
            return;
        }
        // Keeps only FileItem instances for the review request.
        ArrayList<FileItem> fileItems = new ArrayList<>();
        for (BaseItem item : items) {
            if (item instanceof FileItem) {
                fileItems.add((FileItem) item);
            }
        }
        reviewRedirectorPresenter.sendReview(activity, fileItems);
    }

    /**
     * Takes a result bundle from item creation. A null result or a non-file item is ignored.
     */
    public void handleCreatedFile(Bundle bundle) {
        AppDebug.debug("ItemEventProcesser", " ===========================>>>>>>>>>>> handleCreatedFile ");
        BaseItem item = createFolderPresenter.getCreatedItem(bundle);
        // The space's db type is passed as the action, which openFileWithAction forwards as the
        // filePath argument of previewFile.
        if (item != null && item instanceof FileItem) {
            openFileWithAction((FileItem) item, item.full_space.getDbType());
        }
    }

    public void renameItem(FragmentActivity activity, BaseItem item) {
        // A file locked by another user can't be renamed, and the lock dialog names the locker.
        if (PermissionsManager.isLockedByOthers(item)) {
            showFileLockedDialog(getContext(), page.getSupportFragmentManager(), item);
            return;
        }

        // Unlocked items go to the rename screen with no permission check here.
        CybezoRedirector.openRename(page, item);
    }


    public BaseActivity getActivity() {
        return activity;
    }

    public void setItemCopyMoveProcessor(ItemCopyMoveEventProcessor itemCopyMoveProcessor) {
        this.itemCopyMoveProcessor = itemCopyMoveProcessor;
    }

    /**
     * Replaces the presenter built in the constructor, and with it the create callbacks set there.
     */
    public void setCreateFolderPresenter(CreateFolderPresenter createFolderPresenter) {
        this.createFolderPresenter = createFolderPresenter;
    }

    public void setOfflineEventPresenter(OfflineEventPresenter offlineEventPresenter) {
        this.offlineEventPresenter = offlineEventPresenter;
    }

    /**
     * Replaces the presenter built in the constructor. The ISubscribeView set there stays on the
     * old instance.
     */
    public void setSubscribePresenter(SubscribePresenter subscribePresenter) {
        this.subscribePresenter = subscribePresenter;
    }

    public void createFolder(final SpaceLocation location, boolean startLogin) {
        createFolderPresenter.create(location, CreateType.newFolder);
    }

    /**
     * The guards run in order. An item from another enterprise with public link access off gets an
     * explanatory dialog. Missing share permission returns silently. An item with sharing turned
     * off gets a toast. Only after these are folder children checked for item_share, and the share
     * menu opens on completion or once the user chooses to continue.
     */
    public void shareItem(final BaseActivity activity, final BaseItem item) {
        if (!item.belongToMyEnterprise(AppDataCache.getCurrentUser().getEnterprise_id())
                && item.is_share_link_public_access_disabled) {
            SimpleDialogBuilder.builder().setMessage(item.isFolder() ? getString(R.string.only_employee_could_share_this_folder) :
                    getString(R.string.only_employee_could_share_this_file))
                    .setPositiveText(getString(R.string.know))
                    .setOnClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).build().show(activity.getSupportFragmentManager(), "share_failed_dialog");
            return;
        }
        if (!PermissionsManager.canShare(item.parsePermissions())) {
            return;
        }
        if (item.is_share_disabled) {
            MessageToast.show(getContext(), getString(R.string.file_folder_forbidden_share));
            return;
        }

        // checkPermissions takes a list, so the single item is wrapped in one.
        final List<BaseItem> items = new ArrayList<>();
        items.add(item);

        ItemEventProcesser.this.checkPermissions(items, Permissions.item_share)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<Object>() {
                    // Some child denies sharing, but the positive button still lets the user
                    // continue to the share menu.
                    public void showSharePermissionDialog(Boolean passed) {
                        SimpleDialogBuilder.builder().setMessage(getString(R.string.share_child_no_permission_tip))
                                .setPositiveText(getString(R.string.continue_share))
                                .setNegativeText(getString(R.string.ask_next))
                                .setCancelable(true)
                                .setCanceledOnTouchOutside(true)
                                .setOnClickListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            showShareMenu(item);
                                            dialog.dismiss();
                                        }
                                    }
                                })
                                .build()
                                .show(getPageInterface().getSupportFragmentManager(),
                                        "dialog_share");
                    }

                    @Override
                    public void onComplete() {
                        // Reached when all children allow sharing or the item is a file.
                        showShareMenu(item);
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleThrowable(e);
                    }

                    @Override
                    public void onNext(Object t) {
                        showSharePermissionDialog((Boolean) t);
                    }
                });
    }

    /**
     * Locked items stop here with the lock dialog. Other items go through the same checks as a
     * multi-item delete.
     */
    public void deleteItem(BaseItem item) {
        if (PermissionsManager.isLockedByOthers(item)) {
            showFileLockedDialog(page.getContext(), page.getSupportFragmentManager(), item);
            return;
        }
        List<BaseItem> items = new ArrayList<>();
        items.add(item);
        deleteItems(items);
    }

    public void showItemMenu(BaseItem baseItem, MenuItemClickListener menuItemClickListener) {
        // isFolder decides the cast, so a folder is expected to be a FolderItem and a file a
        // FileItem.
        ArrayList<MenuItemBean> menuItemBeenList = baseItem.isFolder() ? ItemMenuCreator.createFolderMenu(getContext(), (FolderItem) baseItem) :
                ItemMenuCreator.createFileMenu(getContext(), (FileItem) baseItem);

        BottomSlidingNewDialog menuDialog = new SlidingMenuFactory(getContext()).createItemMenu(baseItem, menuItemBeenList);
        menuDialog.setOnMenuItemClickListener(menuItemClickListener);
        menuDialog.showDialog(getPageInterface().getBaseActivity(), "folder_file_operate_dialog");
    }

    /**
     * The file counts as downloaded only when it is in the local cache and its record is in the
     * database; either one alone gives false. The result goes to previewFile as its isOffline
     * flag, and the action goes as its filePath.
     */
    public void openFileWithAction(final FileItem item, final String action) {
        final boolean isDownloaded = CybezoFileCache.isCached(item)
                && FileFolderService.getInstance().queryFileItem(item.id) != null;
        previewFile(item, action, isDownloaded, null);
    }

    public void previewFile(FileItem fileItem, String filePath, boolean isOffline,
                            ArrayList<FileItem> zipFileItems) {
        // handleNoPermission shows its own dialog when the item has no permissions at all.
        // Otherwise, a missing preview permission only gets a toast.
        if (!handleNoPermission(getContext(), page.getSupportFragmentManager(), fileItem.parsePermissions())) {
            if (PermissionsManager.canPreview(fileItem.parsePermissions())) {
                CybezoRedirector.previewFile(activity, fileItem, isOffline, zipFileItems, filePath);
            } else {
                MessageToast.show(activity, getString(R.string.no_permission_preview));
            }
        }
    }

    public void setFileUploadPresenter(FileUploadPresenter fileUploadPresenter) {
        this.fileUploadPresenter = fileUploadPresenter;
    }

    public void setBookMarkPresenter(BookMarkPresenter bookMarkPresenter) {
        this.bookMarkPresenter = bookMarkPresenter;
    }


    /**
     * A null or empty list does nothing. The permission and lock checks run before the confirm
     * dialog, and the child-permission check and server delete only start after the user confirms.
     */
    public void deleteItems(final List<BaseItem> items) {
        if (CollectionUtils.isCollectionEmpty(items)) {
            return;
        }

        Context context = getContext();
        if (!PermissionsManager.canDeleteItems(getContext(), items)) {
            MessageToast.show(getContext(), getString(R.string.permission_not_allow_operate_tip));
            return;
        }

        // The message is plural when more than one item is selected.
        if (PermissionsManager.containsLockedItem(items)) {
            MessageToast.show(context,
                    items.size() > 1 ? getString(R.string.cant_delete_some_files_locked) : getString(R.string.file_be_locked));
            return;
        }

        String title, content;
        UserInfo getCurrentUserInfo = AppDataCache.getCurrentUser();
        // The title and tip depend on count and kind. For example, one folder gives the folder
        // title and a tip with the user's trash period, while two items of any kind give the mixed
        // title.
        if (items.size() == 1) {
            if (items.get(0).isFolder()) {
                title = getString(R.string.sure_delete_select_folder);
                content = getString(R.string.folder_move_trash_save_days, getCurrentUserInfo.getTrash_period());
            } else {
                title = getString(R.string.sure_delete_select_file);
                content = getString(R.string.file_move_trash_save_days, getCurrentUserInfo.getTrash_period());
            }
        } else {
            title = getString(R.string.sure_delete_select_file_folder);
            content = getString(R.string.file_or_folder_move_trash_save_days,
                    getCurrentUserInfo.getTrash_period());
        }

        SimpleDialogBuilder
                .builder()
                .setMessage(title)
                .setTip(content)
                .setPositiveText(getString(R.string.delete))
                .setNegativeText(getString(R.string.ask_next))
                .setOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed for every button, and only the positive button
                        // continues.
                        dialog.dismiss();
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            deleteAfterPermissionCheck(items);
                        }
                    }
                })

                .build()
                .show(getPageInterface().getBaseActivity().getSupportFragmentManager(), "delete_files");
    }

    /**
     * Maps upload-menu labels to actions at the given location and returns true when one of them
     * matched. Photo, take photo, file upload and scan go through the static FileUploadPresenter
     * starters. The ydoc and yxls create types go through createFolderPresenter.
     */
    public boolean handleUploadMenu(SpaceLocation location, String action) {
        // Each label is compared with its localized string, and the first match wins.
        if (getString(R.string.create_folder).equals(action)) {
            createFolder(location, false);
        } else if (getString(R.string.photo).equals(action)) {
            FileUploadPresenter.startSingleUpload(getPageInterface(), location, (UploadFileBeen) null, UploadType.image);
        } else if (getString(R.string.take_photo).equals(action)) {
            FileUploadPresenter.startThirdPartyUpload(getPageInterface());
        } else if (getString(R.string.uploadfile).equals(action)) {
            FileUploadPresenter.startSingleUpload(getPageInterface(), location, (UploadFileBeen) null, UploadType.allfiles);
        } else if (getString(R.string.yiqixie_doc).equals(action)) {
            createFolderPresenter.create(location, CreateType.ydoc);
        } else if (getString(R.string.yiqixie_excel).equals(action)) {
            createFolderPresenter.create(location, CreateType.yxls);
        } else if (getString(R.string.scan).equals(action)) {
            FileUploadPresenter.startScanUpload(getPageInterface(), location);
        } else {
            return false;
        }

        return true;
    }

    /**
     * Returns false for a missing activity or item, an empty action, or an action no branch knows.
     * The optional presenters get the first chance in a fixed order (bookmark, subscribe, offline,
     * copy/move), and the first one that claims the action ends the search. After them come the
     * folder-only collaboration and upload entries, then the built-in actions below.
     */
    public boolean handleMenuAction(final BaseItem fileCellItemData, String action) {
        if (activity == null || fileCellItemData == null || TextUtils.isEmpty(action)) {
            return false;
        }

        if (bookMarkPresenter != null && bookMarkPresenter.handleMenuAction(fileCellItemData, action)) {
            return true;
        }

        if (subscribePresenter != null && subscribePresenter.handleMenuAction(fileCellItemData, action)) {
            return true;
        }

        if (offlineEventPresenter != null && offlineEventPresenter.handleMenuAction(fileCellItemData, action)) {
            return true;
        }

        if (itemCopyMoveProcessor != null && itemCopyMoveProcessor.handleMenuAction(fileCellItemData, action)) {
            return true;
        }

        // Collaboration and upload entries only apply to folders, and the upload location is the
        // folder itself.
        if (fileCellItemData instanceof FolderItem) {
            FolderItem folder = (FolderItem) fileCellItemData;
            if (handleCollabMenu(folder, action)) {
                return true;
            }

            if (handleUploadMenu(new SpaceLocation(folder), action)) {
                return true;
            }
        }

        if (activity.getString(R.string.share).equals(action)) {
            // Items flagged for behavior review ask first. Continuing runs the same shareItem
            // checks.
            if (fileCellItemData.is_need_behavior_review) {
                SimpleDialogBuilder
                        .builder()
                        .setNegativeText(getString(R.string.ask_next))
                        .setPositiveText(getString(R.string.continue_operate))
                        .setOnClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    shareItem(activity, fileCellItemData);
                                }
                                dialog.dismiss();
                            }
                        })
                        .setMessage(getString(R.string.tip_for_need_approve))
                        .build()
                        .show(getPageInterface().getSupportFragmentManager(), "item_encrypted_dialog");
            } else {
                shareItem(activity, fileCellItemData);
            }

        } else if (activity.getString(R.string.label).equals(action)) {
            openItem(activity, fileCellItemData);
        } else if (activity.getString(R.string.rename).equals(action)) {
            renameItem(activity, fileCellItemData);
        } else if (activity.getString(R.string.delete).equals(action)) {
            deleteItem(fileCellItemData);
        } else if (activity.getString(R.string.property).equals(action)) {
            openItemDetail(activity, fileCellItemData);
        } else if (activity.getString(R.string.property).equals(action)) {
            openItemDetail(activity, fileCellItemData);
        } else if (activity.getString(R.string.save_to_photo).equals(action)) {
            if (fileCellItemData.is_encrypted) {
                MessageToast.show(getContext(), getString(R.string.encrypted_not_support_save));
            } else {
                CybezoRedirector.saveToAlbum(activity, fileCellItemData);
            }
        } else if (action.startsWith(activity.getString(R.string.comment))) {
            openItemById(activity, fileCellItemData);
        } else if (activity.getString(R.string.send_review).equals(action)) {
            // Without download permission the action is dropped silently but still reported as
            // handled.
            if (PermissionsManager.canDownload(fileCellItemData.parsePermissions())) {
                List<BaseItem> items = new ArrayList<>();
                items.add(fileCellItemData);
                reviewItems(activity, items);
            }
        } else if (activity.getString(R.string.manage_my_review).equals(action)) {
            reviewRedirectorPresenter.manageReview(activity, fileCellItemData);
        } else if (activity.getString(R.string.manage_my_share).equals(action)) {
            AnalysisManager.onEvent(page.getContext(), EventType.Click_FileMore_Share);
            shareItemLink(activity, fileCellItemData);
        } else if (activity.getString(R.string.initiate_collection).equals(action)) {
            CybezoRedirector.initiateCollection(activity, fileCellItemData);
        } else if (activity.getString(R.string.manage_collections).equals(action)) {
            CybezoRedirector.manageCollections(activity, fileCellItemData);
        } else if (getString(R.string.downloaded_origin_file).equals(action)) {
            // Folders give null from toFileItem and are skipped.
            FileItem fileItem = toFileItem(fileCellItemData);
            if (fileItem != null) {
                openFile(activity, fileItem);
            }
        } else if (getString(R.string.see_feeds).equals(action)) {
            // A folder on a stack page opens its detail on the feed tab. Any other case opens the
            // feeds screen.
            if (fileCellItemData.isFolder() && fileCellItemData instanceof FolderItem && getPageInterface() instanceof FragmentStackContext) {
                FragmentRedirector.
                        openFolderDetailWithType((FragmentStackContext) getPageInterface(),
                                (FolderItem) fileCellItemData,
                                FolderDetailFragment.TAG.feed.name(), null, true);
            } else {
                CybezoRedirector.openFeeds(activity, fileCellItemData, false, false);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * A failure the offline presenter tells the user of, when the page set one.
     */
    public boolean handleError(Exception exception) {
        // False when no offline presenter is set or when that presenter does not take the error.
        return offlineEventPresenter != null && offlineEventPresenter.handleNetworkError(exception);
    }

    /**
     * Builds the multi-select bar for the kind of space. Folders and personal space get move,
     * copy, delete, more, send review (only for enterprise users with review on) and the
     * downloaded_files_tolocal entry. Department, external and collab spaces get move, copy and
     * delete. Each entry's enabled state comes from a PermissionsManager check over the whole
     * selection. A location that matches none of these returns null.
     */
    public MenuItemBean[] buildMenuItems(SpaceLocation location, List<BaseItem> fileCellItemDatas) {
        // The colors are resolved once and shared by all entries, with a separate normal color for
        // delete.
        final int textColorNormal = ContextCompat.getColor(getContext(), R.color.multi_menu_text_normal);
        final int textColorDisable = ContextCompat.getColor(getContext(), R.color.multi_menu_text_disable);
        final int textColorNormalDelete = ContextCompat.getColor(getContext(), R.color.multi_menu_text_normal_delete);

        MenuItemBean[] menuItemBeenList = null;
        if (location.isInFolder() || location.isPersionalSpace()) {
            List<MenuItemBean> items = new ArrayList<>();

            items.add(new MenuItemBean(getString(R.string.move))
                    .setTextColor(textColorNormal, textColorDisable)
                    .setEnable(PermissionsManager.allItemsDownloadableAndDeletable(fileCellItemDatas)));
            items.add(new MenuItemBean(getString(R.string.copy))
                    .setTextColor(textColorNormal, textColorDisable)
                    .setEnable(PermissionsManager.allItemsDownloadable(fileCellItemDatas)));
            items.add(new MenuItemBean(getString(R.string.delete))
                    .setTextColor(textColorNormalDelete, textColorDisable)
                    .setEnable(PermissionsManager.canDeleteItems(getContext(), fileCellItemDatas)));
            // More is enabled for any non-empty selection, with no permission check.
            items.add(new MenuItemBean(getString(R.string.more))
                    .setTextColor(textColorNormal, textColorDisable)
                    .setEnable(fileCellItemDatas != null && !fileCellItemDatas.isEmpty()));

            UserInfo user = AppDataCache.getCurrentUser();
            if (!user.isPersonal_user() && user.isReviewEnable()) {
                items.add(new MenuItemBean(getString(R.string.send_review))
                        .setTextColor(textColorNormal, textColorDisable)
                        .setEnable(PermissionsManager.allFilesDownloadable(fileCellItemDatas)));
            }

            //增加离线另存为的菜单
            items.add(new MenuItemBean(getString(R.string.downloaded_files_tolocal))
                    .setTextColor(textColorNormal, textColorDisable)
                    .setEnable(PermissionsManager.canPreviewItems(fileCellItemDatas) && !OfflineItemService.getInstance().existsForItems(fileCellItemDatas)));

            menuItemBeenList = items.toArray(new MenuItemBean[items.size()]);
        } else if (location.isDepartmentSpace()) {
            menuItemBeenList = new MenuItemBean[]{new MenuItemBean(getString(R.string.move))
                    .setTextColor(textColorNormal, textColorDisable)
                    .setEnable(PermissionsManager.canDeleteAndDownloadItems(getContext(), fileCellItemDatas)),
                    new MenuItemBean(getString(R.string.copy))
                            .setTextColor(textColorNormal, textColorDisable)
                            .setEnable(PermissionsManager.allItemsDownloadable(fileCellItemDatas)),
                    new MenuItemBean(getString(R.string.delete))
                            .setTextColor(textColorNormalDelete, textColorDisable)
                            .setEnable(PermissionsManager.canDeleteItems(getContext(), fileCellItemDatas))};
        } else if (location.isExternalSpace() || location.isCollabSpace()) {
            menuItemBeenList = new MenuItemBean[]{new MenuItemBean(getString(R.string.move))
                    .setTextColor(textColorNormal, textColorDisable)
                    .setEnable(PermissionsManager.allItemsDownloadableAndDeletable(fileCellItemDatas)),
                    new MenuItemBean(getString(R.string.copy))
                            .setTextColor(textColorNormal, textColorDisable)
                            .setEnable(PermissionsManager.allItemsDownloadable(fileCellItemDatas)),
                    new MenuItemBean(getString(R.string.delete))
                            .setTextColor(textColorNormalDelete, textColorDisable)
                            .setEnable(PermissionsManager.canDeleteItems(getContext(), fileCellItemDatas))};
        }
        return menuItemBeenList;
    }

    /**
     * Opens comments by item id when the item can be previewed. Otherwise nothing happens.
     */
    public void openItemById(Activity activity, BaseItem fileCellItemData) {
        if (PermissionsManager.canPreview(fileCellItemData.parsePermissions())) {
            CybezoRedirector.openComments(activity, fileCellItemData.id, false);
        }
    }

    public void openItemDetail(FragmentActivity activity, BaseItem item) {
        CybezoRedirector.openProperty(activity, item);
    }

    /**
     * Runs the same three guards as shareItem, but skips the child-permission check before going
     * to share management.
     */
    public void shareItemLink(final BaseActivity activity, final BaseItem item) {
        if (!item.belongToMyEnterprise(AppDataCache.getCurrentUser().getEnterprise_id())
                && item.is_share_link_public_access_disabled) {
            SimpleDialogBuilder.builder().setMessage(item.isFolder() ? getString(R.string.only_employee_could_share_this_folder) :
                    getString(R.string.only_employee_could_share_this_file))
                    .setPositiveText(getString(R.string.know))
                    .setOnClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).build().show(activity.getSupportFragmentManager(), "share_failed_dialog");
            return;
        }
        if (!PermissionsManager.canShare(item.parsePermissions())) {
            return;
        }
        if (item.is_share_disabled) {
            MessageToast.show(getContext(), getString(R.string.file_folder_forbidden_share));
            return;
        }
        shareRedirectorPresenter.manageShare(activity, item);
    }

    /**
     * The sort rules (check entries, switched by switchSortRule) and select, for the listener.
     */
    public void showSortMenu(MenuItemClickListener menuItemClickListener) {
        List<MenuItemBean> items = new ArrayList<>();
        // The entry texts are the same strings that switchSortRule matches, in the order time,
        // name, size.
        for (int text : new int[]{R.string.file_sort_by_time, R.string.file_sort_by_name, R.string.file_sort_by_size}) {
            items.add(new MenuItemBean(MenuItemBean.MenuType.check).setText(getString(text)));
        }
        items.add(new MenuItemBean(getString(R.string.multiple_select)));
        BottomSlidingNewDialog menuDialog = BottomSlidingNewDialog.createMenu(items);
        menuDialog.setOnMenuItemClickListener(menuItemClickListener);
        menuDialog.showDialog(getPageInterface().getBaseActivity(), "sort_menu_dialog");
    }

    /**
     * A tapped row: a folder opens in the page's stack, a file opens for preview.
     */
    public void onItemClicked(View view, int position, BaseItem item) {
        // Folders need the page to be a FragmentStackContext. Items that are neither type are
        // ignored.
        if (item instanceof FolderItem) {
            FragmentRedirector.openFolderDetail((FragmentStackContext) getPageInterface(), (FolderItem) item);
        } else if (item instanceof FileItem) {
            openFileWithAction((FileItem) item, null);
        }
    }

    /**
     * The menu of the (one) item given, as showItemMenu offers it.
     */
    public ArrayList<MenuItemBean> constructMenuItems(List<BaseItem> items) {
        // items.get(0) needs a non-empty list, and later items are not read.
        BaseItem item = items.get(0);
        return item.isFolder() ? ItemMenuCreator.createFolderMenu(getContext(), (FolderItem) item) :
                ItemMenuCreator.createFileMenu(getContext(), (FileItem) item);
    }

    /**
     * Shows the item's action menu, but only when the item has some permission. Picks from the
     * menu go back through handleMenuAction.
     */
    public void previewItem(final BaseItem item) {
        if (!ItemEventProcesser.handleNoPermission(getContext(), page.getSupportFragmentManager(), item.parsePermissions())) {
            showItemMenu(item, new MenuItemClickListener() {
                @Override
                public void onMenuItemClick(MenuItemBean itemBean, View v, int position) {
                    handleMenuAction(item, itemBean.text);
                }
            });
        }
    }

    /**
     * Offers the result to the create, upload and copy/move presenters first, and the first that
     * claims it ends the search. Request codes 38 and 32 with RESULT_OK read the "ItemInfo" extra
     * and pass the item to the listener. Both codes are claimed even when there is no listener.
     * Anything else, including those codes with another result, returns false.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (createFolderPresenter != null && createFolderPresenter.onActivityResult(requestCode, resultCode, data)) {
            return true;
        }

        if (fileUploadPresenter != null && fileUploadPresenter.onActivityResult(requestCode, resultCode, data)) {
            return true;
        }

        if (this.itemCopyMoveProcessor != null && this.itemCopyMoveProcessor.onActivityResult(requestCode, resultCode, data)) {
            return true;
        }

        if (requestCode == 38 && resultCode == Activity.RESULT_OK) {
            BaseItem item = (BaseItem) data.getSerializableExtra("ItemInfo");
            if (itemEventUpdate != null) {
                itemEventUpdate.onItemsUpdated(item);
            }
            return true;
        }
        if (requestCode == 32 && resultCode == Activity.RESULT_OK) {
            if (itemEventUpdate != null) {
                // This branch reads a FileItem from the extra, and a null extra skips the update.
                FileItem fileItem = (FileItem) data.getSerializableExtra("ItemInfo");
                if (fileItem != null && itemEventUpdate != null) {
                    itemEventUpdate.onItemsUpdated(fileItem);
                }
            }
            return true;
        }
        return false;
    }
}
