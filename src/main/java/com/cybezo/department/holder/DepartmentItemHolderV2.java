package com.cybezo.department.holder;

import adapterdelegates.ListDividerItemDecoration.DividerOperateInterface;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cybezo.model.department.Department;
import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.xmut.R;

/**
 * A department row: its name and member count; the divider below it is the one last set.
 */
public class DepartmentItemHolderV2 extends RecyclerView.ViewHolder implements DividerOperateInterface {
    @ViewBind(R.id.name)
    private TextView name;
    @ViewBind(R.id.info)
    private TextView info;
    private Drawable divider;

    public DepartmentItemHolderV2(View itemView) {
        super(itemView);
        ViewBinder.bind(this, itemView);
    }

    /**
     * The root department is shown by its name alone; the others with their member count.
     */
    public void bind(Department department, Department rootDepartment) {
        name.setText(department.getName());
        boolean root = rootDepartment != null && rootDepartment.getId() == department.getId();
        info.setVisibility(root ? View.GONE : View.VISIBLE);
        info.setText(itemView.getResources().getString(R.string.member_by_count, department.getUser_count()));
    }

    public void setDivider(Drawable divider) {
        this.divider = divider;
    }

    @Override
    public Drawable getDivider(int position) {
        return divider;
    }
}
