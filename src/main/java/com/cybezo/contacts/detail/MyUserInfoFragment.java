/*
 * Shows the signed-in user's profile page (avatar, name, login account, secondary contact,
 * company, real-name status and storage space) and lets the user rename, change the avatar or log
 * out. The fragment's userInfo field is the one model everything shares: onCreate loads it from
 * saved state or arguments, GetUserAccountTask replaces it from the server each time the page
 * becomes visible, and results from pages started for result replace it too. UserInfoHolder only
 * reads that field and pushes it into the views through bind. Edits go through background
 * TaskBuilder tasks (SetUserInfo, the avatar upload, LoginOutTask), which touch views only after
 * switching back to the UI thread. An authentication failure from any network call ends up in
 * finishAfterLogout, the same path a confirmed logout takes.
 */
package com.cybezo.contacts.detail;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.AppDataCache;
import com.cybezo.CybezoApplication;
import com.cybezo.CybezoRedirector;
import com.cybezo.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.common.MenuItemBean;
import com.cybezo.contacts.holder.UserItemHolderTools;
import com.cybezo.dialog.LoadingBuilder;
import com.cybezo.dialog.SlidingMenuFactory;
import com.cybezo.dialog.base.BaseDialog;
import com.cybezo.dialog.base.DialogBuilder;
import com.cybezo.dialog.base.DialogContent;
import com.cybezo.dialog.bottomsliding.BottomSlidingNewDialog;
import com.cybezo.dialog.bottomsliding.listener.MenuItemClickListener;
import com.cybezo.dialog.bottomsliding.listener.OnConfirmClickedListener;
import com.cybezo.dialog.toast.MessageToast;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.view.CircleHeadView;
import com.cybezo.imagechoose.ImageSelectedActivity;
import com.cybezo.login.WebPageLoadActivity;
import com.cybezo.model.DataTypes;
import com.cybezo.model.UploadFileBeen;
import com.cybezo.model.transfer.UploadResponse;
import com.cybezo.model.user.UserInfo;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.network.helper.transfer.UploadFileTools;
import com.cybezo.network.restful.SsoApi;
import com.cybezo.network.restful.UserApi;
import com.cybezo.network.scene.CallBackUiAdapter;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.security.realname.IdentityStatus;
import com.cybezo.upload.FileUploadPresenter;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.SystemHelper;
import com.cybezo.utils.Utils;
import com.cybezo.workbench.message.manager.MessageUnReadManager;
import com.cybezo.xmut.R;
import com.network.fransfer.upload.Uploader;
import com.serverconfig.ServiceConfig;

import java.util.ArrayList;

import taskpoll.execute.TaskBuilder;
import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;

/**
 * The fragment keeps one UserInfo as the model for the page. Background work reports back to it
 * through runOnUiThread before any view or model change.
 */
public class MyUserInfoFragment extends BaseFragment {
    /**
     * Null until onCreate finds a "user" entry. Refreshes and activity results replace it whole,
     * while the rename and avatar paths change it in place.
     */
    UserInfo userInfo;
    /**
     * Created in createView. The network callbacks below dereference it, so they rely on the view
     * having been created before their results arrive.
     */
    UserInfoHolder userInfoHolder;

    /**
     * Created once in onCreate. Every rename reuses this same instance through withParam, so its
     * name field holds the last name sent.
     */
    MyUserInfoFragment.SetUserInfo setUserInfoTask;

    /**
     * Created in onCreate. onActivityResult offers every result to it before its own request-code
     * checks.
     */
    private FileUploadPresenter uploadPresenter;

    @Override
    protected String getPageName() {
        return "UserInfo";
    }

