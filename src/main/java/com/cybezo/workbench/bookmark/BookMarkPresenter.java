package com.cybezo.workbench.bookmark;

import android.content.Context;

import com.cybezo.AppDataCache;
import com.cybezo.framework.BasePageInterface;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Enterprise;
import com.cybezo.model.SpaceType;
import com.cybezo.model.bookmark.BookMarkType;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.bookmark.IBookMarkBean;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.user.User;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.BookmarkApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.network.scene.NetCallBack;
import com.cybezo.workbench.bookmark.view.IBookMarkView;
import com.cybezo.xmut.R;

/**
 * Adds spaces to the user's bookmarks (quick access) and removes them: the personal and the
 * collaboration space, an outside enterprise or user's space, a file or a folder.
 */
public class BookMarkPresenter {
    private final BasePageInterface page;
    private final IBookMarkView view;

    public BookMarkPresenter(BasePageInterface page, IBookMarkView view) {
        this.page = page;
        this.view = view;
    }

    /**
     * Removes a marked space from the bookmarks, else adds it; the view hears the outcome on the
     * page's thread.
     */
    public void toggleBookmark(final IBookMarkBean bean) {
        final BookMarkType type = typeOf(bean);
        if (type == null) {
            return;
        }
        long typeId = typeIdOf(bean);
        if (bean.isMarked()) {
            NetEngine.request(BookmarkApi.deleteBookmark(type, typeId)).enqueue(this.<DataTypes.SimpleResponse>callBack(bean));
        } else {
            NetEngine.request(BookmarkApi.addBookmark(type, typeId)).enqueue(this.<DataTypes.BookMarkAddResponse>callBack(bean));
        }
    }

    /**
     * The common-use entries of item menus; true when the action was one of them.
     */
    public boolean handleMenuAction(IBookMarkBean bean, String action) {
        Context context = page.getContext();
        if (context.getString(R.string.set_as_common_use).equals(action) || context.getString(R.string.delete_common_use).equals(action)) {
            toggleBookmark(bean);
            return true;
        }
        return false;
    }

    private <T> NetCallBack<T> callBack(final IBookMarkBean bean) {
        return new NetCallBack<T>() {
            @Override
            public void onSuccess(T result) {
                bean.setMarked(!bean.isMarked());
                notifyView(bean, true);
            }

            @Override
            public void onFailure(final NetworkException exception) {
                page.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        page.handleException(exception);
                    }
                });
                notifyView(bean, false);
            }
        };
    }

    private void notifyView(final IBookMarkBean bean, final boolean success) {
        page.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.onBookmarkStateChanged(bean, success);
            }
        });
    }

    /**
     * The kind of bookmark a space makes; null for what cannot be bookmarked here.
     */
    public static BookMarkType typeOf(IBookMarkBean bean) {
        if (bean instanceof Enterprise) {
            return BookMarkType.enterprise;
        } else if (bean instanceof User) {
            return BookMarkType.user;
        } else if (bean instanceof BaseItem) {
            return ((BaseItem) bean).isFolder() ? BookMarkType.folder : BookMarkType.file;
        } else if (bean instanceof SpaceType) {
            SpaceType space = (SpaceType) bean;
            if (space.isType(SpaceType.Type.personal_space)) {
                return BookMarkType.own;
            } else if (space.isType(SpaceType.Type.collab_space)) {
                return BookMarkType.collab;
            } else if (space.isType(SpaceType.Type.external_space)) {
                return space.enterprise != null ? BookMarkType.enterprise : space.user != null ? BookMarkType.user : null;
            }
        } else if (bean instanceof BaseItem) {
            return ((BaseItem) bean).isFolder() ? BookMarkType.folder : BookMarkType.file;
        }
        return null;
    }

    /**
     * The id in the bookmark's typed id: the enterprise's, user's or item's; the signed-in user's for the
     * personal and collaboration spaces.
     */
    public static long typeIdOf(IBookMarkBean bean) {
        if (bean instanceof Enterprise) {
            return ((Enterprise) bean).id;
        } else if (bean instanceof User) {
            return ((User) bean).id;
        } else if (bean instanceof BaseItem) {
            return ((BaseItem) bean).id;
        } else if (bean instanceof SpaceType && ((SpaceType) bean).isType(SpaceType.Type.external_space)) {
            SpaceType space = (SpaceType) bean;
            return space.enterprise != null ? space.enterprise.id : space.user.id;
        } else if (bean instanceof BaseItem) {
            return ((BaseItem) bean).id;
        }
        return AppDataCache.getCurrentUser().getId();
    }
}
