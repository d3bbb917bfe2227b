/*
 * Builds the file home screen as a stack of child fragments inside one MixedRecyclerView, wrapped
 * by a pull-to-refresh layout. Each time the page becomes visible, the current user is read from
 * settings. If it is present, showContent adds the sections in order and starts loading them. If
 * it is not present yet, loadWithDelay polls every 300 ms and shows a loading state.
 * Pull-to-refresh restarts the mixed list's loading, and the list's refresh-finish callback stops
 * the spinner. The action bar title opens a dropdown menu and flips its arrow icon while the menu
 * is open.
 */
package com.cybezo.folderlist.home;

import adapterdelegates.ListDividerItemDecoration;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.analysis.AnalysisManager;
import com.cybezo.analysis.EventType;
import com.cybezo.anim.DropdownMenuMaker;
import com.cybezo.framework.BaseFragment;
import com.cybezo.model.user.UserInfo;
import com.cybezo.utils.SettingProvider;
import com.cybezo.view.CustomRefreshLayout;
import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.widget.mixedlist.FragmentMixedManager;
import com.cybezo.widget.mixedlist.MixedRecyclerView;
import com.cybezo.widget.optiondialog.OptionDialog;
import com.cybezo.widget.view.PageContainer;
import com.cybezo.xmut.R;

public class FolderMainPage extends BaseFragment {
    @ViewBind(R.id.list)
    MixedRecyclerView mixedListView;
    @ViewBind(R.id.refresh_layout)
    CustomRefreshLayout refreshLayout;
    @ViewBind(R.id.page_content)
    private PageContainer pageContainer;

    /**
     * The order of addItem calls is the order the sections appear; company users get department
     * and external sections that personal users do not.
     */
    private void showContent(UserInfo userInfo) {
        pageContainer.setIsLoading(false);
        refreshLayout.setVisibility(View.VISIBLE);
        // A new manager is built on every call, so each visible change sets the list up again.
        FragmentMixedManager mixedManager = new FragmentMixedManager(getChildFragmentManager());
        mixedManager.addItem(HomeSearchFragment.class, "tag_search");
        mixedManager.addItem(HomeUploadFragment.class, "tag_upload");
        mixedManager.addItem(HomeDividerFragment.class, "tag_divider_1");
        if (userInfo.isPersonal_user()) {
            mixedManager.addItem(HomeTitleFragment.class, "tag_title_all_file", HomeTitleFragment.createArguments(getString(R.string.menu_all_folder), null));
        } else {
            mixedManager.addItem(HomeTitleFragment.class, "tag_title_my_company_file", HomeTitleFragment.createArguments(getString(R.string.menu_drop_my_company_files), null));
            //show my department
            if (userInfo.getSpaceDepartmentStatus() != 0) {
                mixedManager.addItem(FolderMainDepartmentDataFragment.class, "tag_my_company_folder");
            }
        }
        mixedManager.addItem(HomePersonalAndCollabFragment.class, "tag_title_personal_and_collaboration");

        // For company users, the external title gets this tag as its extra argument and so does
        // divider 4. For personal users, divider 4 gets null.
        String tagIfShown = "tag_external";
        String tagIfDividerNeed = userInfo.isPersonal_user() ? null : tagIfShown;
        if (!userInfo.isPersonal_user()) {
            mixedManager.addItem(HomeDividerFragment.class, "tag_divider_3");
            mixedManager.addItem(HomeTitleFragment.class, "tag_title_external", HomeTitleFragment.createArguments(getString(R.string.external_collab_files), null), tagIfShown);
        }
        mixedManager.addItem(HomeExternalFragment.class, "tag_external");
        mixedManager.addItem(HomeDividerFragment.class, "tag_divider_4", null, tagIfDividerNeed);
        mixedManager.addItem(HomeOtherItemFragment.class, "tag_other_items");
        mixedManager.addItem(HomeDividerFragment.class, "tag_divider_5");
        mixedListView.setup(mixedManager);
        mixedListView.startLoading();
    }

    private void loadWithDelay() {
        pageContainer.setIsLoading(true);
        refreshLayout.setVisibility(View.VISIBLE);
        // The runnable reposts itself every 300 ms until a user is stored, and only then builds
        // the content.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                UserInfo userInfo = SettingProvider.getCurrentUser(getContext());
                if (userInfo == null) {
                    postDelayed(this, 300);
                } else {
                    showContent(userInfo);
                }
            }
        }, 300);
    }

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.folder_home_page_new, null);
        ViewBinder.bind(this, view);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is turned on and the child sections reload; it is turned off in
                // onRefreshFinish.
                refreshLayout.setRefreshing(true);
                mixedListView.startLoading();
            }
        });
        // This decoration draws the dividers that row holders supply through
        // DividerOperateInterface.
        mixedListView.addItemDecoration(new ListDividerItemDecoration(getContext()));
        mixedListView.setMixedRefreshStateListener(new MixedRecyclerView.MixedRefreshStateListener() {
            @Override
            public void onRefreshStart() {

            }

            @Override
            public void onRefreshFinish(Throwable throwable) {
                // Returns early if the view binding is gone, so a late callback does not touch a
                // missing layout.
                if (FolderMainPage.this.refreshLayout == null) return;
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        return view;
    }

    @Override
    protected String getPageName() {
        return FolderMainPage.class.getSimpleName();
    }

    @Override
    public void setupActionLayout(final ActionLayoutManager manager) {
        if (manager != null) {
            manager.setParams(ActionLayoutManager.Params.builder()
                    .setTitle(getString(R.string.File))
                    .setTitleIcon(Integer.valueOf(R.drawable.vector_arrow_down))
                    .setTitleClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The arrow points up while the dropdown is open; onDismiss turns it
                            // back down.
                            manager.setTitleIcon(Integer.valueOf(R.drawable.vector_arrow_up));
                            AnalysisManager.onEvent(getContext(), EventType.Click_FolderMain_OpenGoto);
                            DropdownMenuMaker.getInstance().showMenu(getActivity(), getFragmentManager(), manager.getTitleView(), null, new OptionDialog.OnDialogStateChangeListener() {
                                @Override
                                public void onShow() {
                                }

                                @Override
                                public void onDismiss() {
                                    manager.setTitleIcon(Integer.valueOf(R.drawable.vector_arrow_down));
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                        }
                    })
                    .setTitleClickable(true)
                    .setBackVisible(false)
                    .build());
        }
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Bundle outState) {
        super.onVisibilityChanged(isVisible, outState);
        // Content is rebuilt on every show, so a change of user or status since the last view is
        // picked up.
        if (isVisible) {
            UserInfo userInfo = SettingProvider.getCurrentUser(getContext());
            if (userInfo == null) {
                loadWithDelay();
            } else {
                showContent(userInfo);
            }
        }
    }
}
