package com.cybezo.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.baseutils.SpannableHelper;
import com.cybezo.contacts.holder.UserItemHolderTools;
import com.cybezo.dialog.LoadingBuilder;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.view.CircleHeadView;
import com.cybezo.model.user.UserInfo;
import com.cybezo.network.NetworkException;
import com.cybezo.network.helper.OfflineHelper;
import com.cybezo.network.helper.UploadItemHelper;
import com.cybezo.network.helper.listener.OnTransferStateChangeListener;
import com.cybezo.scan.CybezoCaptureActivity;
import com.cybezo.utils.AppDebug;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.Utils;
import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.widget.view.BadgeView;
import com.cybezo.xmut.R;

import taskpoll.execute.TaskBuilder;

/**
 * Home "mine" page with the user's name, login, avatar, storage usage and a transfer badge, plus
 * links to contacts, transfers, settings and about.
 */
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
     * Upload and offline updaters share this listener. It is registered in onCreate and removed in
     * onDestroy, so it lives longer than the view.
     */
    private OnTransferStateChangeListener transferListener = new HomeMineFragmentV2$1(this);

    BadgeView badgeView;


    @Override
    public View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        AppDebug.debug(getPageName(), " ================================>>>> onCreateView");
        View v = inflater.inflate(R.layout.layout_mine, null);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ViewBinder.bind(this, v);
        // The tab has no page stack above it: its own action bar is set up here.
        setupActionLayout(new ActionLayoutManager(getActivity(), (ViewGroup) v.findViewById(R.id.actionbar_area)));
        // The badge is anchored on transportTag, so ViewBinder.bind must run first.
        badgeView = new BadgeView(inflater.getContext(), transportTag);
        // It stays hidden until refreshBadge counts the transfers.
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
        if (isShow) {
            // Each time the page is shown, the account is fetched again in the background.
            // refreshUserInfo below still runs at once with the cached user.
            TaskBuilder.getInstance().execute(new HomeMineFragmentV2$GetUserAccountTask(this));
        }
        refreshUserInfo();
        refreshBadge();
    }

    @Override
    public boolean handleException(NetworkException networkException) {
        // Closes the loading dialog opened by the user info click, because GetUserAccountTask
        // reports its errors here.
        LoadingBuilder.dismiss(getSupportFragmentManager());
        return super.handleException(networkException);
    }

    /**
     * Fills the page from the cached user. A space_total that fails to parse counts as 0. A total
     * of -1 or a closed personal space hides the space area.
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
            // A used amount of zero or less is shown as "0 B" and not formatted.
            String used = Long.valueOf(user.getSpace_used()) > 0 ?
                    Utils.formatFileSize(user.getSpace_used(), getString(R.string.no_limited))
                    : "0 B";
            String total = Utils.formatFileSize(user.getSpace_total(), getString(R.string.no_limited));
            final String space = used +
                    "/" +
                    total;
            // Only the used part of "used/total" is drawn in the theme colour.
            spaceText.setText(SpannableHelper.highlight(space, used,
                    ContextCompat.getColor(getActivity(), R.color.application_theme_color)));

            if (totall > 0) {
                // Multiplying before dividing keeps integer division from flooring early. For
                // example, used 2500 of total 10000 gives 25.
                int percent = (int) (100 * Long.valueOf(user.getSpace_used()) / totall);
                if (percent <= 0 && Long.valueOf(user.getSpace_used()) > 0) {//比例为0，但是有使用量,显示的为1
                    percent = 1;
                }
                spaceProgress.setProgress(percent);
            } else {
                spaceProgress.setProgress(0);
            }

        }
        areaContact.setVisibility(user.isHideContact() ? View.GONE : View.VISIBLE);


    }

    void bindClickListeners() {
        userInfoArea.setOnClickListener(new HomeMineFragmentV2$2(this));
        areaContactItem.setOnClickListener(new HomeMineFragmentV2$3(this));

        areaTransport.setOnClickListener(new HomeMineFragmentV2$4(this));
        areaSetting.setOnClickListener(new HomeMineFragmentV2$5(this));
        areaAbout.setOnClickListener(new HomeMineFragmentV2$6(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeListener in onDestroy.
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

        // Each call schedules its own recount 100 ms later, so after a burst of state changes the
        // badge shows the latest count.
        postDelayed(new HomeMineFragmentV2$7(this), 100);
    }
}
