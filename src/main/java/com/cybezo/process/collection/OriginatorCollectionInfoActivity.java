/*
 * Shows a collection process from the originator's side: a header, tabs that switch between actors
 * who have finished and those who have not, and the items each actor submitted, loaded page by
 * page. In onCreate the process comes from saved state or the intent, or else is fetched by the
 * process_id inside the message. onProcessLoaded stores it in the adapter, rebuilds the action bar
 * and, for a valid collection, makes sure the folder item is known before loading actors.
 * onActorsLoaded then requests the first page of items, and onItemsLoaded appends later pages and
 * turns load-more on or off. The adapter's collection is the shared state that every handler and
 * click listener reads at the moment it runs.
 */
package com.cybezo.process.collection;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cybezo.CybezoRedirector;
import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.anim.CybezoAnimationUtils;
import com.cybezo.common.MenuItemBean;
import com.cybezo.dialog.LoadingBuilder;
import com.cybezo.dialog.SlidingMenuFactory;
import com.cybezo.dialog.bottomsliding.BottomSlidingNewDialog;
import com.cybezo.dialog.bottomsliding.listener.MenuItemClickListener;
import com.cybezo.dialog.toast.ToastType;
import com.cybezo.folderlist.adapters.element.DividerElementDelegate;
import com.cybezo.folderlist.adapters.element.VerticalEmptyDelegate;
import com.cybezo.folderlist.callback.IItemEventUpdate;
import com.cybezo.folderlist.common.ItemEventProcesser;
import com.cybezo.folderlist.common.ItemOperatorHelper;
import com.cybezo.folderlist.folderpage.mvp.IJumpPreviewView;
import com.cybezo.folderlist.folderpage.mvp.JumpPreviewPresenter;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.message.Message;
import com.cybezo.model.process.CollectionItem;
import com.cybezo.model.process.CollectionProcess;
import com.cybezo.model.process.ProcessActor;
import com.cybezo.network.NetworkException;
import com.cybezo.process.collection.adapter.OriginatorCollectionInfoAdapter;
import com.cybezo.process.collection.delegate.CollectionFinishedUserDelegate;
import com.cybezo.process.collection.delegate.CollectionItemDelegate;
import com.cybezo.process.collection.delegate.CollectionUnfinishedUserDelegate;
import com.cybezo.process.collection.delegate.OriginatorCollectInfoHeaderDelegate;
import com.cybezo.process.collection.delegate.TabLayoutDelegate;
import com.cybezo.process.collection.presenter.CollectionInfoPresenter;
import com.cybezo.process.collection.presenter.CollectionOperatePresenter;
import com.cybezo.process.collection.presenter.CollectionRedirectorPresenter;
import com.cybezo.process.collection.view.ICollectionInfoView;
import com.cybezo.process.collection.view.ICollectionOperateView;
import com.cybezo.utils.SystemHelper;
import com.cybezo.view.CustomRefreshLayout;
import com.cybezo.widget.tablayout.CustomTabLayout;
import com.cybezo.widget.view.PageContainer;
import com.cybezo.workbench.message.BaseMessageDetailActivity;
import com.cybezo.xmut.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the view for the info, operate and jump-preview presenters, which report back through
 * the on... callbacks below; it also starts other screens for edit and relaunch and handles their
 * results in onActivityResult.
 */
public class OriginatorCollectionInfoActivity extends BaseMessageDetailActivity implements IJumpPreviewView, ICollectionInfoView, ICollectionOperateView {
    private PageContainer pageContainer;
    private CustomRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * Holds the current CollectionProcess; most handlers read it through getCollection(), so it
     * must be set by onProcessLoaded before actor or item callbacks arrive.
     */
    OriginatorCollectionInfoAdapter adapter;
    CollectionInfoPresenter infoPresenter;
    CollectionOperatePresenter operatePresenter;
    ItemEventProcesser itemEventProcesser;
    JumpPreviewPresenter jumpPreviewPresenter;
    CollectionRedirectorPresenter redirectorPresenter;
    private Message message;
    /**
     * Folder item of the collection; if it was not passed in, onProcessLoaded loads it before
     * actors, and it is handed to the edit and relaunch redirects and kept across state saves.
     */
    BaseItem item;
    /**
     * Read from the "init_collection" extra (default false); it picks a close button or a back
     * arrow, the exit animation, and whether the link is sent automatically after the first load.
     */
    private boolean initCollection;
    // Set on creation; the link of a new anonymous collection is sent once after the first load
    private boolean pendingAnonymousCheck;

