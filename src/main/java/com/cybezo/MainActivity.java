/*
 * Hosts four tabs in a fragment tab host, backed by `BookmarkListFragmentNew`,
 * `MessageListFragmentV2`, `HomeFolderStackFragment` and `HomeMineFragmentV2`, and coordinates
 * app-wide hooks around them. `onCreate` builds the tabs, picks or restores the start tab, and
 * registers with EventBus and with the upload and offline updaters; `onDestroy` undoes those
 * registrations. Message events refresh an unread badge on the message tab, and transfer state
 * changes toggle a progress bar on the mine tab. An intent carrying a "spaceLocation" extra, at
 * creation or through `onNewIntent`, is routed via `FragmentRedirector` into the current tab's
 * fragment stack. Each `onStart` requests account info until one request succeeds and listens for
 * the app returning to the foreground.
 */
package com.cybezo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.cybezo.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.baseutils.update.UpdateManager;
import com.cybezo.config.CybezoConfiguration;
import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.folderlist.home.HomeFolderStackFragment;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.fragmentstack.FragmentStackManageInterface;
import com.cybezo.model.transfer.BaseState;
import com.cybezo.model.transfer.TransferUpdateable;
import com.cybezo.model.user.UserInfo;
import com.cybezo.network.NetworkException;
import com.cybezo.network.helper.OfflineHelper;
import com.cybezo.network.helper.UploadItemHelper;
import com.cybezo.network.helper.listener.OnTransferStateChangeListener;
import com.cybezo.network.restful.UserApi;
import com.cybezo.network.scene.NetCallBack;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.settings.HomeMineFragmentV2;
import com.cybezo.settings.feedback.FeedBackManager;
import com.cybezo.utils.AppDebug;
import com.cybezo.utils.AppStateManager;
import com.cybezo.utils.SettingProvider;
import com.cybezo.view.DotView;
import com.cybezo.widget.view.CustomFragmentTabHost;
import com.cybezo.workbench.bookmark.mvvm.BookmarkListFragmentNew;
import com.cybezo.workbench.message.MessageListFragmentV2;
import com.cybezo.workbench.message.manager.MessageEvent;
import com.cybezo.workbench.message.manager.MessageUnReadManager;
import com.cybezo.xmut.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {
    /**
     * Badge view inside the message tab indicator; it stays null if that tab's view is not found,
     * and `showUnreadBadge` checks for this.
     */
    private DotView unreadDot;
    CustomFragmentTabHost tabHost;
    /**
     * Progress bar inside the mine tab indicator, shown while the transfer count is above zero.
     */
    ProgressBar transferProgress;

    /**
     * The order must match the `addTab` calls in `initTabs`, because `openSpaceLocation` maps
     * `getCurrentTab()`'s index to a tag through this array.
     */
    static String tabTags[] = {
            TAB.tag_quick.name(),
            TAB.tag_message.name(),
            TAB.tag_file.name(),
            TAB.tag_mine.name(),
    };

    @Override
    public String getPageName() {
        return MainActivity.class.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The current tab's fragment gets first chance at the back press; if it consumes it,
        // nothing else happens.
        BaseFragment fragment = getTabFragment(tabHost.getCurrentTabTag());
        if (fragment != null && fragment.onBackPressed()) {
            return;
        }
        // Otherwise the task is moved to the background instead of the activity being finished,
        // and the file cache is told the app went to the background.
        moveTaskToBack(true);
        CybezoFileCache.onAppBackground();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_v2);

        initTabs();
        String defaultTab = TAB.tag_quick.name();
        // A fresh start opens `tag_quick`. On restore the saved tag is used, and if the
        // "current_tag" key is missing it falls back to `tag_file`.
        defaultTab = savedInstanceState != null ? savedInstanceState.getString("current_tag", TAB.tag_file.name()) : defaultTab;
        // This must come after `initTabs`, because selecting a tag requires the tabs to exist.
        showFragment(defaultTab);

        recordAppVersion();
        UpdateManager.getInstance(this).registerDeviceToken(this);
        FeedBackManager.getInstance().initDefault(this);
        // Registration is what delivers events to the `@Subscribe` methods; `onDestroy`
        // unregisters so the finished activity stops receiving them.
        EventBus.getDefault().register(this);
        // The same listener object is added to both updaters, so either kind of transfer triggers
        // a recount.
        UploadItemHelper.getUpdater().addListener(transferListener);
        OfflineHelper.getInstance().getUpdater().addListener(transferListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppDebug.debug(getPageName(), " ======================>>>>> App exist ........");
        // Clears the global running flag before the image loader is released and the listeners are
        // removed.
        CybezoConfiguration.appRunning = false;
        ImageLoaderHelper.release();
        EventBus.getDefault().unregister(this);
        UploadItemHelper.getUpdater().removeListener(transferListener);
        OfflineHelper.getInstance().getUpdater().removeListener(transferListener);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusNotify(MessageEvent notify) {
        // The badge value comes from `MessageUnReadManager`, not from the event, so the event only
        // acts as a trigger.
        showUnreadBadge(MessageUnReadManager.getInstance().getUnReadCount());
    }

    /**
     * Every event is delivered here too; only a MessageEvent updates the badge.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusNotify(Object object) {
        if (object instanceof MessageEvent) onEventBusNotify((MessageEvent) object);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Replacing the intent is required because `handleSpaceLocationIntent` and
            // `openSpaceLocation` both read `getIntent()`.
            setIntent(intent);
            handleSpaceLocationIntent();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after `onCreate`, when the tabs are set up, so a "spaceLocation" from the launching
        // intent can be routed.
        handleSpaceLocationIntent();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This tag is what `onCreate` reads back to restore the selected tab.
        outState.putString("current_tag", tabHost.getCurrentTabTag());
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppDebug.debug("MainActivity", " ==================================>>>>>>>>>> MainActivity start");
        // Called on every start, but it only sends a request while `userInfoLoaded` is false.
        fetchUserInfo();
        // The foreground listener is registered in `onStart` and removed in `onStop`, so it only
        // acts while this activity is started.
        AppStateManager.getInstance().registerListener(stateListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppStateManager.getInstance().unregisterListener(stateListener);
    }

    /**
     * Despite the parameter name, this toggles the transfer progress bar, not the unread badge.
     * The update runs 200 ms later, is shown for a count above zero, and does nothing if the bar
     * was never found.
     */
    private void postUnreadBadge(final int unreadCount) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (transferProgress == null) {
                    return;
                }
                if (unreadCount > 0) {
                    transferProgress.setVisibility(View.VISIBLE);
                } else {
                    transferProgress.setVisibility(View.GONE);
                }
            }
        }, 200);
    }

    /**
     * When any `BaseActivity` comes to the foreground, a forced-update check runs against that
     * activity with a null second argument.
     */
    AppStateManager.OnStateChangeListener stateListener = new AppStateManager.SimpleStateChangeListener() {
        @Override
        public void onAppForeground(Activity activity) {
            super.onAppForeground(activity);
            System.out.println(" ==================================>>>>>>>>>> APP热启动");
            if (activity instanceof BaseActivity) {
                UpdateManager.getInstance(getBaseActivity()).checkForceUpdate((BaseActivity) activity, null);
                System.out.println(" ==================================>>>>>>>>>> APP热启动检测是否需要强制更新");
            }
        }
    };


    private void openSpaceLocation(SpaceLocation spaceLocation) {
        // The current tab's fragment must implement `FragmentStackManageInterface`; otherwise the
        // location is ignored. All intent extras are passed on as the bundle, including
        // "spaceLocation" itself.
        BaseFragment fragment = getTabFragment(tabTags[tabHost.getCurrentTab()]);
        if (fragment instanceof FragmentStackManageInterface) {
            FragmentRedirector.openSpaceLocation(((FragmentStackManageInterface) fragment).getFragmentStackManager(), spaceLocation, getIntent().getExtras());
        }
    }

    private OnTransferStateChangeListener transferListener = new OnTransferStateChangeListener<TransferUpdateable>() {
        @Override
        public void onStateChanged(TransferUpdateable transferUpdateable, Object extra1, Object extra2) {
            // Only the start, success, cancel and fault states trigger a recount; every other
            // state is ignored.
            if (BaseState.start.equals(transferUpdateable.state) || BaseState.success.equals(transferUpdateable.state) || BaseState.cancel.equals(transferUpdateable.state) || BaseState.fault.equals(transferUpdateable.state)) {
                // The count is active uploads plus downloaded offline items. For example, 2
                // uploads and 3 downloads give 5, which shows the progress bar.
                int unread = UploadItemHelper.getActiveRecords().size() + OfflineHelper.getDownloadedItems().size();
                postUnreadBadge(unread);
            }
        }
    };


    private void addTab(String tag, String name, int icon, Class<?> clazz, int layoutRes) {
        // Each tab gets its own indicator view with an icon and a label, inflated without a
        // parent.
        View view = LayoutInflater.from(this).inflate(layoutRes, null);
        ImageView mImageView = (ImageView) view.findViewById(R.id.tab_icon);
        TextView mTextView = (TextView) view.findViewById(R.id.tab_name);
        mImageView.setImageResource(icon);
        mTextView.setText(name);
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag).setIndicator(view);
        // The tab host creates the fragment from the class when the tab is shown, with no
        // arguments.
        tabHost.addTab(tabSpec, clazz, null);
    }

    private void showUnreadBadge(int unreadCount) {
        // Counts are capped for display, so 150 unread shows as "99".
        if (unreadCount > 99) unreadCount = 99;

        if (unreadDot != null) {
            if (unreadCount > 0) {
                unreadDot.setContent(String.valueOf(unreadCount));
                unreadDot.setVisibility(View.VISIBLE);
            } else {
                unreadDot.setVisibility(View.GONE);
            }
        }
    }

    private void showFragment(String selectTab) {
        AppDebug.debug("devuser", "MainActivity--showFragment--tab:" + selectTab);
        this.tabHost.setCurrentTabByTag(selectTab);
    }

    private void initTabs() {
        tabHost = (CustomFragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setNeedDetach(false);
        // `setup` must run before any `addTab` call, because it binds the fragment manager and the
        // content container.
        tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        addTab(TAB.tag_quick.name(), getString(R.string.quick_access), R.drawable.home_tab_quick_selector, BookmarkListFragmentNew.class, R.layout.main_tab_indicator);
        addTab(TAB.tag_message.name(), getString(R.string.Message), R.drawable.home_tab_message_selector, MessageListFragmentV2.class, R.layout.main_tab_indicator);
        addTab(TAB.tag_file.name(), getString(R.string.File), R.drawable.home_tab_file_selector, HomeFolderStackFragment.class, R.layout.main_tab_indicator);
        addTab(TAB.tag_mine.name(), getString(R.string.mine), R.drawable.home_tab_mine_selector, HomeMineFragmentV2.class, R.layout.main_tab_indicator);
        tabHost.getTabWidget().setDividerDrawable(null);

        // The tab view is looked up by its index for the tag, so this works only after the tabs
        // above are added.
        View messageTab = tabHost.getTabWidget().getChildTabViewAt(tabHost.getTabIndexByTag(TAB.tag_message.name()));
        if (messageTab != null) {
            // The badge starts hidden until the first message event reports a count.
            unreadDot = (DotView) messageTab.findViewById(R.id.unread_count_text);
            unreadDot.setVisibility(View.GONE);
        }
        View mineTab = tabHost.getTabWidget().getChildTabViewAt(tabHost.getTabIndexByTag(TAB.tag_mine.name()));
        if (mineTab != null) {
            transferProgress = (ProgressBar) mineTab.findViewById(R.id.iv_transport);
            // The progress bar also starts hidden until a transfer state change posts a positive
            // count.
            transferProgress.setVisibility(View.GONE);
        }
    }

    private void handleSpaceLocationIntent() {
        Intent data = getIntent();
        // A missing extra, or one that deserializes to null, leaves the current tab unchanged.
        if (data.hasExtra("spaceLocation")) {
            final SpaceLocation spaceLocation = (SpaceLocation) data.getSerializableExtra("spaceLocation");
            if (spaceLocation != null)
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openSpaceLocation(spaceLocation);
                    }
                }, 0);
        }
    }

    private void recordAppVersion() {
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // The version is written only when `SettingProvider` reports it differs from the
            // stored one.
            if (SettingProvider.isLoginVersionChanged(version)) {
                SettingProvider.saveLoginVersion(version);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void fetchUserInfo() {
        if (!CybezoConfiguration.userInfoLoaded) {
            NetEngine.request(UserApi.getAccountInfo()).enqueue(new NetCallBack<UserInfo>() {
                @Override
                public void onSuccess(UserInfo user) {
                    // A null user leaves the cached user as it was, but the loaded flag is still
                    // set, so no retry follows. A failure leaves the flag false, so the next
                    // `onStart` asks again.
                    if (user != null) {
                        AppDataCache.setCurrentUser(user);
                        MessageUnReadManager.getInstance().updateUnReadCount(user.getUnread_message_count());
                    }
                    CybezoConfiguration.userInfoLoaded = true;
                }

                @Override
                public void onFailure(NetworkException exception) {
                    handleException(exception);
                }
            });
        }
    }

    /**
     * Returns the tab's fragment only if it has the class expected for that tag. An unknown tag, a
     * fragment not yet created, or a type mismatch all give null.
     */
    public BaseFragment getTabFragment(String tag) {
        Fragment fragment = tabHost.getFragmentByTag(tag);
        if (TAB.tag_file.name().equals(tag)) {
            return fragment instanceof HomeFolderStackFragment ? (BaseFragment) fragment : null;
        } else if (TAB.tag_message.name().equals(tag)) {
            return fragment instanceof MessageListFragmentV2 ? (BaseFragment) fragment : null;
        } else if (TAB.tag_mine.name().equals(tag)) {
            return fragment instanceof HomeMineFragmentV2 ? (BaseFragment) fragment : null;
        } else if (TAB.tag_quick.name().equals(tag)) {
            return fragment instanceof BookmarkListFragmentNew ? (BaseFragment) fragment : null;
        }
        return null;
    }

    /**
     * The constant names double as tab tags through `name()`, so renaming one changes the tag
     * saved in the instance state.
     */
    enum TAB {
        tag_quick, tag_message, tag_file, tag_mine
    }
}
