/*
 * Builds the Mine home tab: the signed-in user's name, login, avatar and storage bar, rows that
 * open the profile, contacts, transfers, settings and about pages, a scan button, and a badge
 * counting transfers. onCreate registers one TransferBadgeListener with the upload and offline
 * updaters, and onDestroy removes it. createView binds the @ViewBind fields, builds the hidden
 * badge and draws the stored user. Each visibility change redraws from SettingProvider and
 * schedules a badge recount; becoming visible also starts HomeMineFragmentV2$GetUserAccountTask.
 * Network errors from both fetch tasks end in handleException, which closes the loading dialog.
 */
package com.cybezo.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cybezo.AppDataCache;
import com.cybezo.CybezoRedirector;
import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.baseutils.SpannableHelper;
import com.cybezo.contacts.holder.UserItemHolderTools;
import com.cybezo.dialog.LoadingBuilder;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.view.CircleHeadView;
import com.cybezo.model.transfer.BaseState;
import com.cybezo.model.transfer.TransferUpdateable;
import com.cybezo.model.user.UserInfo;
import com.cybezo.network.NetworkException;
import com.cybezo.network.helper.OfflineHelper;
import com.cybezo.network.helper.UploadItemHelper;
import com.cybezo.network.helper.listener.OnTransferStateChangeListener;
import com.cybezo.network.restful.UserApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.scan.CybezoCaptureActivity;
import com.cybezo.utils.AppDebug;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.SystemHelper;
import com.cybezo.utils.Utils;
import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.widget.view.BadgeView;
import com.cybezo.xmut.R;

import taskpoll.execute.TaskBuilder;
import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;

public class HomeMineFragmentV2 extends BaseFragment {
    @ViewBind(R.id.user_info_area)
    private View userInfoArea;

    @ViewBind(R.id.icon_area)
    private CircleHeadView headView;
    @ViewBind(R.id.lin_contacts)
    private View areaContactItem;
    @ViewBind(R.id.lin_transport)
    private View areaTransport;
    @ViewBind(R.id.lin_setting)
    private View areaSetting;
    @ViewBind(R.id.lin_about)
    private View areaAbout;
    @ViewBind(R.id.name)
    private TextView name;
    @ViewBind(R.id.info)
    private TextView account;
    @ViewBind(R.id.server_space)
    private TextView spaceText;
    @ViewBind(R.id.view_download_item)
    private View transportTag;

    @ViewBind(R.id.space_area)
    private View spaceArea;
    @ViewBind(R.id.space_progress)
    private ProgressBar spaceProgress;
    @ViewBind(value = R.id.contacts_title, text = R.string.Contacts)
    private TextView contacts_title;
    @ViewBind(R.id.area_contact)
    private View areaContact;

    /**
     * One listener instance is shared by both updaters, so the same object must be passed to
     * addListener and removeListener.
     */
    private OnTransferStateChangeListener transferListener = new TransferBadgeListener(this);

    /**
     * Null until createView runs; RecountBadge checks for that.
     */
    BadgeView badgeView;


