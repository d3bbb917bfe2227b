package com.cybezo.view;

/**
 * The view a load manager works for: it gives the loading indicator's colours and loads more when
 * the list has been scrolled to its end.
 */
interface CustomLoadManager$ILoadView {
    int[] getSchemeColors();

    void onLoadMore();
}
