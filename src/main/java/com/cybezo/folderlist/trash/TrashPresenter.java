/*
 * Drives the trash screen's restore and permanent-delete actions. An action label chosen for one
 * or several items is matched to a confirmation dialog, and a positive click sends the items'
 * typed ids to the server. Each request shows a loading indicator under a fixed tag,
 * "restore_loading" or "delete_trash_loading". RestoreCallback or DeleteCallback closes that
 * indicator when the reply arrives. Those callbacks reach back into the shared view field and the
 * package-private dialog and error helpers here to update the list and report partial or known
 * failures.
 */
package com.cybezo.folderlist.trash;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.cybezo.dialog.SimpleDialogBuilder;
import com.cybezo.dialog.SimpleDialogCallBackSupport;
import com.cybezo.dialog.toast.MessageToast;
import com.cybezo.folderlist.PermissionsManager;
import com.cybezo.framework.BasePageInterface;
import com.cybezo.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.user.UserInfo;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.utils.SettingProvider;
import com.cybezo.xmut.R;

import java.util.ArrayList;
import java.util.List;

public class TrashPresenter extends BaseEventPresenter {
    /**
     * The trash list screen. The callbacks in this package call it directly to remove rows and
     * stop refreshing.
     */
    ITrashView view;

    public TrashPresenter(BasePageInterface pageInterface, ITrashView view) {
        super(pageInterface);
        this.view = view;
    }

    /**
     * The action is compared with localized string resources, so the caller must pass exactly
     * those labels. The single item is wrapped in a list so that the batch dialogs are reused.
     * Returns false for any other label, leaving it to the caller.
     */
    public boolean handleItemAction(BaseItem item, String action) {
        if (getString(R.string.restore).equals(action)) {
            List<BaseItem> items = new ArrayList<>();
            items.add(item);
            confirmRestore(items);
        } else if (getString(R.string.cleanTrash).equals(action) || getString(R.string.delete_record).equals(action)) {
            List<BaseItem> items = new ArrayList<>();
            items.add(item);
            confirmPermanentDelete(items);
        } else {
            return false;
        }
        return true;
    }

    public boolean handleItemsAction(List<BaseItem> items, String action) {
        if (getString(R.string.restore).equals(action)) {
            confirmRestore(items);
        } else if (getString(R.string.cleanTrash).equals(action) || getString(R.string.delete_record).equals(action) || getString(R.string.delete).equals(action)) {
            confirmPermanentDelete(items);
        } else {
            return false;
        }
        return true;
    }

