/*
 * Lets the user pick a destination and save, by copying, the items whose typed ids arrive in the
 * "item_type_id_list" extra. onCreate reads the ids, creates an ItemCopyMoveEventProcessor with
 * this activity as listener, registers request paths with NetUtils and disables both buttons. Each
 * time the base class reports a location, onLocationSelected recomputes two Observable flags from
 * folder or contact permissions, and observers set in initContentView enable or disable the
 * buttons. Save shows a loading dialog and calls the processor. Success shows a dialog that
 * finishes the page, and errors go through showCopyMoveError to handleSaveError.
 */
package com.cybezo.process.share;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.copymove.ItemCopyMoveEventProcessor;
import com.cybezo.copymove.OnCopyMovUpdateListener;
import com.cybezo.dialog.ICompleteListener;
import com.cybezo.dialog.LoadingBuilder;
import com.cybezo.dialog.base.DialogBuilder;
import com.cybezo.dialog.base.DialogContent;
import com.cybezo.dialog.toast.MessageToast;
import com.cybezo.folderlist.PermissionsManager;
import com.cybezo.folderselect.BaseFolderSelectActivity;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.folderselect.folder.FolderSelecterPageInterface;
import com.cybezo.framework.select.SelectManager;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.permission.Permissions;
import com.cybezo.model.permission.SpacePermission;
import com.cybezo.network.NetUtils;
import com.cybezo.network.NetworkException;
import com.cybezo.xmut.R;
import com.moka.mvvm.Observable;
import com.moka.mvvm.Observable.Observer;

import java.util.ArrayList;

/**
 * 保存文件或文件夹在网盘中的页面
 */
public class SaveItemActivity extends BaseFolderSelectActivity implements OnCopyMovUpdateListener {
    //要保存的文件，可为文件或文件夹
    String[] itemTypeIds;
    /**
     * Both flags start false. The click handlers read them again and show a permission tip when a
     * flag is false or null.
     */
    final Observable<Boolean> saveEnabled = new Observable<Boolean>(false);
    final Observable<Boolean> newFolderEnabled = new Observable<Boolean>(false);
    /**
     * Created in onCreate; the save button hands it the target and item ids.
     */
    ItemCopyMoveEventProcessor copyMoveProcessor;

    TextView newFolderButton;
    TextView selectButton;

    @Override
    public String getPageName() {
        return SaveItemActivity.class.getSimpleName();
    }

    public boolean isSearchEnabled() {
        return false;
    }

    public boolean isCreateFolderEnabled() {
        return false;
    }

