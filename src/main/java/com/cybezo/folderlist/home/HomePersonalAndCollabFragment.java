/*
 * Lists up to two space rows, personal and collaboration, chosen from the current user's flags
 * once in onCreate. loadData starts a background task that fetches item counts, clears `loading`,
 * and then brings bookmark state in line with the server in both the rows and the local
 * BookMarkService before a redraw. Swiping toggles a bookmark through the presenter, and tapping
 * opens the matching space. The delegate reads `spaceTypes` and `loading` directly.
 */
package com.cybezo.folderlist.home;

import adapterdelegates.ItemClickListener;
import adapterdelegates.ListAdapterDelegate;

import android.os.Bundle;
import android.view.View;

import com.cybezo.AppDataCache;
import com.cybezo.FragmentRedirector;
import com.cybezo.analysis.AnalysisManager;
import com.cybezo.analysis.EventType;
import com.cybezo.common.swipedelegate.OnSwipeMenuClickListener;
import com.cybezo.coredata.BookMarkService;
import com.cybezo.framework.BaseMixedListDataFragment;
import com.cybezo.model.DataTypes;
import com.cybezo.model.SpaceType;
import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.bookmark.BookMarkType;
import com.cybezo.model.bookmark.IBookMarkBean;
import com.cybezo.model.user.UserInfo;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.BookmarkApi;
import com.cybezo.network.restful.DepartmentApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.utils.SettingProvider;
import com.cybezo.workbench.bookmark.BookMarkPresenter;
import com.cybezo.workbench.bookmark.view.IBookMarkView;

import java.util.ArrayList;
import java.util.List;

import taskpoll.execute.TaskBuilder;
import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;

public class HomePersonalAndCollabFragment extends BaseMixedListDataFragment implements IBookMarkView {
    BookMarkPresenter bookMarkPresenter;
    final List<SpaceType> spaceTypes = new ArrayList<>();
    /**
     * The delegate shows loading text while this is true; the background task clears it after the
     * counts request, whether or not that request succeeded.
     */
    boolean loading = true;


    /**
     * Adds personal first and then collaboration, which fixes the row order. It runs once from
     * onCreate; calling it again would add the entries twice.
     */
    private void initSpaces() {
        UserInfo currentUser = SettingProvider.getCurrentUser(getContext());
        if (!currentUser.is_personal_space_closed()) {
            spaceTypes.add(new SpaceType(SpaceType.Type.personal_space));
        }
        if (!currentUser.isPersonal_user()) {
            spaceTypes.add(new SpaceType(SpaceType.Type.collab_space));
        }
    }

    /**
     * Reads bookmark state only from the local BookMarkService, without any network call.
     */
    private void refreshBookmarks() {
        BookMarkService service = BookMarkService.getInstance(getActivity());
        for (SpaceType spaceType : spaceTypes) {
            if (spaceType.isType(SpaceType.Type.personal_space)) {
                spaceType.setMarked(service.hasBookmark(BookMarkType.own));
            } else if (spaceType.isType(SpaceType.Type.collab_space)) {
                spaceType.setMarked(service.hasBookmark(BookMarkType.collab));
            }
        }
    }

    @Override
    public Object getItem(int position) {
        return getSpaceType(position);
    }


    @Override
    protected void addDelegates(List<ListAdapterDelegate> delegates) {
        delegates.add(createDelegate());
    }

    @Override
    public void onVisibilityChanged(boolean visible, Bundle lastProps) {
        super.onVisibilityChanged(visible, lastProps);
        if (!visible) {
            refreshBookmarks();
        }
    }

    @Override
    public int getItemCount() {
        return spaceTypes.size();
    }

    /**
     * Throws for a position outside spaceTypes, so callers must stay within getItemCount.
     */
    public SpaceType getSpaceType(int position) {
        return spaceTypes.get(position);
    }

    protected HomePersonalAndCollabFragment$CustomDelegate createDelegate() {
        HomePersonalAndCollabFragment$CustomDelegate delegate = new HomePersonalAndCollabFragment$CustomDelegate(this, getContext());
        delegate.setSwipeMenuClickListener(new OnSwipeMenuClickListener<SpaceType>() {
            @Override
            public void onSwipeMenuClicked(View view, String action, final SpaceType item, int which) {
                bookMarkPresenter.toggleBookmark(item);
            }
        });
        delegate.setOnItemClickListener(new ItemClickListener<SpaceType>() {
            @Override
            public void onItemClick(View v, SpaceType item, int position) {
                // Any space that is not personal opens the collaboration space.
                if (item.isType(SpaceType.Type.personal_space)) {
                    FragmentRedirector.openPersonalSpace(HomePersonalAndCollabFragment.this, true, null);
                    AnalysisManager.onEvent(getContext(), EventType.Click_CoactList_PersonalSpace);
                } else {
                    FragmentRedirector.openCollaborationSpace(HomePersonalAndCollabFragment.this, true);
                    AnalysisManager.onEvent(getContext(), EventType.Click_CoactList_CollaborationSpace);
                }
            }
        });
        return delegate;
    }

