package com.cybezo.copymove;

import android.app.Activity;
import android.content.Intent;

import com.cybezo.folderlist.callback.IItemEventUpdate;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.framework.BasePageInterface;
import com.cybezo.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.BaseItem;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.ApprovalApi;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.network.scene.NetParams;
import com.cybezo.xmut.R;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * The copy and move entries of item menus: the copy/move page opens with the items' typed ids and
 * the one action offered; its result is claimed here. On the copy/move page it runs the server's
 * checks and the copy or move into the picked location, telling the listener how it ended.
 */
public class ItemCopyMoveEventProcessor extends BaseEventPresenter {
    private static final int REQUEST_COPY_MOVE = 40;
    private OnCopyMovUpdateListener listener;

    public ItemCopyMoveEventProcessor(BasePageInterface pageInterface) {
        super(pageInterface);
    }

    public ItemCopyMoveEventProcessor(BasePageInterface pageInterface, OnCopyMovUpdateListener listener) {
        super(pageInterface);
        this.listener = listener;
    }

    /**
     * The department the location lies in, or -1 outside departments.
     */
    private static long departmentId(SpaceLocation location) {
        return location.getDepartment() != null ? location.getDepartment().getId() : -1L;
    }

    /**
     * The server's pre-check: true when it allows the operation, an error (such as an encrypted
     * item) otherwise.
     */
    private static Observable<Object> check(NetParams<DataTypes.SimpleErrorResponse> params) {
        return NetEngine.request(params).toObservable().map(new Function<DataTypes.SimpleErrorResponse, Object>() {
            @Override
            public Object apply(DataTypes.SimpleErrorResponse response) {
                return response.success;
            }
        });
    }

    public Observable<Object> checkCopy(SpaceLocation location, String[] itemTypeIds) {
        return check(FileFolderApi.preCopy(itemTypeIds, location.getFolderId(), departmentId(location)));
    }

    public Observable<Object> checkMove(SpaceLocation location, String[] itemTypeIds) {
        return check(FileFolderApi.preMove(itemTypeIds, location.getFolderId(), departmentId(location)));
    }

    public void copy(SpaceLocation location, String[] itemTypeIds) {
        run(false, location, itemTypeIds);
    }

    public void move(SpaceLocation location, String[] itemTypeIds) {
        run(true, location, itemTypeIds);
    }

    /**
     * The user confirmed operating on an item that needs approval (the pre-check's encrypted
     * item): the copy is sent for approval instead, and the listener told it was committed.
     */
    public void forceCopy(SpaceLocation location, String[] itemTypeIds) {
        commit(false, location, itemTypeIds);
    }

    public void forceMove(SpaceLocation location, String[] itemTypeIds) {
        commit(true, location, itemTypeIds);
    }

    /**
     * Off the UI thread: asks for the approval of the copy or move; the listener hears of it on
     * the UI thread.
     */
    private void commit(final boolean isMove, final SpaceLocation location, final String[] itemTypeIds) {
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                long departmentId = departmentId(location);
                try {
                    NetEngine.request(isMove ? ApprovalApi.startMoveBehavior(itemTypeIds, location.getFolderId(), departmentId)
                            : ApprovalApi.startCopyBehavior(itemTypeIds, location.getFolderId(), departmentId)).execute();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isMove) {
                                listener.onMoveCommitted(false);
                            } else {
                                listener.onCopyCommitted(false);
                            }
                        }
                    });
                } catch (final NetworkException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isMove) {
                                listener.onMoveError(e);
                            } else {
                                listener.onCopyMoveError(e);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Off the UI thread: the copy or move call, then onCopySuccess/onMoveSuccess, or the failure
     * with its exception.
     */
    private void run(final boolean isMove, final SpaceLocation location, final String[] itemTypeIds) {
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                long departmentId = departmentId(location);
                try {
                    if (isMove) {
                        NetEngine.request(FileFolderApi.moveItems(itemTypeIds, location.getFolderId(), departmentId)).execute();
                        listener.onMoveSuccess(location, itemTypeIds);
                    } else {
                        NetEngine.request(FileFolderApi.copyItems(itemTypeIds, location.getFolderId(), departmentId)).execute();
                        listener.onCopySuccess(location, itemTypeIds);
                    }
                } catch (NetworkException e) {
                    if (isMove) {
                        listener.onMoveFailed(e);
                    } else {
                        listener.onCopyFailed(e);
                    }
                }
            }
        });
    }

    /**
     * Off the UI thread: copies received shared items (the share link's headers go with the call)
     * into the location, then onCopyMoveSuccess, or showCopyMoveError with the server's refusal.
     */
    public void save(final SpaceLocation location, final String[] itemTypeIds) {
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                try {
                    NetEngine.request(FileFolderApi.copyItems(itemTypeIds, location.getFolderId(), departmentId(location))).execute();
                    listener.onCopyMoveSuccess(location, itemTypeIds);
                } catch (NetworkException e) {
                    listener.showCopyMoveError(e);
                }
            }
        });
    }

    public static void copyItems(BasePageInterface page, List<BaseItem> items) {
        open(page, items, true, false);
    }

    public static void moveItems(BasePageInterface page, List<BaseItem> items) {
        open(page, items, false, true);
    }

    private static void open(BasePageInterface page, List<BaseItem> items, boolean copy, boolean move) {
        String[] typedIds = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            typedIds[i] = items.get(i).getItemTypedId();
        }
        Intent intent = new Intent(page.getContext(), CopyMoveActivity.class);
        intent.putExtra("item_type_id_list", typedIds);
        intent.putExtra("copy_visible", copy);
        intent.putExtra("move_visible", move);
        page.startActivityForResult(intent, REQUEST_COPY_MOVE);
    }

    public boolean handleMenuAction(BaseItem item, String action) {
        List<BaseItem> items = new ArrayList<>();
        items.add(item);
        if (getString(R.string.copy).equals(action)) {
            copyItems(getPageInterface(), items);
            return true;
        } else if (getString(R.string.move).equals(action)) {
            moveItems(getPageInterface(), items);
            return true;
        }
        return false;
    }

    /**
     * A finished move: its items leave the page they were moved from (told of plain items by typed
     * id, which the downloaded files page, keeping its copies, passes over).
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_COPY_MOVE || resultCode != Activity.RESULT_OK) {
            return false;
        }
        String[] moved = data == null ? null : data.getStringArrayExtra("item_type_id_list");
        if (moved != null && getPageInterface() instanceof IItemEventUpdate) {
            BaseItem[] items = new BaseItem[moved.length];
            for (int i = 0; i < moved.length; i++) {
                items[i] = new BaseItem();
                items[i].type = moved[i].substring(0, moved[i].lastIndexOf('_'));
                items[i].id = Long.parseLong(moved[i].substring(moved[i].lastIndexOf('_') + 1));
            }
            ((IItemEventUpdate) getPageInterface()).onItemsDeleted(items);
        }
        return true;
    }
}
