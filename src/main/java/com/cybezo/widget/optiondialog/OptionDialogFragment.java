/*
 * Shows an item's menu entries in an AlertDialog. The factory puts the item, the menu JSON and the
 * title flag into the arguments. Each time the dialog is built, onCreateDialog parses the JSON
 * with Gson into MenuItemBean entries. Their text fills the rows, their enable flag greys out and
 * blocks rows, and a tapped entry goes to the listener with its position. The listener lives only
 * in a field, unlike the arguments.
 */
package com.cybezo.widget.optiondialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.cybezo.common.MenuItemBean;
import com.cybezo.dialog.bottomsliding.listener.MenuItemClickListener;
import com.cybezo.model.item.BaseItem;
import com.google.gson.Gson;

/**
 * An item's options: the item's name as title when asked, then the entries given as JSON (kept in
 * the arguments, so they outlive a re-creation). Disabled entries cannot be chosen.
 */
public class OptionDialogFragment extends DialogFragment {
    private MenuItemClickListener menuItemClickListener;

    public static OptionDialogFragment createDialogFragment(BaseItem item, String menuJson, boolean showTitle) {
        Bundle args = new Bundle();
        // The item is stored as Serializable and later cast back to BaseItem to read its name for
        // the title.
        args.putSerializable("ItemInfo", item);
        args.putString("menu", menuJson);
        args.putBoolean("show_title", showTitle);
        OptionDialogFragment fragment = new OptionDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public OptionDialogFragment setOnMenuItemClickListener(MenuItemClickListener listener) {
        this.menuItemClickListener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The entries are rebuilt from the arguments on every build, so the row order is the JSON
        // array order, and the adapter's position and the click's which both index into items.
        final MenuItemBean[] items = new Gson().fromJson(getArguments().getString("menu"), MenuItemBean[].class);
        String[] texts = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            texts[i] = items[i].text;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, texts) {
            @Override
            public boolean isEnabled(int position) {
                // A false value stops the list from treating the row as clickable; getView below
                // also makes the row look disabled.
                return items[position].enable;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                view.setEnabled(items[position].enable);
                return view;
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (getArguments().getBoolean("show_title")) {
            // The title is read from the stored item only when show_title is true.
            builder.setTitle(((BaseItem) getArguments().getSerializable("ItemInfo")).getName());
        }
        // The builder's adapter click closes the dialog as well as calling this listener; the
        // entry, null and its index are passed on.
        return builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (menuItemClickListener != null) {
                    menuItemClickListener.onMenuItemClick(items[which], null, which);
                }
            }
        }).create();
    }
}
