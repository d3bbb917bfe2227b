/*
 * Holds the bookmark list and the last network error as two observables that the list page
 * watches. load fetches the list and publishes it, turning an absent list into an empty one.
 * pinToTop and remove each send one request and call load again on success, so the list is only
 * ever set from the server's answer. A failure from any of the three goes to error.
 */
package com.cybezo.workbench.bookmark.mvvm;

import android.content.Context;

import com.cybezo.model.DataTypes;
import com.cybezo.model.SpaceType;
import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.bookmark.BookMarkType;
import com.cybezo.model.bookmark.IBookMarkBean;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.BookmarkApi;
import com.cybezo.network.scene.NetCallBack;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.workbench.bookmark.BookMarkPresenter;
import com.moka.mvvm.Observable;
import com.moka.mvvm.ViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's bookmarks as the server keeps them, with pin-to-top and remove; each change loads the
 * list again. Values are set on the network thread.
 */
public class BookmarkListViewModel extends ViewModel {
    public final Observable<List<BookMarkItem>> bookmarks = new Observable<>();
    public final Observable<NetworkException> error = new Observable<>();

    public BookmarkListViewModel(Context context) {
        super(context);
    }

    public void load() {
        NetEngine.request(BookmarkApi.getBookmarkList(0)).enqueue(new NetCallBack<DataTypes.BookMarkListResponse>() {
            @Override
            public void onSuccess(DataTypes.BookMarkListResponse result) {
                bookmarks.set(result.frequently_used_items != null ? result.frequently_used_items : new ArrayList<BookMarkItem>());
            }

            @Override
            public void onFailure(NetworkException exception) {
                error.set(exception);
            }
        });
    }

    public void pinToTop(BookMarkItem item) {
        NetEngine.request(BookmarkApi.setBookmarkTop(item.id, true)).enqueue(reloadOnSuccess());
    }

    public void remove(BookMarkItem item) {
        // The delete call needs a bean that BookMarkPresenter maps to a bookmark type and id: the
        // file, else the folder, else a SpaceType rebuilt from the item's type, so space bookmarks
        // reach the same delete as the item-menu toggle.
        IBookMarkBean bean = item.file != null ? item.file : item.folder != null ? item.folder : toSpaceType(item);
        NetEngine.request(BookmarkApi.deleteBookmark(BookMarkPresenter.typeOf(bean), BookMarkPresenter.typeIdOf(bean))).enqueue(reloadOnSuccess());
    }

    /**
     * The space a bookmark stands for.
     */
    public static SpaceType toSpaceType(BookMarkItem item) {
        if (item.isType(BookMarkType.own)) {
            return new SpaceType(SpaceType.Type.personal_space);
        } else if (item.isType(BookMarkType.collab)) {
            return new SpaceType(SpaceType.Type.collab_space);
        } else if (item.isType(BookMarkType.enterprise)) {
            return new SpaceType(item.getEnterprise());
        }
        // Every type but own, collab and enterprise becomes a user space; both callers in this
        // package check file and folder first.
        return new SpaceType(item.getUser());
    }

    /**
     * Used by both pinToTop and remove: success reloads the whole list instead of editing it in
     * place, and failure is published like a load error.
     */
    private NetCallBack<DataTypes.SimpleResponse> reloadOnSuccess() {
        return new NetCallBack<DataTypes.SimpleResponse>() {
            @Override
            public void onSuccess(DataTypes.SimpleResponse result) {
                load();
            }

            @Override
            public void onFailure(NetworkException exception) {
                error.set(exception);
            }
        };
    }
}
