/*
 * Each Department row is a SwipeViewHolder that wraps a DepartmentHolder. The listeners and the
 * two flags set on this delegate are read only at bind time, so changing them affects a row only
 * when it is bound again. Binding picks the swipe button's label from isMarked and wires taps on
 * the icon, the row and the swipe button to their listeners. The content holder also supplies the
 * divider drawable through DividerOperateInterface.
 */
package com.cybezo.department.delegate;

import adapterdelegates.ListAdapterDelegate;
import adapterdelegates.ListDividerItemDecoration;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.common.MenuItemBean;
import com.cybezo.common.swipedelegate.SwipeViewHolder;
import com.cybezo.model.department.Department;
import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.xmut.R;

import java.util.List;

/**
 * Rows of department spaces: the department's name and how many items its space holds, with a
 * swipe button to set it as (or remove it from) common use. Taps and swipe buttons go to the
 * listeners; rows are tappable only while space departments are enabled.
 */
public class DepartmentSpaceItemDelegate extends ListAdapterDelegate {
    public interface ActionListener {
        void onDepartmentItemClick(Context context, Department item, int position);
    }

    public interface MenuItemClickListener {
        /**
         * position_item is the index of the swipe button tapped, as reported by SwipeViewHolder;
         * each row sets a single button.
         */
        void onMenuItemClick(Context context, Department item, int position, int position_item);
    }

    public interface DepartmentInfoClickListener {
        void onInfoClicked(Department department, int position);
    }

    private final Context context;
    /**
     * A single divider drawable, loaded once here, is shared by every row.
     */
    private final Drawable divider;
    private ActionListener actionListener;
    private MenuItemClickListener menuItemClickListener;
    private DepartmentInfoClickListener infoClickListener;
    /**
     * Off by default, so rows have no swipe menu until it is enabled.
     */
    private boolean swipeMenuEnabled;
    /**
     * On by default; turning it off shows rows as disabled and removes their click listener.
     */
    private boolean spaceDepartmentEnabled = true;

    public DepartmentSpaceItemDelegate(Context context) {
        this.context = context;
        divider = ContextCompat.getDrawable(context, R.drawable.item_divider_space_folder_v2);
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setMenuItemClickListener(MenuItemClickListener menuItemClickListener) {
        this.menuItemClickListener = menuItemClickListener;
    }

    /**
     * A tap on a row's icon shows the department's details.
     */
    public void setInfoClickListener(DepartmentInfoClickListener infoClickListener) {
        this.infoClickListener = infoClickListener;
    }

    public void setSwipeMenuEnabled(boolean swipeMenuEnabled) {
        this.swipeMenuEnabled = swipeMenuEnabled;
    }

    public void setSpaceDepartmentEnabled(boolean spaceDepartmentEnabled) {
        this.spaceDepartmentEnabled = spaceDepartmentEnabled;
    }

    @Override
    protected Class getElementClass() {
        return Department.class;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The inflated content row is wrapped in a SwipeViewHolder, and onBindViewHolder casts it
        // back to that type.
        return new SwipeViewHolder<DepartmentHolder>(context, parent, new DepartmentHolder(LayoutInflater.from(context).inflate(R.layout.folder_home_common_item, parent, false)));
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onBindViewHolder(Object item, final int position, RecyclerView.ViewHolder holder, List payloads) {
        final Department department = (Department) item;
        SwipeViewHolder<DepartmentHolder> swipeHolder = (SwipeViewHolder<DepartmentHolder>) holder;
        // Menu items and their listener are set only while swiping is on; when it is off, whatever
        // the holder already had stays, but swiping itself is turned off below.
        if (swipeMenuEnabled) {
            // A marked department offers to be removed from common use, and any other offers to be
            // set as common use.
            swipeHolder.setMenuItems(new MenuItemBean(department.isMarked() ? context.getString(R.string.delete_common_use) : context.getString(R.string.set_as_common_use)).setTextColor(ContextCompat.getColor(context, R.color.white)).setBgColor(ContextCompat.getColor(context, R.color.swipe_button_bg_common_use)));
            swipeHolder.setItemClickListener(new com.cybezo.common.swipedelegate.MenuItemClickListener() {
                @Override
                public void onMenuItemClick(View menuItem, int pos, int buttonPosition) {
                    if (menuItemClickListener != null) {
                        // Reports the position captured at bind time rather than the pos given by
                        // the swipe holder.
                        menuItemClickListener.onMenuItemClick(context, department, position, buttonPosition);
                    }
                }
            });
        }
        swipeHolder.setSwipeEnabled(swipeMenuEnabled);
        swipeHolder.contentHolder.bind(department, divider);
        // With space departments disabled, the row looks disabled and its click listener is
        // cleared, but the icon still opens details if an info listener is set.
        swipeHolder.contentHolder.itemView.setEnabled(spaceDepartmentEnabled);
        // A null listener also clears any listener left on a recycled row from an earlier bind.
        swipeHolder.contentHolder.icon.setOnClickListener(infoClickListener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoClickListener.onInfoClicked(department, position);
            }
        });
        swipeHolder.contentHolder.itemView.setOnClickListener(!spaceDepartmentEnabled ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onDepartmentItemClick(context, department, position);
                }
            }
        });
    }

    static class DepartmentHolder extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface {
        @ViewBind(R.id.depart_name)
        private TextView name;
        @ViewBind(R.id.depart_info)
        private TextView info;
        @ViewBind(R.id.company_icon)
        private ImageView icon;
        /**
         * Set at each bind and returned by getDivider for any position.
         */
        private Drawable divider;

        DepartmentHolder(View itemView) {
            super(itemView);
            ViewBinder.bind(this, itemView);
        }

        /**
         * A count of 0 or less shows the empty text.
         */
        void bind(Department department, Drawable divider) {
            this.divider = divider;
            name.setText(department.getName());
            int count = department.direct_item_count;
            info.setText(count <= 0 ? itemView.getResources().getString(R.string.folder_empty) : itemView.getResources().getString(R.string.folder_counts, count));
            // Every department row shows the same icon.
            icon.setImageResource(R.drawable.vector_item_icon_department);
        }

        @Override
        public Drawable getDivider(int position) {
            return divider;
        }
    }
}
