/*
 * Builds its whole view in code when the fragment asks for its dialog, from fields that the static
 * factories and setters fill beforehand, so they must be in place before show is called. Whether
 * menuItems is set chooses the layout: when set, each entry becomes a row tied to
 * menuItemClickListener; when null, a non-clickable message row and a confirm row tied to
 * confirmClickedListener are shown. Both layouts end with a cancel row.
 */
package com.cybezo.dialog.bottomsliding;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.common.MenuItemBean;
import com.cybezo.dialog.bottomsliding.listener.MenuItemClickListener;
import com.cybezo.dialog.bottomsliding.listener.OnConfirmClickedListener;
import com.cybezo.framework.BaseActivity;
import com.cybezo.widget.optiondialog.OptionDialogManagerImpl;
import com.cybezo.utils.SystemHelper;

import java.util.Collection;
import java.util.List;

/**
 * A menu sliding up from the bottom: a message, a confirm item and a cancel item. Confirm tells
 * the listener; either item closes the menu. Made with createMenu it lists entries instead of the
 * message and confirm item; a tap on an enabled entry closes the menu and tells its listener.
 */
public class BottomSlidingNewDialog extends DialogFragment {
    private CharSequence message;
    private CharSequence confirmText;
    private CharSequence cancelText;
    private OnConfirmClickedListener confirmClickedListener;
    private List<MenuItemBean> menuItems;
    private MenuItemClickListener menuItemClickListener;
    /**
     * Only createForItems fills this; it is what the adapter-based confirm listener hands on.
     */
    private Collection<AdapterItems> adapterItems;

    public static BottomSlidingNewDialog create(CharSequence message, CharSequence confirmText, CharSequence cancelText) {
        BottomSlidingNewDialog dialog = new BottomSlidingNewDialog();
        dialog.message = message;
        dialog.confirmText = confirmText;
        dialog.cancelText = cancelText;
        return dialog;
    }

    public static BottomSlidingNewDialog createMenu(List<MenuItemBean> menuItems) {
        BottomSlidingNewDialog dialog = new BottomSlidingNewDialog();
        dialog.menuItems = menuItems;
        return dialog;
    }

    public void setOnMenuItemClickListener(MenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    public void setOnConfirmClickedListener(OnConfirmClickedListener listener) {
        this.confirmClickedListener = listener;
    }

    /**
     * A question about the given entries; confirm tells the adapter with them.
     */
    public static BottomSlidingNewDialog createForItems(CharSequence message, CharSequence confirmText, Collection<AdapterItems> entries) {
        // The null cancel text makes the cancel row fall back to the platform's Cancel label.
        BottomSlidingNewDialog dialog = create(message, confirmText, (CharSequence) null);
        dialog.adapterItems = entries;
        return dialog;
    }

    /**
     * Wraps the adapter as a confirm listener; the position passed is always 0, and the entries
     * are read when confirm is tapped, not when this is called.
     */
    public void setOnConfirmClickedListener(final BottomSlidingBuilderAdapter adapter) {
        setOnConfirmClickedListener(new OnConfirmClickedListener() {
            @Override
            public void onConfirmClicked(View dialogView) {
                adapter.confirmClicked(adapterItems, 0);
            }
        });
    }

    public void show(BaseActivity activity, String tag) {
        showDialog(activity, tag);
    }

    public void showDialog(FragmentManager fragmentManager, String tag) {
        show(fragmentManager, tag);
    }

    public void showDialog(OptionDialogManagerImpl activity, String tag) {
        show(activity.getSupportFragmentManager(), tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title bar is removed before any content is set, as requestWindowFeature requires.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in device pixels, used on all four sides of every row.
        int padding = SystemHelper.dpToPx(getActivity(), 16);
        if (menuItems != null) {
            for (int i = 0; i < menuItems.size(); i++) {
                menuItem(root, menuItems.get(i), i, padding);
            }
        } else {
            TextView messageView = item(root, message, padding);
            messageView.setClickable(false);
            item(root, confirmText, padding).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses before calling the listener, with state loss allowed so a tap
                    // arriving after the activity saved its state does not throw; the listener
                    // still gets the root, so it can read the views in it.
                    dismissAllowingStateLoss();
                    if (confirmClickedListener != null) {
                        confirmClickedListener.onConfirmClicked(root);
                    }
                }
            });
        }
        // The cancel row is added in both layouts and is always the last row.
        item(root, cancelText == null ? getString(android.R.string.cancel) : cancelText, padding).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        // getWindow may return null; when a window exists it sits at the bottom of the screen,
        // spans its width and takes the rows' height.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    /**
     * Turns one entry into a row; position is its index in menuItems and is handed to the listener
     * as is.
     */
    private void menuItem(LinearLayout root, final MenuItemBean bean, final int position, int padding) {
        final TextView view = item(root, bean.text, padding);
        view.setEnabled(bean.enable);
        if (bean.text_color != null) {
            // The colour is set only when text_color is given; a disabled entry uses
            // disable_text_color if that is set, else text_color. For example enable false with
            // both colours set picks disable_text_color, while enable true picks text_color.
            view.setTextColor(bean.enable || bean.disable_text_color == null ? bean.text_color : bean.disable_text_color);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (menuItemClickListener != null) {
                    menuItemClickListener.onMenuItemClick(bean, view, position);
                }
            }
        });
    }

    /**
     * Shared row factory: centred, padded text that fills the width and is appended below the
     * earlier rows, so call order sets row order.
     */
    private TextView item(LinearLayout root, CharSequence text, int padding) {
        TextView view = new TextView(root.getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setPadding(padding, padding, padding, padding);
        root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }
}
