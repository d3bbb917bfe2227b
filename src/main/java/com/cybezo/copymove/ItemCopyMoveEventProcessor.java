package com.cybezo.copymove;

import android.app.Activity;
import android.content.Intent;

import com.cybezo.framework.BasePageInterface;
import com.cybezo.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.model.item.BaseItem;
import com.cybezo.xmut.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The copy and move entries of item menus: the copy/move page opens with the items' typed ids and
 * the one action offered; its result is claimed here.
 */
public class ItemCopyMoveEventProcessor extends BaseEventPresenter {
    private static final int REQUEST_COPY_MOVE = 40;

    public ItemCopyMoveEventProcessor(BasePageInterface pageInterface) {
        super(pageInterface);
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
        // The copy/move page comes with its own area; it is looked up by name when opened.
        Intent intent = new Intent().setClassName(page.getContext(), "com.cybezo.copymove.CopyMoveActivity");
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

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return requestCode == REQUEST_COPY_MOVE && resultCode == Activity.RESULT_OK;
    }
}
