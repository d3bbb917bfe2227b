package com.cybezo.view;

import android.content.Context;
import android.view.View;

/**
 * Shows a loading indicator at the end of a list view while more items load. The load view gives
 * the indicator's colours and is told when the list reaches its end.
 */
abstract class CustomLoadManager {
    private final View view;
    final CustomLoadManager$ILoadView loadView;

    CustomLoadManager(View view, CustomLoadManager$ILoadView loadView) {
        this.view = view;
        this.loadView = loadView;
    }

    public Context getContext() {
        return view.getContext();
    }

    /**
     * Puts the loading row in reach of the list, once it has content to show.
     */
    public abstract void wrapAdapter();

    public abstract void showLoading();

    public abstract void hideLoading();
}