    /**
     * Returns true as soon as one id is not a folder id, meaning the selection holds a file. For
     * example, {folder, file} gives true, {folder} gives false, and an empty array gives false.
     */
    private boolean openContactSelector() {
        boolean ret = false;
        for (String type : itemTypeIds) {
            if (!BaseItem.ItemType.isTypeIdFolder(type)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    @Override
    protected void initContentView(ViewGroup parent) {
        // The buttons are looked up through the activity after inflation, so this layout must
        // already be attached to parent.
        LayoutInflater.from(this).inflate(R.layout.bottom_layout_select, parent);
        newFolderButton = (TextView) findViewById(R.id.operator_newFolder);
        newFolderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Boolean isEnable = newFolderEnabled.get();
                if (isEnable == null || !isEnable) {
                    MessageToast.show(SaveItemActivity.this, R.string.permission_not_allow_operate_tip);
                    return;
                }
                //新建文件夹
                FolderSelecterPageInterface selectPage = (FolderSelecterPageInterface) getFragmentStackManager().getCurrentFragment();
                selectPage.createNewFolder(false);

            }
        });

        selectButton = (TextView) findViewById(R.id.operator_select);
        selectButton.setText(getString(R.string.save));
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Boolean isEnable = saveEnabled.get();
                if (isEnable == null || !isEnable) {
                    MessageToast.show(SaveItemActivity.this, R.string.permission_not_allow_operate_tip);
                    return;
                }

                // The target is taken at tap time, so it reflects the location shown when Save is
                // pressed.
                final SpaceLocation target = getCurrentLocation();
                // The user can't cancel this dialog. showCopyMoveError dismisses it before showing
                // a tip.
                LoadingBuilder.builder()
                        .setMessage(getString(R.string.save))
                        .setCancelable(false)
                        .build().show(getSupportFragmentManager());
                // The outcome comes back through onCopyMoveSuccess or showCopyMoveError.
                copyMoveProcessor.save(target, itemTypeIds);
            }
        });

        newFolderEnabled.addObserver(new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // Mirrors the flag onto the button each time onLocationSelected sets it.
                newFolderButton.setEnabled(aBoolean);
            }
        });
        saveEnabled.addObserver(new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean enabled) {
                if (enabled) {
                    selectButton.setEnabled(true);
                } else {
                    selectButton.setEnabled(false);
                }
            }
        });
    }

    @Override
    protected void onSelectionLoaded(ArrayList<BaseItem> fileItems, ArrayList<BaseItem> moveFileItems) {

    }

    /**
     * 根据文件夹的权限决定顶部按钮的可用性
     * 1.保存按钮：要保存的项中含文件时，需具备创建文件的权限；否则需具备创建文件夹的权限。
     * 2.新建文件夹：具备当前文件夹的创建文件夹权限时可用
     */
    @Override
    protected void onLocationSelected(final SpaceLocation location, final SpacePermission[] folderPermission, Permissions[] contactPermissions) {
        // When folder permissions are absent, both flags come from canUpload on the contact
        // permissions. A null location leaves both false. For example, a folder that allows
        // creating folders but not files, with items {file}, gives isNewFolder true and isSave
        // false.
        boolean isNewFolder = false;
        boolean isSave = false;
        if (location != null) {
            if (folderPermission != null) {
                isNewFolder = PermissionsManager.canCreateFolder(folderPermission);
                isSave = openContactSelector() ? PermissionsManager.canCreateFile(folderPermission) : isNewFolder;
            } else {
                isNewFolder = PermissionsManager.canUpload(contactPermissions);
                isSave = PermissionsManager.canUpload(contactPermissions);
            }
        }

        // The base class's current location, not the location argument, must also be non-null for
        // either button to turn on.
        final SpaceLocation currentLocation = getCurrentLocation();
        boolean finalIsNewFolder = isNewFolder;
        newFolderEnabled.set(finalIsNewFolder && currentLocation != null);
        saveEnabled.set(isSave && currentLocation != null);
    }

    @Override
    public boolean isFolderSelectable() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // openContactSelector iterates these ids, so they must be set before a location is
        // reported with folder permissions.
        this.itemTypeIds = getIntent().getStringArrayExtra("item_type_id_list");
        copyMoveProcessor = new ItemCopyMoveEventProcessor(this, this);
        // Replaces any registered paths with these folder, department and enterprise request
        // paths. onDestroy clears them again, so the registration lasts only while this page
        // exists.
        NetUtils.clearShareHeaderNames();
        NetUtils.addHeaderName("/folder/file_list");
        NetUtils.addHeaderName("/department/info");
        NetUtils.addHeaderName("/folder/file_list_for_collabs");
        NetUtils.addHeaderName("/folder/file_list_for_external_enterprise");
        NetUtils.addHeaderName("/department/find_user_in_departments_tree");
        NetUtils.addHeaderName("/department/get_user_departments");
        NetUtils.addHeaderName("/enterprise/get_external_enterprises");
        NetUtils.addHeaderName("/folder/create");
        // Passing nulls sets both flags false, so both buttons start disabled.
        onLocationSelected(null, null, null);
    }


    @Override
    public void onCopyMoveStart(SpaceLocation target, String[] src) {

    }

    @Override
    public void onCopyMoveSuccess(SpaceLocation target, String[] src) {
        // The success dialog is posted to the UI thread, and its complete listener finishes the
        // page.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingBuilder.builder()
                        .setMessage(getString(R.string.save_success))
                        .setType(LoadingBuilder.Type.success)
                        .setCompleteListener(new ICompleteListener() {
                            @Override
                            public void complete(final Object tag) {
                                finish();
                            }
                        }).build().show(getSupportFragmentManager());
            }
        });
    }

    @Override
    public void onCopyMoveError(Exception e) {

    }

    @Override
    public void onCopyMoveWarning(Exception e) {

    }

    @Override
    public void onCopyMoveCancel(Exception e) {

    }

    @Override
    public void showCopyMoveError(final Exception e) {
        // Runs on the UI thread and casts the error to NetworkException before mapping it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The "saving" dialog goes before the tip, which would otherwise stay under it.
                LoadingBuilder.dismiss(getSupportFragmentManager());
                handleSaveError((NetworkException) e);
            }
        });
    }

    /**
     * Shows a dialog with a single OK button, tagged "exceptionTips", that can't be cancelled by
     * the user. Its OK listener does nothing extra.
     */
    protected void showErrorTips(String errorMsg) {
        DialogBuilder.builder().setTitle(getString(R.string.tips)).setPositiveText(this.getString(R.string.ok))
                .setOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setContent(new DialogContent.TextTips(getContext()).setText(errorMsg))
                .setCancelable(false)
                .build().show(getSupportFragmentManager(), "exceptionTips");
    }

    protected void handleSaveError(NetworkException exception) {
        // action_validation_error and item_not_deleted share the item-not-found message. Any type
        // not matched here falls through to handleException.
        if (exception.getExceptionType() == NetworkException.NetExcep.action_validation_error) {
            showErrorTips(SaveItemActivity.this.getString(R.string.exception_item_not_found));
        } else if (exception.getExceptionType() == NetworkException.NetExcep.item_not_deleted) {
            showErrorTips(SaveItemActivity.this.getString(R.string.exception_item_not_found));
        } else if (exception.getExceptionType() == NetworkException.NetExcep.folder_not_deleted) {
            showErrorTips(SaveItemActivity.this.getString(R.string.exception_target_item_deleted));
        } else if (exception.getExceptionType() == NetworkException.NetExcep.copy_to_itself) {
            showErrorTips(SaveItemActivity.this.getString(R.string.exception_copy_to_itself));
        } else if (exception.getExceptionType() == NetworkException.NetExcep.action_permission_denied) {
            showErrorTips(SaveItemActivity.this.getString(R.string.exception_cannot_save_permission_denied));
        } else if (exception.getExceptionType() == NetworkException.NetExcep.copy_to_subfolders) {
            showErrorTips(SaveItemActivity.this.getString(R.string.exception_copy_to_subfolders));
        } else if (exception.getExceptionType() == NetworkException.NetExcep.copy_many_items_in_diff_enterprises) {
            showErrorTips(SaveItemActivity.this.getString(R.string.exception_copy_many_items_in_diff_enterprises));
        } else if (exception.getExceptionType() == NetworkException.NetExcep.cross_storage_copy_move_is_forbidden) {
            showErrorTips(SaveItemActivity.this.getString(R.string.exception_cross_storage_copy_move_is_forbidden));
        } else if (exception.getExceptionType() == NetworkException.NetExcep.move_not_allowed_between_two_enterprises) {
            showErrorTips(SaveItemActivity.this.getString(R.string.exception_move_not_allowed_between_two_enterprises));
        } else {
            handleException(exception);
        }
    }

    @Override
    public boolean handleException(final NetworkException exception) {
        // resource_not_found gets its own deleted-selection tip. Other types go to the base class,
        // and its answer is returned.
        boolean matched = false;
        if (exception.getExceptionType() == NetworkException.NetExcep.resource_not_found) {
            showErrorTips(SaveItemActivity.this.getString(R.string.exception_selected_item_deleted));
            matched = true;
        } else {
            matched = super.handleException(exception);
        }
        return matched;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the paths registered in onCreate.
        NetUtils.clearShareHeaderNames();
    }

    public void onLoadingStateChanged(boolean isLoading) {

    }

    public void onSelectionChanged(boolean isSelected) {
    }

    /**
     * Only one destination is picked at a time; spaces themselves can be chosen, and there is no
     * select manager.
     */
    @Override
    public boolean isMultiSelectEnabled() {
        return false;
    }

    @Override
    public boolean isSpaceSelectable() {
        return true;
    }

    @Override
    public SelectManager getSelectManager() {
        return null;
    }
}
