/*
 * Shows a share received through a message and lets the user unlock it with a password, then open,
 * preview or save the shared item. onCreate reads the message or unique name from the intent,
 * wires the view holder's buttons, then asks ShareInfoPresenter to load the share with an empty
 * password. Results come back through onShareInfoLoaded and handleException, which fill
 * shareProcess and switch the view between loading, password, not-found and content states. Each
 * action that opens or saves the item first calls updateShareLink, which sets or clears app-wide
 * share link credentials in NetUtils. onResume and onDestroy clear those credentials again.
 */
package com.cybezo.process.share;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.cybezo.CybezoRedirector;
import com.cybezo.MainActivity;
import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.anim.CybezoAnimationUtils;
import com.cybezo.dialog.LoadingBuilder;
import com.cybezo.dialog.toast.ToastType;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.message.Message;
import com.cybezo.model.process.ProcessActor;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.network.NetUtils;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.process.share.presenter.ShareInfoPresenter;
import com.cybezo.process.share.view.IShareInfoView;
import com.cybezo.process.share.view.ReceiverShareInfoViewHolder;
import com.cybezo.utils.AppDebug;
import com.cybezo.utils.AppStateManager;
import com.cybezo.utils.SystemHelper;
import com.cybezo.workbench.message.BaseMessageDetailActivity;
import com.cybezo.xmut.R;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;

import java.util.List;

/**
 * 用于显示用户通过接收共享消息的共享信息
 */
public class ReceiverShareInfoActivity extends BaseMessageDetailActivity implements IShareInfoView {