    /**
     * Starts the upload first, then previews the local file in the head view right away, so the
     * user sees the new picture before the server answers. If the upload succeeds, bindHead
     * redraws the head from the stored key. Runs inside the TaskBuilder process started by
     * loadAvatar.
     */
    private void showAvatar(String tmpPath) {
        uploadAvatar(tmpPath);
        // The holder or its head view may not exist yet, for example before createView. In that
        // case only the upload happens.
        if (null != userInfoHolder && null != userInfoHolder.headView) {
            CircleHeadView.Info info = new CircleHeadView.Info();
            info.url = tmpPath;
            // Besides the local path, the preview carries the head colour, head letter and a
            // default drawable, all derived from the current userInfo with the same false flag
            // bindHead's helper receives.
            info.color=ContextCompat.getColor(userInfoHolder.headView.getContext(), UserItemHolderTools.getHeadColorRes(userInfo, false));
            info.text = UserItemHolderTools.getHeadLetter(userInfo, false);
            info.resId = R.drawable.vector_circle_default;
            userInfoHolder.headView.setInfo(info);
        }
    }

    /**
     * Sends the file as form field "profile_pic" to the pic_upload path under the configured
     * server URL, and parses the reply as UploadResponse. Either outcome shows a toast. Only
     * success stores the returned random_key as the profile picture key and rebinds the head.
     */
    protected void uploadAvatar(String path) {
        String apiPath = ServiceConfig.getServerUrl(1) + "/user/pic_upload";
        new Uploader.Builder()
                .url(apiPath)
                .file(path, "profile_pic")
                .transferTools(new UploadFileTools())
                .callback(new CallBackUiAdapter<UploadResponse>(UploadResponse.class) {
                    @Override
                    protected void onSuccess(final UploadResponse response) {
                        // A null response and a response whose success flag is false both fall
                        // through to the failure toast.
                        if (response != null && response.getSuccess()) {
                            final String picKey = response.random_key;
                            // The toast, the model change and the redraw must run on the UI
                            // thread, because the upload callback is not assumed to be on it.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Context context = getContext();
                                    MessageToast.show(context, context.getString(R.string.update_avatar_success));
                                    // Only the in-memory user gets the new key. bindHead then
                                    // rebuilds the head view from that user, replacing the
                                    // local-path preview.
                                    userInfo.setProfile_pic_key(picKey);
                                    userInfoHolder.bindHead(userInfo);
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Context context = getContext();
                                    MessageToast.show(context, context.getString(R.string.update_avatar_fail));
                                }
                            });
                        }
                    }

                })
                .start();
    }

    /**
     * Shared entry point for a chosen image path. The album result in onActivityResult and the
     * presenter listener in onCreate both call it, and it wraps showAvatar in a TaskBuilder
     * process.
     */
    void loadAvatar(final String path) {
        TaskBuilder.getInstance().execute(new TaskBuilder.OnProcessListener() {
            @Override
            public void onProcess(ProcessParam param) {
                showAvatar(path);
            }
        });
    }



    /**
     * Each time the page becomes visible it refetches the account, so changes made on other pages
     * show up. Becoming hidden triggers nothing.
     */
    @Override
    public void onVisibilityChanged(boolean isVisibleToUser, Bundle param) {
        super.onVisibilityChanged(isVisibleToUser, param);
        if (isVisibleToUser) {
            TaskBuilder.getInstance().execute(new MyUserInfoFragment.GetUserAccountTask(this));
        }
    }

    @Override
    public View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        // The layout is inflated with no parent, and the holder is bound at once to whatever
        // onCreate loaded. bind calls methods on userInfo, so it must be non-null here; onCreate
        // leaves it null when neither saved state nor arguments hold "user".
        View view = inflater.inflate(R.layout.layout_my_user_info, null);
        userInfoHolder = new MyUserInfoFragment.UserInfoHolder(this, getContext(), view);
        userInfoHolder.bindViews(view);
        userInfoHolder.bind(userInfo);
        return view;
    }

    @Override
    public boolean handleException(NetworkException exception) {
        // An authentication failure is handled here by logging out locally and closing the page,
        // and true tells the caller it was handled. Any other exception goes to the base fragment.
        if (null != exception && NetworkException.NetExcep.authentication_failed == exception.getExceptionType()) {
            finishAfterLogout();
            return true;
        }
        return super.handleException(exception);
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The presenter gets first refusal. If it consumes the result, none of the request-code
        // branches below run, even for codes they would match.
        if (uploadPresenter.onActivityResult(requestCode, resultCode, data)) {
            return;
        }

        // images picked from the album
        if (1 == requestCode && resultCode == Activity.RESULT_OK) {
            // Only the first selected image is used. Picking three images uploads just
            // list.get(0), and an empty or null list does nothing.
            ArrayList<UploadFileBeen> list = ImageSelectedActivity.getSelectedImages(data.getExtras());
            if (list != null && !list.isEmpty()) {
                loadAvatar(list.get(0).getPath());
            }
        } else if ((7 == requestCode || 10003 == requestCode
                || 10004 == requestCode) && resultCode == Activity.RESULT_OK) {
            // For these codes the finished page returns the updated user as the Serializable
            // "user" extra. It replaces the local copy, is cached app-wide and rebound at once,
            // and a server refetch follows so the page ends on the account the server returns. The
            // phone row in setPhone starts 10003 and 10004.
            userInfo = (UserInfo) data.getSerializableExtra("user");
            AppDataCache.setCurrentUser(userInfo);
            userInfoHolder.bind(userInfo);
            TaskBuilder.getInstance().execute(new MyUserInfoFragment.GetUserAccountTask(this));
        } else if (35 == requestCode && resultCode != Activity.RESULT_CANCELED) {
            // Code 35 accepts any result except cancel. It reads the user back from
            // SettingProvider rather than from the intent, which may carry no data.
            userInfo = SettingProvider.getCurrentUser(getActivity());
            userInfoHolder.bind(userInfo);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over arguments, so a recreated fragment keeps the latest user rather
        // than the one it was opened with. When no saved user exists, getArguments must be
        // non-null, because containsKey is called on it directly.
        if (savedInstanceState != null && savedInstanceState.containsKey("user")) {
            userInfo = (UserInfo) savedInstanceState.getSerializable("user");
        } else {
            Bundle args = getArguments();
            if (args.containsKey("user")) {
                userInfo = (UserInfo) args.getSerializable("user");
            }

        }
        setUserInfoTask = new SetUserInfo(this);
        // The presenter's listener acts only when exactly one path comes back. A null, empty or
        // multi-item list is ignored.
        uploadPresenter = new FileUploadPresenter(this, new FileUploadPresenter.OnDataLoadedListener(this) {
            @Override
            public void onDataLoaded(ArrayList<String> data) {
                if (data != null && data.size() == 1) {
                    loadAvatar(data.get(0));
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved while userInfo is null, so onCreate then falls back to the arguments.
        if (null != userInfo) {
            outState.putSerializable("user", userInfo);
        }
    }


    /**
     * Background fetch of the current account. If a result arrives while the page is alive, it
     * replaces the fragment's user, rebinds the holder, updates the unread-message count and
     * stores the user in AppDataCache, all on the UI thread.
     */
    private static class GetUserAccountTask extends BaseProcessable<UserInfo> {
        final MyUserInfoFragment fragment;

        GetUserAccountTask(MyUserInfoFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected UserInfo process(final ProcessParam param) {
            return fetchUserInfo(param);
        }

        @Override
        protected void onFailure(Exception e) {
            // Only NetworkException is forwarded to the fragment. Any other failure is dropped.
            if (e instanceof NetworkException) {
                fragment.handleException((NetworkException) e);
            }
        }

        protected void onUserInfoLoaded(final ProcessParam params, final UserInfo result) {
            // A null result, which fetchUserInfo returns after a network error, and a destroyed
            // page both skip the update. Skipping the destroyed page keeps getActivity from being
            // used after the page is gone.
            if (null != result && !fragment.isPageDestroyed()) {
                fragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fragment.userInfo = result;
                        fragment.userInfoHolder.bind(fragment.userInfo);
                        // The account reply also carries the unread message count, so each refresh
                        // keeps the global unread manager in step.
                        MessageUnReadManager.getInstance().updateUnReadCount(fragment.userInfo.getUnread_message_count());
                        AppDataCache.setCurrentUser(fragment.userInfo);
                    }
                });
            }
        }

        @Override
        protected void onSuccess(ProcessParam param, UserInfo result) {
            onUserInfoLoaded(param, result);
        }


        /**
         * A NetworkException is caught here and reported to the fragment on the UI thread, for
         * example ending the session on an authentication failure. The method then returns null,
         * so the task completes normally with a null result that onUserInfoLoaded ignores.
         */
        protected UserInfo fetchUserInfo(final ProcessParam params) {
            try {
                return NetEngine.request(UserApi.getAccountInfo()).execute();
            } catch (final NetworkException e) {
                fragment.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fragment.handleException(e);
                    }
                });
            }
            return null;
        }
    }

    /**
     * Keeps the last requested name on the instance so that onSuccess can show it. The same
     * instance is reused across renames.
     */
    private static class SetUserInfo extends BaseProcessable<Boolean> {
        /**
         * The last name passed through process. onSuccess reads it to update only the name label.
         */
        String name;
        private String pendingName;
        final MyUserInfoFragment fragment;

        SetUserInfo(MyUserInfoFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected Boolean process(ProcessParam param) {
            // This local variable shadows the field. The field is set from it just below.
            String name = (String) param.get("name");
            // Without a "name" parameter the task sends no request and reports false.
            if (name != null) {
                this.name = name;
                this.pendingName = null;
                // The in-memory user is renamed before the request is sent. It therefore keeps the
                // new name even if the request throws or the server answers with success false.
                fragment.userInfo.setName(name);
                try {
                    DataTypes.SimpleResponse response = NetEngine.request(UserApi.editUserName(name)).execute();
                    // The task result is the server's success flag from the simple response.
                    return response.success;
                } catch (final NetworkException e) {
                    // The exception goes to the fragment on the UI thread, and the task then
                    // reports false through the final return.
                    fragment.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fragment.handleException(e);
                        }
                    });
                }
            }
            return false;
        }

        @Override
        protected void onFailure(Exception e) {
            if (e instanceof NetworkException) {
                fragment.handleException((NetworkException) e);
            }
        }

        @Override
        protected void onSuccess(ProcessParam param, final Boolean result) {
            // No UI work once the activity is gone or finishing, or the fragment is detached.
            if(fragment.getActivity() == null || fragment.getActivity().isFinishing() || fragment.isDetached())
                return;
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only a true result shows the success toast and updates the page. False or
                    // null leaves the page as it is, with no message.
                    if (result != null && result instanceof Boolean && result) {
                        MessageToast.show(fragment.getActivity(), fragment.getContext().getString(R.string.update_success));
                        // With a remembered name, only the name label changes. Without one, the
                        // whole holder is rebound from the fragment's user.
                        if (name != null) {
                            if (name != null) {
                                fragment.userInfoHolder.setName(name);
                            }
                        } else {
                            fragment.userInfoHolder.bind(fragment.userInfo);
                        }
                    }
                }
            });
        }


    }

    /**
     * Builds a three-item sliding menu: title, confirm, cancel. Confirm shows a loading dialog and
     * starts LoginOutTask, but only if no loading dialog is already shown, so repeated taps do not
     * start a second logout.
     */
    void showExitDialog() {
        BottomSlidingNewDialog dialog = new SlidingMenuFactory(getContext()).create(
                new MenuItemBean(MenuItemBean.MenuType.title).setText(getString(R.string.confirm_exit_or_not))
                        .setGravity(Gravity.CENTER).setTextColor(ContextCompat.getColor(getContext(), R.color.apapter_item_subtitle)),
                new MenuItemBean(MenuItemBean.MenuType.confirm).setGravity(Gravity.CENTER).setText(getString(R.string.ok))
                        .setTextColor(ContextCompat.getColor(getContext(), R.color.multi_menu_text_normal_delete)),
                new MenuItemBean(MenuItemBean.MenuType.cancel).setGravity(Gravity.CENTER).setText(getString(R.string.cancel))
        );

        dialog.setOnConfirmClickedListener(new OnConfirmClickedListener() {
            @Override
            public void onConfirmClicked(View v) {
                if (!LoadingBuilder.isShown(getSupportFragmentManager())) {
                    LoadingBuilder.builder().setMessage(getString(R.string.exiting)).build().show(getSupportFragmentManager());
                    TaskBuilder.getInstance().execute(new LoginOutTask(MyUserInfoFragment.this));
                }
            }
        });
        // The menu is shown on the hosting activity under the tag "admin_delete". The host must be
        // a BaseActivity for this cast.
        dialog.showDialog((BaseActivity) getActivity(), "admin_delete");
    }

    /**
     * Shared end of a session, reached after LoginOutTask and on an authentication failure. It
     * dismisses the loading dialog, releases the image loader, lets the application run its logout
     * handling, then finishes the activity. It needs a live activity.
     */
    void finishAfterLogout(){
        LoadingBuilder.dismiss(getSupportFragmentManager());
        ImageLoaderHelper.release();
        ((CybezoApplication) getActivity().getApplication()).onLogout();
        getActivity().supportFinishAfterTransition();
    }

    /**
     * Calls the SSO logout, prints and ignores any network failure from it, then clears the local
     * session, and always reports true. Local logout therefore goes ahead even when the server
     * cannot be reached.
     */
    private static class LoginOutTask extends BaseProcessable<Boolean> {
        final MyUserInfoFragment fragment;

        LoginOutTask(MyUserInfoFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected Boolean process(ProcessParam param) {
            try {
                NetEngine.request(SsoApi.logout()).execute();
            } catch (NetworkException e) {
                e.printStackTrace();
            }
            // Runs after the logout attempt whether or not it threw, so the stored session is
            // cleared in both cases.
            NetworkManager.clearSession(fragment.getContext());
            return true;
        }

        @Override
        protected void onFailure(Exception e) {
            if (e instanceof NetworkException) {
                fragment.handleException((NetworkException) e);
            }
        }

        @Override
        protected void onSuccess(ProcessParam param, Boolean result) {
            // Same liveness guard as the rename task. If the page is already gone,
            // finishAfterLogout is not called from here.
            if(fragment.getActivity() == null || fragment.getActivity().isFinishing() || fragment.isDetached())
                return;
            fragment.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fragment.finishAfterLogout();

                }
            });
        }
    }

    /**
     * Looks up the profile views once, installs the click handlers for logout, rename, avatar and
     * the real-name and phone rows, and maps a UserInfo onto the views in bind. The phone row
     * reads the fragment's current user when clicked, not the one passed to bind.
     */
    static class UserInfoHolder {
        CircleHeadView headView;
        TextView nameText;

        private TextView phoneText,loginNameText,spaceText,companyText;
        private TextView phoneLabelText,companyLabelText;
        private View logoutArea, nameArea,photoArea,phoneArea,spaceArea,companyDivider,realNameDivider;
        private View realNameArea,companyArea;

        private TextView realNameStatusText;
        private ImageView realNameStatusIcon;
        private TextView realNameText;

        final MyUserInfoFragment fragment;
        /**
         * Content of the rename dialog. It is rebuilt on every tap of the name row, and the button
         * handler uses it to hide the soft keyboard.
         */
        DialogContent.EditInput editInput;

        /**
         * All view lookups and click handlers are set up here through bindViews, so the holder is
         * usable as soon as it is constructed.
         */
        public UserInfoHolder(MyUserInfoFragment fragment, Context context, View view) {
            this.fragment = fragment;
            editInput = null;
            bindViews(view);
        }

        private void bindViews(View view) {

            headView = (CircleHeadView) view.findViewById(R.id.icon_area);
            nameText = (TextView) view.findViewById(R.id.name);
            phoneText = (TextView) view.findViewById(R.id.phone);
            phoneLabelText = (TextView)view.findViewById(R.id.tv_phone);
            companyLabelText = (TextView)view.findViewById(R.id.tv_comp);
            loginNameText = (TextView)view.findViewById(R.id.login_name);
            companyText=(TextView)view.findViewById(R.id.complany);
            spaceText=(TextView)view.findViewById(R.id.server_space);
            companyArea = view.findViewById(R.id.lin_comp);
            companyDivider = view.findViewById(R.id.divider_company_and_realname);
            realNameDivider = view.findViewById(R.id.divider_below_real_name);

            logoutArea = view.findViewById(R.id.loginout);
            logoutArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.showExitDialog();
                }
            });
            phoneArea = view.findViewById(R.id.lin_phone);
            spaceArea=view.findViewById(R.id.space_area);
            nameArea = view.findViewById(R.id.lin_name);
            nameArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog starts with the name label's current text, accepts plain text up
                    // to 30 characters, and uses a text watcher that does nothing.
                    editInput = new DialogContent.EditInput(fragment.getContext()).text(nameText.getText().toString(), "")
                            .inputType(InputType.TYPE_CLASS_TEXT).textWatcher(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                }
                            }).maxLength(30);
                    // The dialog cannot be cancelled by back press or an outside touch, so it
                    // closes only through its buttons, and each button dismisses it explicitly.
                    DialogBuilder.builder().setTitle(fragment.getString(R.string.update_name)).setPositiveText(fragment.getString(R.string.ok)).setCancelable(false).setCanceledOnTouchOutside(false).setNegativeText(fragment.getString(R.string.cancel)).setOnClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // The typed text is read back from the dialog found under its show
                                // tag "update_name", in the fragment's own manager it is shown in.
                                BaseDialog dialog1 = DialogBuilder.find(fragment.getChildFragmentManager(), "update_name");
                                if (dialog1 != null) {
                                    DialogContent.EditInput content = (DialogContent.EditInput) dialog1.getContentHolder();
                                    String name = content.getText();
                                    // An empty name does nothing and the dialog stays open. A name
                                    // that fails isValidFileName shows a toast and also keeps the
                                    // dialog open for correction. Only a valid name hides the
                                    // keyboard, starts the rename and dismisses the dialog.
                                    if (!TextUtils.isEmpty(name)) {
                                        if (!Utils.isValidFileName(name)) {
                                            name = fragment.getContext().getString(R.string.name_cant_contain_characters) + " " +fragment.getString(R.string.user_name_not_support_characters);
                                            MessageToast.show(fragment.getActivity(), name);
                                            return;
                                        }
                                        SystemHelper.hideSoftInput(editInput.getEditText());
                                        // withParam is applied to the single shared task instance,
                                        // so a rename overwrites the parameters of the previous
                                        // one.
                                        TaskBuilder.getInstance().execute(fragment.setUserInfoTask.withParam(new ProcessParam("name", name)));
                                        dialog.dismiss();
                                    }
                                }
                            } else {
                                // The negative button just hides the keyboard and closes the
                                // dialog without any request.
                                SystemHelper.hideSoftInput(editInput.getEditText());
                                dialog.dismiss();
                            }
                        }
                    }).setContent(editInput).showListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                        }
                    }).build().show(fragment.getChildFragmentManager(), "update_name");
                }
            });
            photoArea =  view.findViewById(R.id.lin_photo);
            photoArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Items are told apart by their label text, not their position. The labels
                    // built here must stay equal to the strings compared below, and the cancel
                    // item matches neither branch.
                    BottomSlidingNewDialog dialog = new SlidingMenuFactory(fragment.getContext()).create(
                            null, null,
                            new MenuItemBean(MenuItemBean.MenuType.cancel).setGravity(Gravity.CENTER).setText(fragment.getString(R.string.cancel)),
                            new MenuItemBean(MenuItemBean.MenuType.normal).setText(fragment.getString(R.string.photo)).setGravity(Gravity.CENTER),
                            new MenuItemBean(MenuItemBean.MenuType.normal).setGravity(Gravity.CENTER).setText(fragment.getString(R.string.take_camera))

                    );
                    dialog.setOnMenuItemClickListener(new MenuItemClickListener() {
                        @Override
                        public void onMenuItemClick(MenuItemBean item, View v, int position) {
                            if (item.text.equals(fragment.getString(R.string.photo))) {
                                CybezoRedirector.selectImages(fragment);
                            } else if (item.text.equals(fragment.getString(R.string.take_camera))) {
                                // The camera item hands off to FileUploadPresenter, whose listener
                                // set in onCreate feeds a single returned path into loadAvatar.
                                FileUploadPresenter.startThirdPartyUpload(fragment);
                            }
                        }
                    });

                    dialog.showDialog((BaseActivity) fragment.getActivity(), "detail_avatar");
                }
            });

            realNameArea = view.findViewById(R.id.lin_real_name);
            realNameStatusText = (TextView) view.findViewById(R.id.tv_real_name_status);
            realNameStatusIcon = (ImageView) view.findViewById(R.id.iv_real_name_status);
            realNameText = (TextView) view.findViewById(R.id.tv_real_name);

            // This label is fixed once here, while the other texts are set on each bind.
            companyLabelText.setText(R.string.company);
        }

        //企业用户显示公司
        private void updateCompanyAndRealName(UserInfo userInfo) {
            // The company row is shown only for non-personal users. The real-name row is shown
            // whenever the status string is non-empty. The divider between the two appears only
            // when both rows show, and the lower divider when either shows. Example: a personal
            // user with status in_verification hides the company row, shows the real-name row,
            // hides companyDivider and shows realNameDivider.
            boolean  hasCompany = false;
            if (null != companyText && companyArea != null) {
                if (!userInfo.isPersonal_user()) {
                    companyText.setText(userInfo.company_name);
                    companyArea.setVisibility(View.VISIBLE);
                    hasCompany = true;
                } else {
                    companyArea.setVisibility(View.GONE);
                }
            }
            boolean hasRealName = false;
            if (null != realNameArea) {
                String status = userInfo.getEnterprise_admin_user_real_name_identity_status();
                if (!TextUtils.isEmpty(status)) {
                    realNameArea.setVisibility(View.VISIBLE);
                    hasRealName = true;
                    // The listener is set on each bind of a user that has a status. A hidden row
                    // keeps the listener from an earlier bind but cannot be tapped.
                    realNameArea.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CybezoRedirector.gotoRealNameVerify(fragment);
                        }
                    });

                    realNameText.setText(userInfo.isPersonal_user() ? R.string.real_name_title_for_person : R.string.real_name_title_for_manager);
                    // The status is compared with IdentityStatus constant names. Any other
                    // non-empty value, for example an unknown status, falls through to the
                    // not-verified text and icon.
                    if (IdentityStatus.success_to_verify.name().equals(status)) {
                        realNameStatusText.setText(R.string.real_name_verify_success);
                        realNameStatusIcon.setImageResource(R.drawable.vector_realname_verify_success);
                    } else if (IdentityStatus.in_verification.name().equals(status)){
                        realNameStatusText.setText(R.string.real_name_verify_in_process);
                        realNameStatusIcon.setImageResource(R.drawable.vector_realname_verifying);
                    } else {
                        realNameStatusText.setText(R.string.real_name_verify_failed);
                        realNameStatusIcon.setImageResource(R.drawable.vector_realname_not_verify);
                    }
                } else {
                    realNameArea.setVisibility(View.GONE);
                }
            }

            if (null != companyDivider) {
                companyDivider.setVisibility((hasCompany && hasRealName ) ? View.VISIBLE : View.GONE);
            }

            realNameDivider.setVisibility((hasCompany || hasRealName ) ? View.VISIBLE : View.GONE);
        }

        /**
         * The head is drawn from the user's state by the shared helper, with the same false flag
         * the preview in showAvatar uses.
         */
        public void bindHead(UserInfo userInfo) {
            UserItemHolderTools.setHeadUserWithState(headView, userInfo, false);
        }

        public void setName(String name) {
            if (null != nameText) {
                nameText.setText(name);
            }
        }

        /**
         * Shows the secondary contact row. The row is editable unless this is a demo user or the
         * fragment's user is an SSO enterprise account. Editing opens WebPageLoadActivity for
         * result with the request code chosen inside the click handler.
         */
        public void setPhone(String phone, boolean isVerified, boolean isSample) {
            if (null != phoneText && null != phoneArea) {
                boolean canEdit=true;
                if (isSample || fragment.userInfo.is_sso_enterprise()) {
                    canEdit = false;
                } else {
                    // The row opens the page that changes its value: the phone for an email login
                    // (10004), else the email (10003). setClickable below then applies canEdit.
                    phoneArea.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int requestCode = fragment.userInfo.isLoginByEmail() ? 10004 : 10003;
                            fragment.startActivityForResult(new Intent(fragment.getActivity(), WebPageLoadActivity.class)
                                    .putExtra("request_code", requestCode).putExtra("user", fragment.userInfo), requestCode);
                        }
                    });
                    canEdit = true;
                }
                // A non-editable row is made unclickable and its arrow hidden, even if an earlier
                // bind had attached a click listener.
                phoneArea.setClickable(canEdit);
                phoneArea.findViewById(R.id.phone_array).setVisibility(canEdit ? View.VISIBLE : View.GONE);

                // Null is treated as empty. An empty value shows the "tap to edit" hint when
                // editable, else the "nothing filled in" hint. A non-empty unverified value gets
                // the need_verify text, wrapped by the bracket format, appended after it, while a
                // verified value is shown bare.
                StringBuilder sb = new StringBuilder(null == phone ? "" : phone);
                if(sb.length() == 0) {
                    if(canEdit)
                    {
                        phoneText.setText(R.string.tips_to_edit);
                    } else {
                        phoneText.setText(R.string.tips_no_content_fill_in);
                    }
                } else {
                    sb.append(isVerified ? "" :  fragment.getString(R.string.bracket, fragment.getString(R.string.need_verify)));
                    phoneText.setText(sb.toString());
                }

            }
        }

        /**
         * The login method decides which contact is which. An email login shows the email as the
         * login name and the phone in the second row with the phone's verified flag. Otherwise the
         * phone is the login name and the email fills the second row with the email's verified
         * flag.
         */
        public void bind(UserInfo userInfo) {
            bindHead(userInfo);
            setName(userInfo.getName());
            loginNameText.setText(userInfo.isLoginByEmail() ? userInfo.getEmail() : userInfo.getPhone());
            if (userInfo.isLoginByEmail()) {
                phoneLabelText.setText(fragment.getString(R.string.mobile_phone));
                setPhone(userInfo.getPhone(), userInfo.is_phone_verified(), userInfo.is_demo_user());
            } else {
                phoneLabelText.setText(fragment.getString(R.string.mailbox));
                setPhone(userInfo.getEmail(), userInfo.is_email_verified(), userInfo.is_demo_user());
            }
            updateCompanyAndRealName(userInfo);
            // Any exception in the storage section is printed and swallowed. The rows bound above
            // stay as they are, and the space row keeps its previous state.
            try{
                if(userInfo.is_personal_space_closed()) {
                    spaceArea.setVisibility(View.GONE);
                } else {
                    String typeLabel = fragment.getString(R.string.no_limited);

                    // Used space shows "0 B" unless the used value is above zero. A total of zero
                    // or less shows the no_limited label instead of a size. Example: used 0 and
                    // total 0 gives "0 B/" followed by the no_limited text.
                    String mSpaceUsed = "0 B";
                    if(Long.valueOf(userInfo.getSpace_used())>0){
                        mSpaceUsed = Utils.formatFileSize(userInfo.getSpace_used(),typeLabel);
                    }

                    if(Long.valueOf(userInfo.getSpace_total()) >0 ){
                        spaceText.setText(mSpaceUsed +"/"+Utils.formatFileSize(userInfo.getSpace_total(),typeLabel));
                    }
                    else{
                        spaceText.setText(mSpaceUsed +"/"+typeLabel);
                    }
                    // The space row is made visible only after its text is set, and it stays
                    // hidden for users whose personal space is closed.
                    spaceArea.setVisibility(View.VISIBLE);
                }
            }catch(Exception e){
                e.printStackTrace();
            }

        }
    }
}
