package com.cybezo.framework;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.dialog.toast.MessageToast;
import com.cybezo.dialog.toast.ToastType;
import com.cybezo.framework.fragmentstack.FragmentIntent;
import com.cybezo.framework.fragmentstack.FragmentStackContext;
import com.cybezo.framework.fragmentstack.FragmentStackManageInterface;
import com.cybezo.framework.fragmentstack.FragmentStackManager;
import com.cybezo.network.NetworkException;
import com.cybezo.widget.optiondialog.OptionDialogManagerImpl;

/**
 * Base of every page: builds its view through createView, tells it when it becomes visible or
 * hidden to the user, and opens further pages in the fragment stack it belongs to.
 */
public class BaseFragment extends Fragment implements BasePageInterface, FragmentStackContext {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FragmentStackManager stackManager;
    private Bundle savedState;
    private boolean shownOnce;
    private boolean pageVisible;
    private boolean pageDestroyed;

    /**
     * The page's content view; null for a page without one.
     */
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        return null;
    }

    /**
     * This page with the given arguments.
     */
    public BaseFragment withArguments(Bundle arguments) {
        setArguments(arguments);
        return this;
    }

    protected String getPageName() {
        return getClass().getSimpleName();
    }

    /**
     * Names this page instance, where pages of one class stand for different things; by default
     * its name.
     */
    public String getPageTag() {
        return getPageName();
    }

    /**
     * Called when the page becomes visible to the user or stops being so. The bundle is the saved
     * state on the first showing after the page was created (null for a fresh page), and a
     * non-null bundle on later changes.
     */
    public void onVisibilityChanged(boolean visible, Bundle savedInstanceState) {
    }

    /**
     * Returns true when the page consumed Back.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Whether the host shows an action bar configured by setupActionLayout for this page.
     */
    public boolean isActionBarEnabled() {
        return false;
    }

    public void setupActionLayout(ActionLayoutManager manager) {
    }

    /**
     * Whether the page may be swiped away to go back; read by a swipe-back stack container.
     */
    public boolean isSwipeBackEnabled() {
        return true;
    }

    public boolean isPageVisible() {
        return pageVisible;
    }

    /**
     * Whether the page is one of the main screen's tabs (not pushed on a stack).
     */
    public boolean isHomePage() {
        return false;
    }

    /**
     * True once the page is destroyed; late results must not touch it then.
     */
    public boolean isPageDestroyed() {
        return pageDestroyed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
        shownOnce = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchVisibility(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisibility();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateVisibility();
    }

    @Override
    public void onDestroy() {
        pageDestroyed = true;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void updateVisibility() {
        Fragment parent = getParentFragment();
        boolean parentVisible = !(parent instanceof BaseFragment) || ((BaseFragment) parent).isPageVisible();
        dispatchVisibility(isResumed() && !isHidden() && getUserVisibleHint() && parentVisible);
    }

    private void dispatchVisibility(boolean visible) {
        if (visible == pageVisible) {
            return;
        }
        pageVisible = visible;
        Bundle state = shownOnce ? new Bundle() : savedState;
        shownOnce = true;
        onVisibilityChanged(visible, state);
        // Child pages follow their parent.
        if (isAdded()) {
            for (Fragment child : getChildFragmentManager().getFragments()) {
                if (child instanceof BaseFragment) {
                    BaseFragment page = (BaseFragment) child;
                    if (visible) {
                        page.updateVisibility();
                    } else {
                        page.dispatchVisibility(false);
                    }
                }
            }
        }
    }

    /**
     * Set by the stack that shows this page.
     */
    public void setStackManager(FragmentStackManager stackManager) {
        this.stackManager = stackManager;
    }

    /**
     * The stack this page was started in, else the one of the nearest stack host above it.
     */
    public FragmentStackManager getFragmentStackManager() {
        if (stackManager != null) {
            return stackManager;
        }
        for (Fragment parent = getParentFragment(); parent != null; parent = parent.getParentFragment()) {
            if (parent instanceof FragmentStackManageInterface) {
                return ((FragmentStackManageInterface) parent).getFragmentStackManager();
            }
        }
        if (getActivity() instanceof FragmentStackManageInterface) {
            return ((FragmentStackManageInterface) getActivity()).getFragmentStackManager();
        }
        return null;
    }

    @Override
    public void startFragment(FragmentIntent intent) {
        FragmentStackManager manager = getFragmentStackManager();
        if (manager != null) {
            manager.startFragment(intent);
        }
    }

    @Override
    public BaseActivity getBaseActivity() {
        FragmentActivity activity = getActivity();
        return activity instanceof BaseActivity ? (BaseActivity) activity : null;
    }

    @Override
    public FragmentManager getSupportFragmentManager() {
        FragmentActivity activity = getActivity();
        return activity == null ? null : activity.getSupportFragmentManager();
    }

    @Override
    public void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    @Override
    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    /**
     * A failed request; retry is what the caller would run instead of the usual handling (null:
     * none). By default the page handles the exception.
     */
    public void onNetworkError(NetworkException exception, Runnable retry) {
        handleException(exception);
    }

    /**
     * What shows this page's option dialogs: its screen.
     */
    public OptionDialogManagerImpl dialogManager() {
        return getBaseActivity();
    }

    @Override
    public boolean handleException(NetworkException exception) {
        BaseActivity activity = getBaseActivity();
        return activity != null && activity.handleException(exception);
    }

    @Override
    public void showToast(String message, ToastType type) {
        if (getContext() != null) {
            MessageToast.show(getContext(), message, type);
        }
    }
}
