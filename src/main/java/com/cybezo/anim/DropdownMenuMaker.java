package com.cybezo.anim;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.cybezo.folderlist.holder.holdertools.ItemHolderTools;
import com.cybezo.model.SpaceType;
import com.cybezo.widget.optiondialog.OptionDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Drops the "go to" menu down from a page title: the places given (spaces by their names), shown
 * in an OptionDialog under the anchor.
 */
public class DropdownMenuMaker {
    private static DropdownMenuMaker instance;

    public static synchronized DropdownMenuMaker getInstance() {
        if (instance == null) {
            instance = new DropdownMenuMaker();
        }
        return instance;
    }

    public OptionDialog showMenu(Context context, FragmentManager fragmentManager, View anchor, List<Serializable> items, OptionDialog.OnDialogStateChangeListener listener) {
        List<String> names = new ArrayList<>();
        if (items != null) {
            for (Serializable item : items) {
                names.add(item instanceof SpaceType ? ItemHolderTools.getSpaceName(context, (SpaceType) item) : String.valueOf(item));
            }
        }
        OptionDialog dialog = OptionDialog.create(names, anchor);
        dialog.setOnDialogStateChangeListener(listener);
        dialog.show(fragmentManager, "dropdown_menu");
        return dialog;
    }
}
