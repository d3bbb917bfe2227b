package com.cybezo.framework.eventprocesser;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;

import com.cybezo.dialog.LoadingBuilder;
import com.cybezo.framework.BasePageInterface;
import com.cybezo.network.NetworkException;

/**
 * Base of the presenters that act for a page: strings and context from the page, exceptions
 * handed to it, and one loading indicator at a time named by a tag. The loading calls may come
 * from a network thread; they are posted to the page's UI thread.
 */
public class BaseEventPresenter {
    private static final long RESULT_SHOWN_MILLIS = 1500L;
    protected final BasePageInterface page;
    private String loadingTag;

    public BaseEventPresenter(BasePageInterface pageInterface) {
        this.page = pageInterface;
    }

    public BasePageInterface getPageInterface() {
        return page;
    }

    public Context getContext() {
        return page.getContext();
    }

    public String getString(int resId) {
        return getContext().getString(resId);
    }

    public String getString(int resId, Object... formatArgs) {
        return getContext().getString(resId, formatArgs);
    }

    public void runOnUiThread(Runnable runnable) {
        page.runOnUiThread(runnable);
    }

    /**
     * Hands the exception to the page on its UI thread. Returns true when the page handled it; from
     * another thread the exception is posted and false is returned.
     */
    public boolean handleException(final NetworkException exception) {
        final boolean[] handled = new boolean[1];
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handled[0] = page.handleException(exception);
            }
        });
        return handled[0];
    }

    /**
     * Shows the loading indicator with the message; tag names this loading for the later
     * showLoadingResult or hideLoading.
     */
    public void showLoading(final String message, final String tag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FragmentManager fm = page.getSupportFragmentManager();
                if (fm == null) {
                    return;
                }
                loadingTag = tag;
                LoadingBuilder.builder().setMessage(message).build().show(fm);
            }
        });
    }

    /**
     * Turns the loading named by tag into a success or fail result, closed after a moment.
     */
    public void showLoadingResult(final boolean success, final String message, final String tag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FragmentManager fm = page.getSupportFragmentManager();
                if (fm == null || tag == null || !tag.equals(loadingTag)) {
                    return;
                }
                loadingTag = null;
                LoadingBuilder.builder().setMessage(message)
                        .setType(success ? LoadingBuilder.Type.success : LoadingBuilder.Type.fail).build().show(fm);
                page.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingTag == null) {
                            LoadingBuilder.dismiss(page.getSupportFragmentManager());
                        }
                    }
                }, RESULT_SHOWN_MILLIS);
            }
        });
    }

    /**
     * Closes the loading named by tag; a loading shown under another tag stays.
     */
    public void hideLoading(final String tag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tag == null || !tag.equals(loadingTag)) {
                    return;
                }
                loadingTag = null;
                LoadingBuilder.dismiss(page.getSupportFragmentManager());
            }
        });
    }

    /**
     * A failure from a stream: a NetworkException as it is, anything else wrapped in one.
     */
    public boolean handleThrowable(Throwable e) {
        return handleException(e instanceof NetworkException ? (NetworkException) e : new NetworkException(e));
    }

    /**
     * A page's activity result, offered to its presenters; true when this one handled it.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
