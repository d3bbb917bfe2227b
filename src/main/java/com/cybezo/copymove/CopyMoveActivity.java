package com.cybezo.copymove;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.dialog.LoadingBuilder;
import com.cybezo.dialog.SimpleDialogBuilder;
import com.cybezo.dialog.base.DialogBuilder;
import com.cybezo.dialog.base.DialogContent;
import com.cybezo.dialog.toast.MessageToast;
import com.cybezo.dialog.toast.ToastType;
import com.cybezo.folderlist.PermissionsManager;
import com.cybezo.folderselect.BaseFolderSelectActivity;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.folderselect.folder.FolderSelecterPageInterface;
import com.cybezo.framework.fragmentstack.FragmentStackManageInterface;
import com.cybezo.framework.select.SelectManager;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.permission.Permissions;
import com.cybezo.model.permission.SpacePermission;
import com.cybezo.network.NetworkException;
import com.cybezo.utils.AppDebug;
import com.cybezo.xmut.R;
import com.moka.mvvm.Observable;

import java.util.ArrayList;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Description:用于实现item在当前空间或其他空间的复制或移动
 */
public class CopyMoveActivity extends BaseFolderSelectActivity implements OnCopyMovUpdateListener,FragmentStackManageInterface {
    /**
     * Intent extra keys; the item-type-id key is also reused as the result extra key when a move
     * succeeds.
     */
    private static final String ITEM_TYPE_ID_LIST = "item_type_id_list";
    private static final String COPY_VISIBLE = "copy_visible";
    private static final String MOVE_VISIBLE = "move_visible";
    TextView newFolderButton;
    TextView copyButton;
    TextView moveButton;
    /**
     * Ids of the items being copied or moved, read once from the intent and passed unchanged to
     * every check, copy and move call.
     */
    String[] itemTypeIds;
    ItemCopyMoveEventProcessor itemCopyMoveEventProcessor;
    /**
     * Starting location from the intent; when it is null, loadDefaultSpace falls back to the base
     * class default.
     */
    private SpaceLocation spaceLocation;
    /**
     * Both flags default to false when the extra is absent, and they also decide whether
     * onLocationSelected updates the matching enabled flag.
     */
    private boolean copyVisible;
    private boolean moveVisible;
    private static final String LAST_LOCATION = "spaceLocation";
    /**
     * Resolved in onCreate, before any observer can call setTextColorByState.
     */
    int colorDisabled;
    int colorEnabled;
    /**
     * All three flags start false, so every click shows the not-allowed toast until
     * onLocationSelected sets them; a null value is treated the same as false by the click
     * handlers.
     */
    final Observable<Boolean> moveEnabled = new Observable<>(false);
    final Observable<Boolean> copyEnabled = new Observable<>(false);
    final Observable<Boolean> newFolderEnabled = new Observable<>(false);

    /**
     * No selection manager is provided; together with the overrides below this page selects one
     * space at a time and never selects folders as items.
     */
    @Override
    public SelectManager getSelectManager() {
        return null;
    }

    /**
     * Maps a flag to one of the two colors resolved in onCreate, so it must not run before those
     * fields are set.
     */
    private void setTextColorByState(TextView textView, boolean isActive) {
        textView.setTextColor( isActive ? colorEnabled : colorDisabled);
    }

    @Override
    public boolean isMultiSelectEnabled() {
        return false;
    }

    @Override
    public boolean isFolderSelectable() {
        return false;
    }

    @Override
    public boolean isSpaceSelectable() {
        return true;
    }

    /**
     * Returns true at the first id that is not a folder type and false when every id is a folder
     * or the array is empty; for example {folder, file} returns true on the second entry.
     * onLocationSelected uses the false case to judge an all-folder selection by folder-creation
     * permission alone.
     */
    private boolean openContactSelector() {
        boolean isToFolder = false;
        for (String itemTypeId : itemTypeIds) {
            if (!BaseItem.ItemType.isTypeIdFolder(itemTypeId)) {
                isToFolder = true;
                break;
            }
        }
        return isToFolder;
    }