    @Override
    public View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        AppDebug.debug(getPageName(), " ================================>>>> onCreateView");
        // Inflating with no parent drops the layout's root layout params, so match-parent params
        // are set by hand on the next line.
        View v = inflater.inflate(R.layout.layout_mine, null);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Fills the @ViewBind fields from v; the badge, refreshUserInfo and bindClickListeners
        // below all use those fields, so this must run first.
        ViewBinder.bind(this, v);
        // The tab has no page stack above it: its own action bar is set up here.
        setupActionLayout(new ActionLayoutManager(getActivity(), (ViewGroup) v.findViewById(R.id.actionbar_area)));
        // The badge anchors on the transfers row tag and stays hidden until RecountBadge finds a
        // count above zero.
        badgeView = new BadgeView(inflater.getContext(), transportTag);
        badgeView.hide();
        refreshUserInfo();
        bindClickListeners();
        return v;
    }

    @Override
    protected String getPageName() {
        return HomeMineFragmentV2.class.getSimpleName();
    }

    @Override
    public boolean isHomePage() {
        return true;
    }


    @Override
    public void setupActionLayout(ActionLayoutManager mActLayoutManager) {
        super.setupActionLayout(mActLayoutManager);
        if (mActLayoutManager != null) {
            // The scanner reads a computer's sign-in code, a collaboration or share link.
            mActLayoutManager.setParams(ActionLayoutManager.Params.builder().setTitle(getString(R.string.mine)).setBackVisible(false)
                    .setRightText(getString(R.string.scan_title)).setRightClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(getContext(), CybezoCaptureActivity.class));
                        }
                    }).build());
        }
    }

    @Override
    public void onVisibilityChanged(boolean isShow, Bundle bundle) {
        super.onVisibilityChanged(isShow, bundle);
        // Only a show starts a network fetch; a hide still redraws from the stored user and
        // recounts the badge.
        if (isShow) {
            TaskBuilder.getInstance().execute(new HomeMineFragmentV2$GetUserAccountTask(this));
        }
        refreshUserInfo();
        refreshBadge();
    }

    @Override
    public boolean handleException(NetworkException networkException) {
        LoadingBuilder.dismiss(getSupportFragmentManager());
        return super.handleException(networkException);
    }

    /**
     * Draws from the user stored by SettingProvider and does nothing if there is none. An
     * unparsable total counts as 0, which keeps the space area visible with an empty bar; a total
     * of -1 or a closed personal space hides the area.
     */
    void refreshUserInfo() {
        UserInfo user = SettingProvider.getCurrentUser(getActivity());
        if (user == null) {
            return;
        }
        name.setText(user.getName());
        account.setText(user.getLogin());
        UserItemHolderTools.setHeadUserWithState(headView, user, false);
        long totall = 0;
        try {
            totall = Long.valueOf(user.getSpace_total());
        } catch (NumberFormatException e) {
        }
        if (totall == -1 || user.is_personal_space_closed()) {//if is not limited ,hide the space area
            spaceArea.setVisibility(View.GONE);
        } else {
            spaceArea.setVisibility(View.VISIBLE);
            // Zero or negative usage shows the literal "0 B" rather than a formatted size.
            String used = Long.valueOf(user.getSpace_used()) > 0 ?
                    Utils.formatFileSize(user.getSpace_used(), getString(R.string.no_limited))
                    : "0 B";
            String total = Utils.formatFileSize(user.getSpace_total(), getString(R.string.no_limited));
            final String space = used +
                    "/" +
                    total;
            spaceText.setText(SpannableHelper.highlight(space, used,
                    ContextCompat.getColor(getActivity(), R.color.application_theme_color)));

            if (totall > 0) {
                // The product is computed in long before dividing. For example, 250 used of 1000
                // gives 25, while 512 used of 1,000,000 gives 51200 / 1000000 = 0, which the next
                // check lifts to 1 so any usage shows on the bar.
                int percent = (int) (100 * Long.valueOf(user.getSpace_used()) / totall);
                if (percent <= 0 && Long.valueOf(user.getSpace_used()) > 0) {//比例为0，但是有使用量,显示的为1
                    percent = 1;
                }
                spaceProgress.setProgress(percent);
            } else {
                spaceProgress.setProgress(0);
            }

        }
        // Runs for every stored user, whether or not the space area was shown.
        areaContact.setVisibility(user.isHideContact() ? View.GONE : View.VISIBLE);


    }

    void bindClickListeners() {
        userInfoArea.setOnClickListener(new UserInfoClick(this));
        areaContactItem.setOnClickListener(new ContactsClick(this));

        areaTransport.setOnClickListener(new TransfersClick(this));
        areaSetting.setOnClickListener(new SettingsClick(this));
        areaAbout.setOnClickListener(new AboutClick(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here rather than in createView, so the badge tracking spans the fragment's
        // whole life, including while its view is gone; RecountBadge guards against a missing
        // badge.
        UploadItemHelper.getUpdater().addListener(transferListener);
        OfflineHelper.getInstance().getUpdater().addListener(transferListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UploadItemHelper.getUpdater().removeListener(transferListener);
        OfflineHelper.getInstance().getUpdater().removeListener(transferListener);
    }

    final void refreshBadge() {

        // Each call posts its own recount 100 ms later; calls in quick succession are not merged,
        // so each one runs the count again.
        postDelayed(new RecountBadge(this), 100);
    }

    static class TransferBadgeListener implements OnTransferStateChangeListener<TransferUpdateable> {
        final HomeMineFragmentV2 fragment;

        TransferBadgeListener(HomeMineFragmentV2 fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onStateChanged(TransferUpdateable item, Object newValue, Object oldValue) {
            // Only the start, success, cancel and fault states trigger a recount; any other state
            // change leaves the badge alone. Putting the constant first makes a null state compare
            // false.
            if ((BaseState.start.equals(item.state)) || (BaseState.success.equals(item.state)) || (BaseState.cancel.equals(item.state)) || (BaseState.fault.equals(item.state)))
                this.fragment.refreshBadge();
        }
    }

    static class UserInfoClick implements View.OnClickListener {
        final HomeMineFragmentV2 fragment;

        UserInfoClick(HomeMineFragmentV2 fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {

            // With a stored user the profile opens at once. Without one, a fetch starts only if
            // the network is up and no loading dialog is already showing, so a second tap during a
            // fetch does not start another. Otherwise the profile opens with whatever the stored
            // user is when re-read.
            UserInfo userInfo = SettingProvider.getCurrentUser(fragment.getActivity());
            if (userInfo == null) {

                if ((SystemHelper.isNetworkAvailable(fragment.getActivity())) && (!LoadingBuilder.isShown(fragment.getSupportFragmentManager()))) {

                    LoadingBuilder.builder().setMessage(fragment.getString(R.string.getting_user_info)).build().show(fragment.getSupportFragmentManager());
                    TaskBuilder.getInstance().execute(new OpenUserDetailTask(this));
                } else {

                    CybezoRedirector.toUserDetail(fragment, SettingProvider.getCurrentUser(fragment.getActivity()), true);
                }
            } else {
                CybezoRedirector.toUserDetail(fragment, userInfo, true);
            }
        }
    }

    /**
     * Fetches the account for the profile row while the loading dialog shows; on success it caches
     * the user, closes the dialog and opens the profile. Errors go to the fragment, which closes the
     * dialog.
     */
    static class OpenUserDetailTask extends BaseProcessable<UserInfo> {
        final UserInfoClick listener;

        OpenUserDetailTask(UserInfoClick listener) {
            this.listener = listener;
        }

        @Override
        protected UserInfo process(ProcessParam param) {
            try {
                return NetEngine.request(UserApi.getAccountInfo()).execute();
            } catch (NetworkException e) {
                listener.fragment.handleException(e);
                return null;
            }
        }

        @Override
        protected void onSuccess(ProcessParam param, UserInfo userInfo) {
            if (userInfo == null) {
                return;
            }
            // The user is cached even if the fragment has since detached; only opening the profile
            // needs the activity.
            AppDataCache.setCurrentUser(userInfo);
            LoadingBuilder.dismiss(listener.fragment.getSupportFragmentManager());
            if (listener.fragment.getActivity() != null) {
                CybezoRedirector.toUserDetail(listener.fragment, userInfo, true);
            }
        }
    }

    static class ContactsClick implements View.OnClickListener {
        final HomeMineFragmentV2 fragment;

        ContactsClick(HomeMineFragmentV2 fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            CybezoRedirector.toContacts(this.fragment);
        }
    }

    /**
     * Transfers row click: opens the upload and download list from the host activity.
     */
    static class TransfersClick implements View.OnClickListener {
        final HomeMineFragmentV2 fragment;

        TransfersClick(HomeMineFragmentV2 fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            CybezoRedirector.toTransportList(this.fragment.getActivity());
        }
    }

    static class SettingsClick implements View.OnClickListener {
        final HomeMineFragmentV2 fragment;

        SettingsClick(HomeMineFragmentV2 fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            CybezoRedirector.toSetting(this.fragment.getActivity());
        }
    }

    static class AboutClick implements View.OnClickListener {
        final HomeMineFragmentV2 fragment;

        AboutClick(HomeMineFragmentV2 fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            CybezoRedirector.toAbout(this.fragment.getActivity());
        }
    }

    static class RecountBadge implements Runnable {
        final HomeMineFragmentV2 fragment;

        RecountBadge(HomeMineFragmentV2 fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // Counts active uploads plus downloaded offline items; for example, 2 and 3 give a
            // badge of 5, and a total of 0 hides the badge.
            int i = UploadItemHelper.getActiveRecords().size() + OfflineHelper.getDownloadedItems().size();
            if (this.fragment.badgeView != null) {
                if (i > 0) {
                    this.fragment.badgeView.setText(String.valueOf(i));
                    this.fragment.badgeView.show();
                } else {
                    this.fragment.badgeView.hide();
                }
            }
        }
    }
}
