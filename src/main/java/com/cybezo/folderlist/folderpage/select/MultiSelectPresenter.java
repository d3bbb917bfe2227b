package com.cybezo.folderlist.folderpage.select;

import adapterdelegates.adapter.ListDelegationAdapter;

import android.view.View;

import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.common.MenuItemBean;
import com.cybezo.dialog.bottomsliding.BottomSlidingNewDialog;
import com.cybezo.dialog.bottomsliding.listener.MenuItemClickListener;
import com.cybezo.framework.BasePageInterface;
import com.cybezo.xmut.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Select mode of a list page: which rows of the given type are selected, the action bar while
 * selecting (cancel, count, select all, actions) and the page's menu on the selection.
 */
public class MultiSelectPresenter<T> {
    private final BasePageInterface page;
    private final Class<T> type;
    private final List<T> selected = new ArrayList<>();
    private IMultiSelectView selectView;
    private IMultiSelectMenuView<T> menuView;
    private ListDelegationAdapter adapter;
    private boolean selectMode;

    public MultiSelectPresenter(BasePageInterface page, Class<T> type) {
        this.page = page;
        this.type = type;
    }

    public void setSelectView(IMultiSelectView selectView) {
        this.selectView = selectView;
    }

    public void setMenuView(IMultiSelectMenuView<T> menuView) {
        this.menuView = menuView;
    }

    public void attachAdapter(ListDelegationAdapter adapter) {
        this.adapter = adapter;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Entering or leaving select mode starts from an empty selection.
     */
    public void setSelectMode(boolean selectMode) {
        if (this.selectMode == selectMode) {
            return;
        }
        this.selectMode = selectMode;
        selected.clear();
        changed();
    }

    /**
     * Leaves select mode; false when the page was not selecting.
     */
    public boolean cancelSelectMode() {
        if (!selectMode) {
            return false;
        }
        setSelectMode(false);
        return true;
    }

    public boolean isSelected(T item) {
        return selected.contains(item);
    }

    public void setSelected(T item, boolean select) {
        selected.remove(item);
        if (select) {
            selected.add(item);
        }
        changed();
    }

    /**
     * The number of rows selected.
     */
    public int getTotalCount() {
        return selected.size();
    }

    List<T> selectable() {
        List<T> items = new ArrayList<>();
        if (adapter != null && adapter.getItems() != null) {
            for (Object o : (List) adapter.getItems()) {
                if (type.isInstance(o)) {
                    items.add(type.cast(o));
                }
            }
        }
        return items;
    }

    private void changed() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (selectView != null) {
            List<T> all = selectable();
            selectView.onSelectStateChanged(!all.isEmpty() && selected.containsAll(all));
        }
    }

    /**
     * The action bar while selecting: cancel, the count and, with showMenu, the page's actions on
     * the selection.
     */
    public void updateActionLayout(ActionLayoutManager actionLayoutManager, boolean showMenu) {
        ActionLayoutManager.Params.Builder builder = ActionLayoutManager.Params.builder()
                .setTitle(page.getContext().getString(R.string.selected_count, selected.size()))
                .setBackVisible(false)
                .setLeftText(page.getContext().getString(R.string.cancel))
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setSelectMode(false);
                    }
                });
        if (showMenu && menuView != null) {
            builder.setRightText(page.getContext().getString(R.string.more))
                    .setRightDisabled(selected.isEmpty())
                    .setRightClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showMenu();
                        }
                    });
        }
        actionLayoutManager.setParams(builder.build());
    }

    /**
     * The page's entries for the current selection in a bottom menu; the chosen one goes back to
     * the page with the selection.
     */
    public void showMenu() {
        final List<T> items = new ArrayList<>(selected);
        BottomSlidingNewDialog dialog = BottomSlidingNewDialog.createMenu(Arrays.asList(menuView.createMenuItems(items)));
        dialog.setOnMenuItemClickListener(new MenuItemClickListener() {
            @Override
            public void onMenuItemClick(MenuItemBean item, View view, int position) {
                menuView.onMenuItemClick(item, items);
            }
        });
        dialog.showDialog(page.getBaseActivity(), "multi_select_menu");
    }
}