    /**
     * Every field is filled before super.onCreate runs, so anything the base class calls during
     * its own setup already sees the extras, colors and processor.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = this.getIntent();
        this.itemTypeIds = intent.getStringArrayExtra(ITEM_TYPE_ID_LIST);
        this.spaceLocation = (SpaceLocation) intent.getSerializableExtra(LAST_LOCATION);
        this.copyVisible = intent.getBooleanExtra(COPY_VISIBLE, false);
        this.moveVisible = intent.getBooleanExtra(MOVE_VISIBLE, false);
        this.itemCopyMoveEventProcessor = new ItemCopyMoveEventProcessor(this, this);
        colorDisabled = ContextCompat.getColor(this, R.color.btn_disable);
        colorEnabled = ContextCompat.getColor(this, R.color.black);
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the bottom bar into the given container, wires the three buttons, applies the
     * visibility flags and registers the color observers.
     */
    @Override
    protected void initContentView(ViewGroup contentView) {
        AppDebug.debug(this.getPageName(), "=======================================>>>>>>>>>>>> updateBottomLayout ");
        LayoutInflater inflater = LayoutInflater.from(this);
        inflater.inflate(R.layout.bottom_layout_copy_move, contentView);
        newFolderButton =  (TextView) this.findViewById(R.id.operator_newFolder);
        newFolderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Boolean value = CopyMoveActivity.this.newFolderEnabled.get();
                // When allowed, this casts the current fragment to FolderSelecterPageInterface, so
                // the fragment on top of the stack must implement it; otherwise a toast explains
                // the operation is not permitted.
                if(value!=null&&value){
                    ((FolderSelecterPageInterface) getFragmentStackManager().getCurrentFragment()).createNewFolder(false);
                } else
                    MessageToast.show(CopyMoveActivity.this, R.string.permission_not_allow_operate_tip);
            }
        });

        this.copyButton = (TextView) this.findViewById(R.id.operator_copy);
        this.copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Boolean value = CopyMoveActivity.this.copyEnabled.get();
                if(value!=null&&value){
                    // The destination is captured at click time and kept final, so the check, the
                    // copy and any forced copy all target the same location even if the user
                    // navigates away meanwhile.
                    final SpaceLocation location = getCurrentLocation();
                    // The check runs on the io scheduler and reports on the main thread, which the
                    // dialogs and toasts shown from the callbacks need.
                    itemCopyMoveEventProcessor.checkCopy(location,itemTypeIds).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {

                        // Acts only when the check emitted true: it shows a non-cancelable loading
                        // dialog and then starts the copy; a false result does nothing.
                        public void startCopy(Boolean value) {
                            if (value) {
                                LoadingBuilder.builder().setMessage(getString(R.string.copy_going_on)).setCancelable(false).build().show(CopyMoveActivity.this.getSupportFragmentManager());
                                itemCopyMoveEventProcessor.copy(location, itemTypeIds);
                            }
                        }

                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull Object o) {
                            startCopy((Boolean) o);
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            // Only network exceptions get a response here. An encrypted-item error
                            // opens a confirmation dialog, and other types go to handleException.
                            if (e instanceof NetworkException) {
                                final NetworkException.NetExcep exceptionType = ((NetworkException) e).getExceptionType();
                                if (exceptionType.equals(NetworkException.NetExcep.item_is_encrypted)) {
                                    SimpleDialogBuilder.builder().setNegativeText(getString(R.string.ask_next))
                                            .setPositiveText(getString(R.string.commit))
                                            .setOnClickListener(new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Only the positive button forces the copy; either
                                                    // button dismisses the dialog.
                                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                                        itemCopyMoveEventProcessor.forceCopy(location, itemTypeIds);
                                                    }
                                                    dialog.dismiss();
                                                }
                                            }).setMessage(getString(R.string.info_of_operate_encrypted_item)).build().show(getSupportFragmentManager(), "item_encrypted_dialog");
                                } else {
                                    handleException((NetworkException) e);
                                }
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                } else
                    MessageToast.show(CopyMoveActivity.this, R.string.permission_not_allow_operate_tip);
            }
        });
        // Visibility comes only from the intent flag; the enabled flag separately decides whether
        // a click proceeds.
        this.copyButton.setVisibility(this.copyVisible?View.VISIBLE:View.GONE);

        this.moveButton = (TextView) this.findViewById(R.id.operator_move);
        this.moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Boolean value = CopyMoveActivity.this.moveEnabled.get();
                if (value != null && value) {
                    final SpaceLocation location = getCurrentLocation();
                    // Same flow as copy: check on the io scheduler, then start the move on true or
                    // confirm a forced move for encrypted items.
                    itemCopyMoveEventProcessor.checkMove(location, itemTypeIds).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {

                        public void startMove(Boolean value) {
                            if (value) {
                                LoadingBuilder.builder().setMessage(getString(R.string.move_going_on)).setCancelable(false).build().show(CopyMoveActivity.this.getSupportFragmentManager());
                                itemCopyMoveEventProcessor.move(location, itemTypeIds);
                            }
                        }

                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull Object o) {
                            startMove((Boolean) o);
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            if (e instanceof NetworkException) {
                                final NetworkException.NetExcep exceptionType = ((NetworkException) e).getExceptionType();
                                if (exceptionType.equals(NetworkException.NetExcep.item_is_encrypted)) {
                                    SimpleDialogBuilder.builder().setNegativeText(getString(R.string.ask_next))
                                            .setPositiveText(getString(R.string.commit))
                                            .setOnClickListener(new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                                        // Only the positive button forces the move; either
                                                        // button dismisses the dialog.
                                                        itemCopyMoveEventProcessor.forceMove(location, itemTypeIds);
                                                    }
                                                    dialog.dismiss();
                                                }
                                            }).setMessage(getString(R.string.info_of_operate_encrypted_item)).build().show(getSupportFragmentManager(), "item_encrypted_dialog");
                                } else {
                                    handleException((NetworkException) e);
                                }
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                } else {
                    MessageToast.show(CopyMoveActivity.this, R.string.permission_not_allow_operate_tip);
                }
            }

        });
        this.moveButton.setVisibility(this.moveVisible?View.VISIBLE:View.GONE);
        // When copy is the only visible action its label aligns to the end; in every other
        // combination it is centered.
        if (this.copyVisible&&!this.moveVisible) {
            this.copyButton.setGravity(Gravity.END|Gravity.CENTER_VERTICAL);
        } else
            this.copyButton.setGravity(Gravity.CENTER);
        // These observers keep each button's text color in step with its flag whenever the flag is
        // set.
        copyEnabled.addObserver(new Observable.Observer<Boolean>() {
            @Override
            public void onChanged(Boolean value) {
                setTextColorByState(copyButton,value);
            }
        });
        moveEnabled.addObserver(new Observable.Observer<Boolean>() {
            @Override
            public void onChanged(Boolean value) {
                setTextColorByState(moveButton,value);
            }
        });
        newFolderEnabled.addObserver(new Observable.Observer<Boolean>() {
            @Override
            public void onChanged(Boolean value) {
                setTextColorByState(newFolderButton,value);
            }
        });
    }

    /**
     * A null location leaves all flags as they were. With space permissions, folder rights come
     * from canCreateFolder and file rights from canCreateFile; without them both come from
     * canUpload on the item permissions.
     */
    @Override
    protected void onLocationSelected(SpaceLocation location, SpacePermission[] spacepermissions, Permissions[] permissionses) {
        if(location!=null){
            boolean creatable;
            boolean creatableFile;
            if (spacepermissions!=null) {
                creatable = PermissionsManager.canCreateFolder(spacepermissions);
                creatableFile = PermissionsManager.canCreateFile(spacepermissions);
                // For example, moving only folders into a space that allows folders but not files
                // still enables copy and move, while a mix of files and folders needs file
                // permission.
                if (!this.openContactSelector())//选中项全部为文件夹时，以创建文件夹的权限为准
                    creatableFile = creatable;
            } else {
                creatable = PermissionsManager.canUpload(permissionses);
                creatableFile = PermissionsManager.canUpload(permissionses);
            }
            // Only visible actions are updated, so a hidden button's flag stays false.
            if(this.moveVisible)
                this.moveEnabled.set(creatableFile);
            if(this.copyVisible)
                this.copyEnabled.set(creatableFile);
            // New folder is updated for every non-null location, regardless of the visibility
            // flags.
            this.newFolderEnabled.set(creatable);
        }
    }

    @Override
    protected void onSelectionLoaded(ArrayList<BaseItem> foldersResult, ArrayList<BaseItem> filesResult) {

    }

    @Override
    public String getPageName() {
        return CopyMoveActivity.class.toString();
    }

    /**
     * A location passed in the intent is opened directly, with loading cleared first; otherwise
     * the base class picks the default space.
     */
    @Override
    protected void loadDefaultSpace() {
        if(spaceLocation!=null){
            setLoading(false);
            this.navigateTo(spaceLocation);
        } else
            super.loadDefaultSpace();
    }

    /**
     * The success dialog is posted with zero delay rather than shown inline. Only when it is
     * dismissed does the page build the selection content with a false first argument, post the
     * data-change event and finish.
     */
    @Override
    public void onCopySuccess(final SpaceLocation location, final String[] targetsId) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LoadingBuilder.builder().setMessage(getString(R.string.has_copy_to_target_folder)).setType(LoadingBuilder.Type.success).setDismissCallback(new Runnable() {
                    @Override
                    public void run() {
                        SelectContent selectContent = new SelectContent.DefaultSelectContentFactory().create(false, location, targetsId);
                        EventUtils.getInstance().post(new Event.DataChangeEvent(true, selectContent));
                        CopyMoveActivity.this.finish();
                    }
                }).build().show(CopyMoveActivity.this.getSupportFragmentManager());
            }
        };
        postDelayed(runnable,0);
    }

    @Override
    public void onMoveSuccess(final SpaceLocation location, final String[] targetsId) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                LoadingBuilder.builder().setMessage(getString(R.string.has_move_to_target_folder)).setType(LoadingBuilder.Type.success).setDismissCallback(new Runnable() {
                    @Override
                    public void run() {
                        SelectContent selectContent = new SelectContent.DefaultSelectContentFactory().create(true, location, targetsId);
                        EventUtils.getInstance().post(new Event.DataChangeEvent(true, selectContent));
                        // The page the items were moved from drops them.
                        setResult(RESULT_OK, new Intent().putExtra(ITEM_TYPE_ID_LIST, targetsId));
                        CopyMoveActivity.this.finish();
                    }
                }).build().show(CopyMoveActivity.this.getSupportFragmentManager());
            }
        }, 0);
    }

    @Override
    public void onCopyCommitted(boolean vip) {
        this.showToast(this.getString(R.string.has_commit_behavior_review), ToastType.info);
        this.finish();
    }

    @Override
    public void onCopyFailed(final Exception exception) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (exception instanceof NetworkException) {
                    NetworkException networkException = (NetworkException) exception;
                    if (networkException.getExceptionType() == NetworkException.NetExcep.action_permission_denied) {
                        showErrorTips(getString(R.string.exception_cannot_copy_permission_denied));
                        copyEnabled.set(false);
                    } else
                        handleCopyMoveException((NetworkException) exception);
                }
                LoadingBuilder.dismiss(getSupportFragmentManager());
            }
        },0);
    }

    @Override
    public void onCopyMoveError(Exception exception) {
        if(exception instanceof NetworkException)
            handleException((NetworkException) exception);
    }

    /**
     * Shows a non-cancelable tips dialog whose single negative button is labelled OK, tagged
     * exceptionTips.
     */
    protected void showErrorTips(String errorMessage) {
        DialogBuilder.builder().setTitle(this.getString(R.string.tips)).setNegativeText(this.getString(R.string.ok)).setContent(new DialogContent.TextTips(this.getContext()).setText(errorMessage)).setCancelable(false).build().show(getBaseActivity().getSupportFragmentManager(), "exceptionTips");
    }

    /**
     * Maps seven copy/move error types to specific messages; any other type falls through to
     * handleException.
     */
    protected void handleCopyMoveException(NetworkException exception){
        final NetworkException.NetExcep exceptionType = exception.getExceptionType();
        if (exceptionType == NetworkException.NetExcep.item_not_deleted) {
            showErrorTips(getString(R.string.exception_item_not_found));
        } else if (exceptionType == NetworkException.NetExcep.folder_not_deleted) {
            showErrorTips(getString(R.string.exception_target_item_deleted));
        } else if (exceptionType == NetworkException.NetExcep.copy_to_itself) {
            showErrorTips(getString(R.string.exception_copy_to_itself));
        } else if (exceptionType == NetworkException.NetExcep.copy_to_subfolders) {
            showErrorTips(getString(R.string.exception_copy_to_subfolders));
        } else if (exceptionType == NetworkException.NetExcep.copy_many_items_in_diff_enterprises) {
            showErrorTips(getString(R.string.exception_copy_many_items_in_diff_enterprises));
        } else if (exceptionType == NetworkException.NetExcep.cross_storage_copy_move_is_forbidden) {
            showErrorTips(getString(R.string.exception_cross_storage_copy_move_is_forbidden));
        } else if (exceptionType == NetworkException.NetExcep.move_not_allowed_between_two_enterprises) {
            showErrorTips(getString(R.string.exception_move_not_allowed_between_two_enterprises));
        }
        else {
            handleException(exception);
        }
    }

    @Override
    public void onMoveFailed(final Exception exception) {
       postDelayed(new Runnable() {
           @Override
           public void run() {
               if (exception instanceof NetworkException) {
                   NetworkException networkException = (NetworkException) exception;
                   if (networkException.getExceptionType() == NetworkException.NetExcep.action_permission_denied) {
                       showErrorTips(getString(R.string.exception_cannot_move_permission_denied));
                       moveEnabled.set(false);
                   } else
                       handleCopyMoveException((NetworkException) exception);
               }
               LoadingBuilder.dismiss(getSupportFragmentManager());
           }
       },0);
    }

    @Override
    public void onMoveError(Exception exception) {
        if(exception instanceof NetworkException)
            handleException((NetworkException) exception);
    }

    @Override
    public void onMoveCommitted(boolean vip) {
        showToast(getString(R.string.has_commit_behavior_review), ToastType.info);
        finish();
    }

    @Override
    public boolean handleException(NetworkException e) {
        boolean isExceptionHandled = true;
        final NetworkException.NetExcep exceptionType = e.getExceptionType();
        if(!TextUtils.isEmpty(e.getMessage())&&exceptionType.in(NetworkException.NetExcep.action_exception_copy_to_itself
                ,NetworkException.NetExcep.action_exception_copy_to_subfolders
                ,NetworkException.NetExcep.action_exception_move_to_subfolders
                ,NetworkException.NetExcep.action_exception_move_to_itself
                ,NetworkException.NetExcep.action_exception_move_to_current_folder)){
            MessageToast.show(this,e.getMessage());
        }else if (exceptionType == NetworkException.NetExcep.resource_not_found) {
            showErrorTips(getString(R.string.exception_selected_item_deleted));
        } else
            isExceptionHandled = super.handleException(e);
        return isExceptionHandled;
    }
}