    /**
     * Must run after the adapter is created in onCreate; every listener reads
     * adapter.getCollection() only when clicked, so registering them before the process arrives is
     * fine.
     */
    private void initDelegates(){
        OriginatorCollectInfoHeaderDelegate headerDelegate = new OriginatorCollectInfoHeaderDelegate(this);
        TabLayoutDelegate tabLayoutDelegate = new TabLayoutDelegate(this);
        CollectionFinishedUserDelegate finishedUserDelegate = new CollectionFinishedUserDelegate(this);
        CollectionUnfinishedUserDelegate unfinishedUserDelegate = new CollectionUnfinishedUserDelegate(this);
        CollectionItemDelegate itemDelegate = new CollectionItemDelegate(this, true);

        adapter.addDelegate(headerDelegate);
        adapter.addDelegate(tabLayoutDelegate);
        adapter.addDelegate(finishedUserDelegate);
        adapter.addDelegate(unfinishedUserDelegate);
        adapter.addDelegate(itemDelegate);
        adapter.addDelegate(new DividerElementDelegate(this));
        adapter.addDelegate(new VerticalEmptyDelegate(this));
        headerDelegate.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The collection's item is opened as a folder location, so the cast needs it to be
                // a FolderItem.
                CybezoRedirector.openFolder(OriginatorCollectionInfoActivity.this, new SpaceLocation((FolderItem) adapter.getCollection().item),"");
            }
        });
        tabLayoutDelegate.setShowDivider(true);
        tabLayoutDelegate.setTabClickListener(new TabLayoutDelegate.OnTabClickListener() {
            @Override
            public void onTabClick(int position, CustomTabLayout.Tab tab, View v) {
                // Tab 0 shows finished actors; any other position shows unfinished ones.
                if (position == 0) {
                    adapter.showFinishedActors();
                } else {
                    adapter.showUnfinishedActors();
                }
            }
        });
        finishedUserDelegate.setItemClickListener(new OnItemClickListener<CollectionFinishedUser>() {
            @Override
            public void onItemClick(View view, CollectionFinishedUser item) {
                CybezoRedirector.openActorDetail(OriginatorCollectionInfoActivity.this, item.item, false, null, null);
            }
        });
        finishedUserDelegate.setMoreClickListener(new ItemMoreClickListener<CollectionFinishedUser>() {
            @Override
            public void onMoreClick(View view, final CollectionFinishedUser item) {
                BottomSlidingNewDialog dialog = new SlidingMenuFactory(OriginatorCollectionInfoActivity.this).createActorMenu(item.item);
                dialog.setOnMenuItemClickListener(new MenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(MenuItemBean bean, View view, int position) {
                        // Menu entries are matched by their displayed text against the localized
                        // string, so a renamed resource changes which entry triggers removal.
                        if (bean.text.equals(getString(R.string.remove_user))) {
                            // The last argument is true here for a finished actor and false in the
                            // unfinished listener below.
                            operatePresenter.removeActor(adapter.getCollection().id, item.item, true);
                        }
                    }
                });
                dialog.showDialog(OriginatorCollectionInfoActivity.this, "CollectionMoreMenuDialog");

            }
        });
        unfinishedUserDelegate.setItemClickListener(new OnItemClickListener<CollectionUnfinisheddUser>() {
            @Override
            public void onItemClick(View view, CollectionUnfinisheddUser item) {
                CybezoRedirector.openActorDetail(OriginatorCollectionInfoActivity.this, item.item, false, null, null);
            }
        });
        unfinishedUserDelegate.setMoreClickListener(new ItemMoreClickListener<CollectionUnfinisheddUser>() {
            @Override
            public void onMoreClick(View view, final CollectionUnfinisheddUser item) {
                BottomSlidingNewDialog dialog = new SlidingMenuFactory(OriginatorCollectionInfoActivity.this).createActorMenu(item.item);
                dialog.setOnMenuItemClickListener(new MenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(MenuItemBean bean, View view, int position) {
                        if (bean.text.equals(getString(R.string.remove_user))) {
                            operatePresenter.removeActor(adapter.getCollection().id, item.item, false);
                        }
                    }
                });
                dialog.showDialog(OriginatorCollectionInfoActivity.this, "CollectionMoreMenuDialog");
            }
        });
        itemDelegate.setItemClickListener(new OnItemClickListener<CollectionItem>() {
            @Override
            public void onItemClick(View view, CollectionItem item) {
                // Taps on items are ignored once the collection is no longer valid.
                if (adapter.getCollection().is_valid) {
                    jumpPreviewPresenter.jumpPreview(item.item);
                }
            }
        });
        itemDelegate.setMoreClickListener(new ItemMoreClickListener<CollectionItem>() {
            @Override
            public void onMoreClick(View view, final CollectionItem item) {
                BottomSlidingNewDialog dialog = new SlidingMenuFactory(OriginatorCollectionInfoActivity.this).createItemMenu(item.item);
                dialog.setOnMenuItemClickListener(new MenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(MenuItemBean bean, View view, int position) {
                        // Only the delete entry is handled; any other entry in this menu does
                        // nothing here.
                        if (bean.text.equals(getString(R.string.delete))) {
                            itemEventProcesser.deleteItem(item.item);
                        }

                    }
                });
                dialog.showDialog(OriginatorCollectionInfoActivity.this, "CollectionMoreMenuDialog");
            }
        });
    }

    /**
     * Clears the page spinner, the pull-to-refresh spinner and the load-more footer; called on
     * success, failure and empty paths so none of them stays visible.
     */
    private void resetLoadingState() {
        pageContainer.setIsLoading(false);
        refreshLayout.setRefreshing(false);
        refreshLayout.setLoading(false);
    }

    @Override
    public void onItemsLoaded(int page, List<DataTypes.ActorWithItems> list) {
        resetLoadingState();
        if (page > 1) {
            adapter.setCurrentPage(page);
            adapter.appendActorItems(list);
        } else {
            adapter.setCurrentPage(1);
            adapter.setActorItems(list);
        }
        if (page >= adapter.getPageCount()) {
            refreshLayout.setLoadEnable(false);
        } else {
            refreshLayout.setLoadEnable(true);
        }
        // The same check sits in the no-items branch of onActorsLoaded, so whichever path ends the
        // first load sends the link, and clearing the flag keeps later pages and refreshes from
        // sending it again.
        if (pendingAnonymousCheck && initCollection && adapter.getCollection().is_anonymous) {
            operatePresenter.sendCollectionLink(adapter.getCollection());
            pendingAnonymousCheck = false;
        }
    }

    @Override
    public void onItemsLoaded(DataTypes.ActorWithItems actorWithItems) {

    }

    @Override
    public void onProcessLoaded(CollectionProcess process) {
        adapter.setCollection(process);
        setupActionBar();
        adapter.updateCollection(adapter.getCollection());
        // Tabs appear only for a valid, non-anonymous collection; an anonymous one shows no actor
        // tabs.
        if (!adapter.getCollection().is_anonymous && adapter.getCollection().is_valid) {
            adapter.showActorTabs();
        }
        // For an invalid collection all actor data is dropped and nothing more is loaded, so every
        // loading indicator and the loading dialog are closed here.
        if (!adapter.getCollection().is_valid) {
            adapter.removeActorTabs();
            adapter.clearActorItems();
            adapter.refreshList();
            resetLoadingState();
            refreshLayout.setLoadEnable(false);
            LoadingBuilder.dismiss(getSupportFragmentManager());
        } else {
            // The folder is fetched first so that item is known before actors load; loadActors is
            // posted with runOnUiThread so it starts on the main thread whichever thread delivers
            // onSuccess.
            if (item == null) {
                ItemOperatorHelper.getInstance(this).loadFolder(process.item.id, new SimpleOnActionResultListener<BaseItem>() {
                    @Override
                    public void onSuccess(BaseItem baseItem) {
                        item = baseItem;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                infoPresenter.loadActors(adapter.getCollection().id);
                            }
                        });
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        // On failure the spinners stop and actors are not loaded, so the list
                        // keeps only the header.
                        resetLoadingState();
                    }
                });
            } else {
                infoPresenter.loadActors(adapter.getCollection().id);
            }
        }
    }

    @Override
    public void onActorAdded(ProcessActor actor) {
        adapter.addActor(actor);
    }

    @Override
    public void onActorsLoaded(List<ProcessActor> finished_actors, List<ProcessActor> unfinished_actor) {
        adapter.setFinishedActors(finished_actors);
        adapter.setUnfinishedActors(unfinished_actor);
        long[] items_ids = adapter.getItemIdsOfPage(1);
        if (items_ids != null) {
            infoPresenter.loadActorItems(1, adapter.getCollection().id, items_ids);
        } else {
            refreshLayout.setLoadEnable(false);
            resetLoadingState();
            if (pendingAnonymousCheck && initCollection && adapter.getCollection().is_anonymous) {
                operatePresenter.sendCollectionLink(adapter.getCollection());
                pendingAnonymousCheck = false;
            }
        }
    }

    @Override
    public void onActorsUpdated(List<ProcessActor> addedActorList, List<ProcessActor> deletedActorList, CollectionProcess collectionProcess) {
        // Applies the added and removed actors as a diff to the adapter's lists.
        adapter.updateActors(addedActorList, deletedActorList);
    }

    @Override
    public void onProcessUpdated(CollectionProcess process) {

    }

    @Override
    public void onError(NetworkException e) {

    }

    @Override
    public boolean handleException(NetworkException e) {
        resetLoadingState();
        return super.handleException(e);
    }

    @Override
    public void onProcessClosed(CollectionProcess collection) {
        showToast(this.getString(R.string.collection_has_been_closed), ToastType.info);
        adapter.updateCollection(collection);
        setupActionBar();
        adapter.refreshList();
    }

    @Override
    public String getPageName() {
        return OriginatorCollectionInfoActivity.class.getSimpleName();
    }

    @Override
    protected Message getMessage() {
        return message;
    }

    @Override
    public void gotoPreview(FileItem fileItem) {
        CybezoRedirector.previewFile(this, fileItem, false, null, null);
    }

    @Override
    public boolean setupActionBar() {
        ActionLayoutManager.Params.Builder builder = ActionLayoutManager.Params.builder().setTitle(this.getString(R.string.collection_details));
        if (initCollection) {
            builder.setLeftText(this.getString(R.string.close));
        } else {
            builder.setBackVisible(true);
        }
        if (adapter.getCollection() != null) {
            if (adapter.getCollection().is_expired || adapter.getCollection().is_closed) {
                builder.setRightText(this.getString(R.string.lauch_collection_navi)).setRightDisabled(false).setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An anonymous collection is relaunched without actors; otherwise the full
                        // actor list from the adapter is passed along.
                        if (adapter.getCollection().is_anonymous) {
                            redirectorPresenter.relaunchCollection(OriginatorCollectionInfoActivity.this, adapter.getCollection(), item);
                        } else {
                            redirectorPresenter.relaunchCollection(OriginatorCollectionInfoActivity.this, adapter.getCollection(), item, adapter.getAllActors());
                        }
                    }
                });
            } else {
                if (!adapter.getCollection().is_valid) {
                    builder.setRightText("").setRightDisabled(true);
                } else {
                    builder.setRightText(this.getString(R.string.more)).setRightDisabled(false).setRightClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BottomSlidingNewDialog dialog = new SlidingMenuFactory(OriginatorCollectionInfoActivity.this).createCollectionMenu(adapter.getCollection());
                            dialog.setOnMenuItemClickListener(new MenuItemClickListener() {
                                @Override
                                public void onMenuItemClick(MenuItemBean bean, View view, int position) {
                                    // As with the actor menus, the choice is matched by localized
                                    // text; editing passes the actor list only for a non-anonymous
                                    // collection.
                                    if (bean.text.equals(getString(R.string.edit_collection))) {
                                        if (adapter.getCollection().is_anonymous) {
                                            redirectorPresenter.editCollection(OriginatorCollectionInfoActivity.this, adapter.getCollection(), item);
                                        } else {
                                            redirectorPresenter.editCollection(OriginatorCollectionInfoActivity.this, adapter.getCollection(), item, adapter.getAllActors());
                                        }
                                    } else if (bean.text.equals(getString(R.string.send_colleciton_link))) {
                                        operatePresenter.sendCollectionLink(adapter.getCollection());
                                    } else if (bean.text.equals(getString(R.string.stop_collection))) {
                                        operatePresenter.stopCollection(adapter.getCollection());
                                    }
                                }
                            });
                            dialog.showDialog(OriginatorCollectionInfoActivity.this, "CollectionMoreMenuDialog");
                        }
                    });
                }
            }
        }
        getActionLayoutManager().setParams(builder.build());
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 44 || requestCode == 45) {
                CollectionProcess process = (CollectionProcess) data.getSerializableExtra("collection");
                ArrayList<ProcessActor> addedActors = (ArrayList<ProcessActor>) data.getSerializableExtra("added_actors");
                ArrayList<ProcessActor> deletedActors = (ArrayList<ProcessActor>) data.getSerializableExtra("deleted_actors");
                if (process != null) {
                    adapter.updateCollection(process);
                    if (!process.is_anonymous && process.is_valid) {
                        adapter.showActorTabs();
                    }
                }
                // The diff is applied when at least one of the two lists came back, so the adapter
                // may receive one null list.
                if (addedActors != null || deletedActors != null) {
                    adapter.updateActors(addedActors, deletedActors);
                }
                if (requestCode == 45) {
                    setupActionBar();
                    adapter.refreshList();
                    if (process != null && process.is_anonymous) {
                        operatePresenter.sendCollectionLink(adapter.getCollection());
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The current collection goes back to the caller as the result, whether or not it changed
        // on this screen.
        Intent intent = new Intent();
        intent.putExtra("collection", adapter.getCollection());
        setResult(RESULT_OK, intent);
        super.onBackPressed();
        // The exit animation is chosen after super.onBackPressed(), matching the close or back
        // button set in setupActionBar.
        if (initCollection) {
            CybezoAnimationUtils.playExitAnimation(this);
        } else {
            CybezoAnimationUtils.applyCloseTransition(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_originator_collection_info);
        pendingAnonymousCheck=true;
        pageContainer = (PageContainer) findViewById(R.id.page_content);
        refreshLayout = (CustomRefreshLayout) findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        infoPresenter = new CollectionInfoPresenter(this, this);
        operatePresenter = new CollectionOperatePresenter(this, this);
        jumpPreviewPresenter = new JumpPreviewPresenter(this, this);
        redirectorPresenter = new CollectionRedirectorPresenter();
        itemEventProcesser = new ItemEventProcesser(this, new IItemEventUpdate() {
            @Override
            public void onItemsUpdated(BaseItem... items) {
            }

            @Override
            public void onItemsAdded(BaseItem... items) {
            }

            @Override
            public void onItemsDeleted(BaseItem... items) {

            }
        });
        CollectionProcess process = null;
        if (savedInstanceState != null) {
            message = (Message) savedInstanceState.getSerializable("message");
            process = (CollectionProcess) savedInstanceState.getSerializable("collection");
            initCollection = savedInstanceState.getBoolean("init_collection", false);
            // A restored state without the key keeps the link check pending.
            pendingAnonymousCheck = savedInstanceState.getBoolean("pending_anonymous_check", true);
            item = (BaseItem) savedInstanceState.getSerializable("item");
        } else {
            // On a fresh start the values come from the intent extras; if no collection was
            // passed, the message is needed to find the process id.
            message = (Message) getIntent().getSerializableExtra("message");
            process = (CollectionProcess) getIntent().getSerializableExtra("collection");
            initCollection = getIntent().getBooleanExtra("init_collection", false);
            item = (BaseItem) getIntent().getSerializableExtra("item");
        }
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the whole process and restarts the chain, but only once
                // a collection is known.
                if (adapter.getCollection() != null) {
                    infoPresenter.loadProcess(adapter.getCollection().id);
                }
            }
        });
        refreshLayout.setOnLoadListener(new CustomRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Requests the next page using that page's item ids, for example page 2 after page
                // 1, and only while the current page is below the page count.
                if (adapter.getCurrentPage() < adapter.getPageCount()) {
                    infoPresenter.loadActorItems(adapter.getCurrentPage() + 1, adapter.getCollection().id, adapter.getItemIdsOfPage(adapter.getCurrentPage() + 1));
                }
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        adapter = new OriginatorCollectionInfoAdapter(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        initDelegates();
        // The spinner stays on until a callback calls resetLoadingState.
        pageContainer.setIsLoading(true);
        // A collection passed in is shown at once without a network fetch; otherwise the process
        // id is read from the message content.
        if (process != null) {
            onProcessLoaded(process);
        } else {
            long processId = message.getMessageContent(Message.CollectionBundle.class).process_id;
            infoPresenter.loadProcess(processId);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Hides any soft keyboard left open by a screen returned from, such as the edit screen.
        SystemHelper.hideSoftInput(pageContainer);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves under the same keys that onCreate reads back, including the pending flag so the
        // link is not sent twice after recreation.
        super.onSaveInstanceState(outState);
        outState.putSerializable("message", message);
        outState.putSerializable("collection", adapter.getCollection());
        outState.putBoolean("init_collection", initCollection);
        outState.putBoolean("pending_anonymous_check", pendingAnonymousCheck);
        outState.putSerializable("item", item);
    }
}