    /**
     * Owns every view on the page; its showLoading, showContent, showPassword and showNotFound
     * calls switch which state is visible.
     */
    ReceiverShareInfoViewHolder viewHolder;
    /**
     * Key of the share link sent to the presenter on both the first load and each password submit.
     */
    String uniqueName;
    private Message message;
    ShareInfoPresenter presenter;
    /**
     * Stays null until onShareInfoLoaded runs, so the click listeners below read share_link from
     * it only after a load has come back.
     */
    ShareProcess shareProcess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receiver_share_info);
        try {
            // A wrong extra type or unreadable message content is caught here and the activity
            // finishes. finish only asks for the page to close, so the view setup and first load
            // below still run.
            message = (Message) this.getIntent().getSerializableExtra("message");
            uniqueName = this.getIntent().getStringExtra("unique_name");
            // The "unique_name" extra takes precedence, and the message is parsed only when that
            // extra is empty. For example, a non-empty extra leaves the message content unread.
            if (TextUtils.isEmpty(uniqueName) && message != null) {
                //如果uniquename为空，那解析消息对象
                uniqueName = message.getMessageContent(Message.ShareItemBundle.class).unique_name;
            }
        } catch (Exception e) {
            AppDebug.error(getPageName(), "onCreate--occur--error", e);
            this.finish();
        }
        viewHolder = new ReceiverShareInfoViewHolder(this, findViewById(R.id.root));
        viewHolder.init();
        // An empty password never reaches the presenter; it only shows an error toast.
        viewHolder.setPasswordSubmitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = viewHolder.getPassword();
                if (!TextUtils.isEmpty(password)) {
                    SystemHelper.hideSoftInput(v);
                    viewHolder.showLoading();
                    // Reloads the share with the typed password. The result arrives through
                    // onShareInfoLoaded or handleException.
                    presenter.loadShareLinkByKey(uniqueName, password);
                } else {
                    showToast(getString(R.string.please_enter_psw), ToastType.error);
                }
            }
        });
        // Sets the link's credentials when the link has a verification code and clears them
        // otherwise. It then previews the item as a file or opens it as a folder location,
        // choosing by isFolder.
        viewHolder.setShareLinkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DataTypes.SharedLink share_link = shareProcess.share_link;
                if (share_link != null && share_link.item != null) {
                    if (TextUtils.isEmpty(share_link.share_link_verification_code)) {
                        updateShareLink(false);
                    } else {
                        updateShareLink(true);
                    }
                    if (!share_link.item.isFolder()) {
                        CybezoRedirector.previewFile(ReceiverShareInfoActivity.this, (FileItem) share_link.item, false, null, null);
                    } else {
                        CybezoRedirector.gotoSpaceLocation(getBaseActivity(), new SpaceLocation((FolderItem) share_link.item), "");
                    }
                }
            }
        });
        // Always treats the shared item as a file. Nothing happens while the share hasn't loaded.
        viewHolder.setPreviewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataTypes.SharedLink share_link = shareProcess.share_link;
                if (share_link == null || share_link.item == null) {
                    return;
                }
                if (TextUtils.isEmpty(share_link.share_link_verification_code)) {
                    updateShareLink(false);
                } else {
                    updateShareLink(true);
                }
                CybezoRedirector.previewFile(ReceiverShareInfoActivity.this, (FileItem) share_link.item, false, null, null);
            }
        });
        // Clears link credentials before anything else, so the file-info request and folder
        // navigation below carry no share link credentials.
        viewHolder.setOpenItemListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateShareLink(false);
                DataTypes.SharedLink share_link = shareProcess.share_link;
                if (share_link == null || share_link.item == null) {
                    return;
                }
                if (!share_link.item.isFolder()) {
                    // The dialog is dismissed in doFinally, so it goes away on both success and
                    // error.
                    LoadingBuilder.builder().setMessage(getString(R.string.please_wait_with_ending))
                            .build().show(getSupportFragmentManager());
                    // Fetches a fresh FileItem by the shared item's id and previews that result,
                    // not the copy held in the link.
                    NetEngine.request(FileFolderApi.getFileInfo(share_link.item.id)).toObservable()
                            .observeOn(AndroidSchedulers.mainThread())
                            .doFinally(new Action() {
                                @Override
                                public void run() throws Exception {
                                    LoadingBuilder.dismiss(getSupportFragmentManager());
                                }
                            })
                            .subscribe(new Observer<FileItem>() {

                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(FileItem fileItem) {
                                    openFile(fileItem);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // Only NetworkException errors reach handleException; any
                                    // other error just dismisses the dialog.
                                    if (e instanceof NetworkException) {
                                        handleException((NetworkException) e);
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }

                                public void openFile(FileItem fileItem) {
                                    CybezoRedirector.previewFile(ReceiverShareInfoActivity.this, fileItem, false, null, null);
                                }
                            });

                } else {
                    // The folder location is built from a new FolderItem that carries only the
                    // shared item's id and name.
                    FolderItem folderItem = new FolderItem();
                    folderItem.id = share_link.item.id;
                    folderItem.name = share_link.item.name;
                    CybezoRedirector.gotoSpaceLocation(getContext(), new SpaceLocation(folderItem), "");
                }
            }
        });
        viewHolder.setSaveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save page copies the item with the link's credentials, as opening it does.
                DataTypes.SharedLink share_link = shareProcess.share_link;
                updateShareLink(!TextUtils.isEmpty(share_link.share_link_verification_code));
                // The single typed id goes in a one-element array under "item_type_id_list", the
                // key SaveItemActivity reads in its onCreate.
                startActivity(new Intent(ReceiverShareInfoActivity.this, SaveItemActivity.class)
                        .putExtra("item_type_id_list", new String[]{share_link.item.getItemTypedId()}));
            }
        });
        viewHolder.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops any link credentials before leaving the page.
                updateShareLink(false);
                //关闭返回首页
                finish();
            }
        });
        presenter = new ShareInfoPresenter(this, this);
        // The first load uses an empty password. If the link needs one, handleException reveals
        // the password field.
        presenter.loadShareLinkByKey(uniqueName, "");
        // Loading shows until a callback replaces it with content, the password field or the
        // not-found state.
        viewHolder.showLoading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        updateShareLink(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from a preview, folder or save page started with credentials drops them here.
        updateShareLink(false);
    }

    /**
     * true stores the link's unique_name and verification code in NetUtils, and false clears them.
     * Both are skipped until a share has loaded.
     */
    private void updateShareLink(boolean value) {
        if (shareProcess != null && shareProcess.share_link != null) {
            if (value) {
                NetUtils.setShareLinkCredentials(shareProcess.share_link.unique_name, shareProcess.share_link.share_link_verification_code);
            } else {
                NetUtils.clearShareLinkCredentials();
            }
        }
    }


    @Override
    public void onShareInfoLoaded(ShareProcess process, boolean isLoadFailed, boolean isNetWorkException, NetworkException exception) {
        // Callbacks that arrive after the activity is gone are ignored.
        if (AppStateManager.isActivityAlive(this)) {
            this.shareProcess = process;
            // shareProcess is stored before this branch, so the not-found and
            // accessible-without-share cases in handleException can bind it.
            if (exception != null) {
                handleException(exception);
                return;
            }
            this.shareProcess = process;
            viewHolder.bindShareProcess(process);
            viewHolder.bindShareInfo(process);
            // The presenter's flags go straight to the views: a failed load shows the link row,
            // and the network-exception flag shows the password field.
            viewHolder.setLinkVisible(isLoadFailed);
            viewHolder.setPasswordVisible(isNetWorkException);
            viewHolder.showContent();
        }
    }

    @Override
    public void onProcessActorsLoaded(List<ProcessActor> handledActors, List<ProcessActor> nonActedActors) {

    }

    @Override
    public void onCollectActorsLoaded(List<ProcessActor> actors) {
    }

    @Override
    public void onShareProcessUpdated(ShareProcess process) {
    }

    /**
     * Maps share-specific error types to view states. Any other type goes to the base handler with
     * a callback that presses back. It returns true for every type.
     */
    @Override
    public boolean handleException(NetworkException e) {
        NetworkException.NetExcep exception = e.getExceptionType();
        // The first load sends an empty password, so a protected link lands here and reveals the
        // password field. A wrong submitted password takes the next branch instead.
        if (NetworkException.NetExcep.share_link_password_required.equals(exception)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    viewHolder.showPassword();
                }
            });
        } else if (NetworkException.NetExcep.share_link_invalid_password.equals(exception)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    viewHolder.showPasswordError();
                }
            });
        } else if (NetworkException.NetExcep.share_link_not_found_or_deleted.equals(exception)) {
            viewHolder.showContent();
            viewHolder.bindShareProcess(shareProcess);
            viewHolder.showNotFound();
        } else if (NetworkException.NetExcep.item_is_accessable_without_shared.equals(exception)) {
            if (AppStateManager.isActivityAlive(this)) {
                viewHolder.showContent();
                viewHolder.bindShareProcess(shareProcess);
                viewHolder.bindShareInfo(shareProcess);
            }
        } else {
            // The callback passed here calls onBackPressed.
            super.handleNetworkExceptionWithCallback(e, new Runnable() {
                @Override
                public void run() {
                    getBaseActivity().onBackPressed();
                }
            });
        }
        return true;
    }

    @Override
    public String getPageName() {
        return ReceiverShareInfoActivity.class.getSimpleName();
    }

    @Override
    protected Message getMessage() {
        return message;
    }

    /**
     * When MainActivity isn't alive, the main page is started before closing, so leaving this page
     * still lands the user somewhere. The exit animation runs after super.finish.
     */
    @Override
    public void finish() {
        if (!AppStateManager.isActivityAlive(MainActivity.class)) {
            CybezoRedirector.gotoMainPage(this);
        }
        super.finish();
        CybezoAnimationUtils.playExitAnimation(this);
    }

    @Override
    public boolean setupActionBar() {
        ActionLayoutManager.Params.Builder paramsBuilder = ActionLayoutManager.Params.builder();
        // The back arrow goes through finish as well, so it gets the same main page check.
        paramsBuilder.setTitle(getString(R.string.share_details))
                .setBackVisible(true)
                .setOnBackClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        getActionLayoutManager().setParams(paramsBuilder.build());
        return true;
    }
}