    public void confirmPermanentDelete(final List<BaseItem> items) {
        String content;
        String title = null;
        String confirmButtonText;
        // For one item, the message and button depend on whether the current user equals the
        // item's owner. An owner gets folder- or file-specific delete wording. Anyone else gets
        // record-removal wording. Several items get a count message, the delete button and a
        // two-line tip instead.
        if (items.size() == 1) {
            BaseItem item = items.get(0);
            boolean hasDeletePermission = SettingProvider.getCurrentUser(getContext()).equals(item.owned_by);
            content = getString(hasDeletePermission ? (item.isFolder() ? R.string.sure_completely_delete_folder :
                    R.string.sure_completely_delete_file) : R.string.sure_completely_delete_record);
            confirmButtonText = getString(hasDeletePermission ? R.string.cleanTrash : R.string.delete_record);
        } else {
            content = getString(R.string.sure_completely_delete_folder_file_with_count, items.size());
            confirmButtonText = getString(R.string.delete);
            title = getString(R.string.completely_delete_tip_1) + "\n" + getString(R.string.completely_delete_tip_2);
        }
        SimpleDialogBuilder.Builder builder = SimpleDialogBuilder.builder()
                .setMessage(content)
                .setNegativeText(getString(R.string.ask_next))
                .setPositiveText(confirmButtonText)
                .setOnClickListener(new SimpleDialogCallBackSupport() {
                    @Override
                    public void onPositiveButtonClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The dialog is dismissed before the request starts, and the request then
                        // shows its own loading indicator.
                        deleteFromTrash(items);
                    }
                });
        // Only the multi-item branch sets a title, so the tip appears only for batches.
        if (!TextUtils.isEmpty(title))
            builder.setTip(title);
        builder.build().show(getPageInterface().getBaseActivity().getSupportFragmentManager(), "permanent_delete_dialog");
    }

    public void confirmRestore(final List<BaseItem> items) {
        // The dialog opens only when PermissionsManager.allItemsRestorable accepts the whole list.
        // Otherwise a toast is shown and nothing is sent.
        if (PermissionsManager.allItemsRestorable(items)) {
            String content = null;
            // One item gets folder- or file-specific wording. Several get a message carrying the
            // count, for example 3.
            if (items.size() == 1) {
                content = getString(items.get(0).isFolder() ? R.string.sure_restore_folder : R.string.sure_restore_file);
            } else {
                content = getString(R.string.sure_restore_folder_file_with_count, items.size());
            }
            SimpleDialogBuilder.builder()
                    .setMessage(content)
                    .setNegativeText(getString(R.string.ask_next))
                    .setPositiveText(getString(R.string.restore))
                    .setOnClickListener(new SimpleDialogCallBackSupport() {
                        @Override
                        public void onPositiveButtonClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            restoreFromTrash(items);
                        }
                    }).build().show(getPageInterface().getBaseActivity().getSupportFragmentManager(), "restore_dialog");
        } else {
            MessageToast.show(getContext(), getString(R.string.operate_items_no_permission));
        }
    }

    public void restoreFromTrash(List<BaseItem> items) {
        // Loading is shown before the request is queued. RestoreCallback hides it using the same
        // tag.
        showLoading(getString(R.string.please_wait_with_ending), "restore_loading");
        List<String> pids = new ArrayList<String>();
        for (BaseItem item : items) {
            // Ids are collected in list order, one per item.
            pids.add(item.getItemTypedId());
        }
        NetEngine.newPostTarget()
                .request(FileFolderApi.restoreFromTrash(pids))
                .enqueue(new RestoreCallback(this, items));

    }

    /**
     * Called by RestoreCallback when the server restored only part of the batch. The message shows
     * how many items failed.
     */
    final void showRestoreFailedDialog(List<BaseItem> list) {
        SimpleDialogBuilder.builder()
                .setTitle(getString(R.string.restore_fail))
                .setMessage(getString(R.string.file_folder_restore_failed_and_restore_by_yourself , list.size()))
                .setNegativeText(getString(R.string.know))
                .build()
                .show(getPageInterface().getBaseActivity().getSupportFragmentManager(), "restore_error");
    }

    /**
     * Shows a dialog for known restore errors; returns false if the error is not handled here.
     */
    boolean handleRestoreError(List<BaseItem> items, NetworkException e) {
        // Only the first item is examined, so for a batch the owner named is the first item's
        // owner. The list must not be empty.
        BaseItem item = items.get(0);

        final UserInfo currentUser = SettingProvider.getCurrentUser(getContext());
        String content;
        String title = getString(R.string.restore_fail);
        final NetworkException.NetExcep exeception = e.getExceptionType();
        // For a missing original parent folder, the item's owner sees the server's message. Other
        // users are told to contact the owner, shown by name and login.
        if (NetworkException.NetExcep.external_item_parent_missing.equals(exeception)) {
            content = currentUser.equals(item.owned_by) ? e.getMessage() : getString(R.string.origin_folder_not_exist_please_contact_owner,
                    item.owned_by.getName(), item.owned_by.getLogin());
        } else if (NetworkException.NetExcep.restore_folder_without_permission.equals(exeception)) {
            content = getString(R.string.no_permission_resotre_please_contact_owner,
                    item.owned_by.getName(), item.owned_by.getLogin());
        } else if (NetworkException.NetExcep.restore_folder_space_limit.equals(exeception) ||
                NetworkException.NetExcep.restore_enterprise_space_limit.equals(exeception)) {
            content = e.getMessage();
        } else {
            // Unrecognised error types return false, so the caller falls back to its generic
            // exception handling.
            return false;
        }
        SimpleDialogBuilder.builder()
                .setTitle(title)
                .setMessage(content)
                .setNegativeText(getString(R.string.know))
                .build()
                .show(getPageInterface().getBaseActivity().getSupportFragmentManager(), "restore_error");
        return true;
    }

    /**
     * Called by DeleteCallback when only part of the batch was deleted. The message carries the
     * number of items that failed.
     */
    final void showDeleteFailedDialog(List<BaseItem> list) {
        SimpleDialogBuilder.builder()
                .setTitle(getString(R.string.delete_fail))
                .setMessage(getString(R.string.file_folder_delete_failed_and_delete_by_yourself, list.size()))
                .setNegativeText(getString(R.string.know))
                .build()
                .show(getPageInterface().getBaseActivity().getSupportFragmentManager(), "delete_error");
    }

    final void deleteFromTrash(List<BaseItem> items) {
        // The "delete_trash_loading" tag must match the one DeleteCallback hides or replaces.
        showLoading(getString(R.string.please_wait_with_ending), "delete_trash_loading");
        List<String> pids = new ArrayList<String>();
        for (BaseItem item : items) {
            pids.add(item.getItemTypedId());
        }
        NetEngine.newPostTarget()
                .request(FileFolderApi.deleteFromTrash(pids))
                .enqueue(new DeleteCallback(this));
    }

}