    /**
     * Runs off the UI thread: counts first, then bookmark state, then a redraw in onSuccess.
     */
    protected void loadSpaceCounts() {
        TaskBuilder.getInstance().execute(new BaseProcessable<Boolean>() {
            @Override
            protected Boolean process(ProcessParam param) {
                UserInfo currentUser = AppDataCache.getCurrentUser();
                //获取当前用户有权限的具体的SpaceType的itemCount和isMark状态
                List<Long> departIds = new ArrayList<>();

                //先刷新数量
                //whether existing personal space department id
                if (!currentUser.is_personal_space_closed()) {
                    // 0L and -1L are the ids sent for the personal and collaboration spaces, and
                    // the loop below reads the counts back with the same keys.
                    departIds.add(0L);
                }
                if (!currentUser.isPersonal_user()) {
                    departIds.add(-1L);
                }
                // A personal user whose personal space is closed sends no counts request.
                if (!departIds.isEmpty()) {
                    DataTypes.SpaceItemCountResponse response = null;
                    try {
                        // Runs synchronously on the task's thread; on failure the exception is
                        // handled, response stays null, and the existing counts are kept.
                        response = NetEngine.request(DepartmentApi.getDepartmentsItemCount(departIds)).execute();
                    } catch (NetworkException e) {
                        handleException(e);
                    }
                    if (response != null) {
                        for (SpaceType spaceType : spaceTypes) {
                            if (spaceType.isType(SpaceType.Type.personal_space)) {
                                spaceType.setItemCount(response.get(0L));
                            } else if (spaceType.isType(SpaceType.Type.collab_space)) {
                                spaceType.setItemCount(response.get(-1L));
                            }
                        }
                    }
                }
                // Cleared even after a failure, so rows show an empty or count text instead of
                // loading text.
                loading = false;
                try {//然后刷新isMark状态
                    // A failure here skips all of the bookmark syncing below, leaving marks and
                    // the local store unchanged.
                    DataTypes.BookMarkSpaceInfoResponse response = NetEngine.newGetTarget().request(BookmarkApi.getBookmarkSpaceInfo()).execute();
                    BookMarkService service = BookMarkService.getInstance(getActivity());
                    for (SpaceType spaceType : spaceTypes) {
                        if (spaceType.isType(SpaceType.Type.collab_space)) {
                            // The server flag sets both the row's mark and the local store. When
                            // it is true, the first stored bookmark gets the current count, or a
                            // new one is created; when it is false, all local bookmarks of that
                            // type are deleted.
                            spaceType.setMarked(response.has_collab);
                            if (response.has_collab) {
                                List<BookMarkItem> list = service.getBookmarks(BookMarkType.collab);
                                BookMarkItem bookmark = null;
                                if (list != null && !list.isEmpty())
                                    bookmark = list.get(0);
                                if (bookmark != null) {
                                    bookmark.setCollab(new BookMarkItem.Data(spaceType.getItemCount()));
                                } else {
                                    bookmark = new BookMarkItem(BookMarkType.collab, spaceType.getItemCount());
                                }
                                service.saveBookmark(bookmark);
                            } else {
                                service.deleteBookmarks(BookMarkType.collab);
                            }
                        } else if (spaceType.isType(SpaceType.Type.personal_space)) {
                            spaceType.setMarked(response.has_own);
                            if (response.has_own) {
                                List<BookMarkItem> list = service.getBookmarks(BookMarkType.own);
                                BookMarkItem bookmark = null;
                                if (list != null && !list.isEmpty())
                                    bookmark = list.get(0);
                                if (bookmark != null) {
                                    bookmark.setOwn(new BookMarkItem.Data(spaceType.getItemCount()));
                                } else {
                                    bookmark = new BookMarkItem(BookMarkType.own, spaceType.getItemCount());
                                }
                                service.saveBookmark(bookmark);
                            } else {
                                service.deleteBookmarks(BookMarkType.own);
                            }
                        }
                    }
                } catch (NetworkException e) {
                    handleException(e);
                }
                // Always true, so onSuccess always redraws, even after network failures.
                return true;
            }

            protected void onSuccess(ProcessParam param, Boolean aBoolean) {
                if (aBoolean)
                    refreshList();
            }

        });
    }

    @Override
    public void loadData() {
        // The superclass load runs first, then the counts task is started.
        super.loadData();
        loadSpaceCounts();
    }

    @Override
    public void onBookmarkStateChanged(IBookMarkBean bean, boolean isSuccess) {
        refreshList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created before the spaces exist, and both are set up before the list
        // binds any row.
        bookMarkPresenter = new BookMarkPresenter(this, this);
        initSpaces();
    }


}
