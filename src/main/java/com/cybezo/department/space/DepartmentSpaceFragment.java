package com.cybezo.department.space;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.actionbar.actions.Action;
import com.cybezo.actionbar.actions.ActionIconBeen;
import com.cybezo.actionbar.listener.OnActionIconClickListener;
import com.cybezo.coredata.DepartmentService;
import com.cybezo.dialog.SlidingMenuFactory;
import com.cybezo.dialog.bottomsliding.BottomSlidingNewDialog;
import com.cybezo.folderlist.folderpage.select.IMultiSelectView;
import com.cybezo.folderlist.folderpage.select.MultiSelectManageInterface;
import com.cybezo.folderlist.folderpage.select.MultiSelectPresenter;
import com.cybezo.framework.tab.BaseTabLayoutFragment;
import com.cybezo.model.bookmark.IBookMarkBean;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.permission.SpacePermission;
import com.cybezo.widget.tablayout.CustomTabLayout$Tab;
import com.cybezo.workbench.bookmark.BookMarkPresenter;
import com.cybezo.workbench.bookmark.view.IBookMarkView;
import com.cybezo.xmut.R;

/**
 * Department space screen with two tabs, the department's files and its members. It also serves as
 * the multi-select view and the bookmark view for that department.
 */
public class DepartmentSpaceFragment extends BaseTabLayoutFragment implements IMultiSelectView<BaseItem>, MultiSelectManageInterface<BaseItem>, IBookMarkView {
    ActionLayoutManager actionLayoutManager;
    Department department;
    BookMarkPresenter bookMarkPresenter;

    private MultiSelectPresenter<BaseItem> multiSelectPresenter;

    @Override
    protected String a() {
        return DepartmentSpaceFragment.class.getSimpleName();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The presenters are created on attach, before onCreate has read the department, so
        // nothing here may touch the department field.
        bookMarkPresenter = new BookMarkPresenter(DepartmentSpaceFragment.this, DepartmentSpaceFragment.this);
        multiSelectPresenter = new MultiSelectPresenter<>(this, BaseItem.class);
        multiSelectPresenter.a(this);
    }

    private View.OnClickListener createArrowClickListener(final ActionLayoutManager manager) {
        // Returns null when there is no manager, so the title arrow then gets no click handler.
        return manager != null ? new DepartmentSpaceFragment$3(this, manager) : null;
    }

    private OnActionIconClickListener createActionIconClickListener(final ActionLayoutManager manager) {
        return manager != null ? new DepartmentSpaceFragment$4(this) : null;
    }

    @Override
    protected void l_() {
        // Both tabs get the same arguments, so each reads the same "department" entry on its own.
        a(getString(R.string.my_department_file), "tag1", DepartmentSpaceFolderListFragment.class, getArguments());
        // The member count is appended only when it is positive, e.g. "Members 12". A count of 0
        // shows the bare label.
        StringBuilder memberStr = new StringBuilder(getString(R.string.department_member));
        if (department.getUser_count() > 0) {
            memberStr.append(" ").append(department.getUser_count());
        }
        a(memberStr.toString(), "tag2", DepartmentSpaceMemberListFragment.class, getArguments());
    }

    final void showAddMenu() {
        BottomSlidingNewDialog dialog = new SlidingMenuFactory(getActivity()).a(department);
        dialog.setOnMenuItemClickListener(new DepartmentSpaceFragment$2(this));
        dialog.a(g, "department_small_plus");
    }

    final void updateMarkIcon() {
        // Guarded because bookmark callbacks can arrive before the action bar is bound or the
        // department is read.
        if (actionLayoutManager != null && department != null) {
            actionLayoutManager.a(new ActionIconBeen(
                    department.is_frequently_used() ? R.drawable.vector_action_generaled : R.drawable.vector_action_general,
                    Action.mark, "marked"));
        }
    }

    @Override
    protected View a(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = super.a(inflater, savedInstanceState);
        view.setBackgroundResource(R.color.page_background_default);
        return view;
    }

    @Override
    public void a(ActionLayoutManager manager) {
        super.a(manager);
        // A null manager returns before it is stored, so the last bound manager stays in use.
        if (manager == null) {
            return;
        }
        actionLayoutManager = manager;
        if (multiSelectPresenter.d()) {//多选模式下的actionlayout
            multiSelectPresenter.a(manager, false);
        } else {
            // Normal mode: the department name is the title with a down arrow, followed by the add
            // icon and the mark icon.
            manager.a(ActionLayoutManager.Params.a().
                    d(false). //不自动添加返回按钮
                            c(department.getName()).d(createArrowClickListener(manager)).a(R.drawable.vector_arrow_down)
                    .a(new ActionIconBeen(R.drawable.vector_action_plus, Action.add, "plus"))
                    .a(new ActionIconBeen(
                            department.is_frequently_used() ? R.drawable.vector_action_generaled : R.drawable.vector_action_general,
                            Action.mark, "marked"))
                    .a(createActionIconClickListener(manager)).a());

            // The add action is enabled only when the department's permissions include
            // create_folder.
            manager.a(Action.add, SpacePermission.contains(department.getPermissions(), SpacePermission.create_folder));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry a "department" entry. Tab titles and the action bar dereference
        // it without a check.
        department = (Department) getArguments().getSerializable("department");
    }

    @Override
    public void a(CustomTabLayout$Tab tab) {
        super.a(tab);
        multiSelectPresenter.a(false);
    }

    @Override
    public void b(CustomTabLayout$Tab tab) {
        super.b(tab);
        multiSelectPresenter.a(false);
    }

    @Override
    public void a(boolean canceled, Bundle resultBundle) {
        super.a(canceled, resultBundle);
        if (!canceled) {
            // After a result that was not canceled, the department is reloaded by id. If the
            // lookup returns null, the old copy is kept.
            Department refreshed = DepartmentService.getInstance(getActivity()).getDepartment(department.getId());
            if (refreshed != null) {
                department = refreshed;
                updateMarkIcon();
            }
        } else {
            a(new DepartmentSpaceFragment$1(this), 300);
        }
    }

    @Override
    public void onBookmarkStateChanged(IBookMarkBean iBookMarkBean, boolean isAdd) {
        // The icon update is posted through runOnUiThread, so the view change runs on the main
        // thread whatever thread reports the change.
        runOnUiThread(new DepartmentSpaceFragment$5(this));
    }

    @Override
    public void r_() {
        // Rebuilds the action bar with the stored manager. If no manager was ever bound, the
        // rebuild returns at once.
        a(actionLayoutManager);
    }

    @Override
    public MultiSelectPresenter<BaseItem> e() {
        return multiSelectPresenter;
    }

    @Override
    public String k_() {
        // This reads the arguments rather than the field, so it also works before onCreate.
        // Example: "com.cybezo.department.space.DepartmentSpaceFragment@42" for department id 42.
        Bundle bundle=getArguments();
        if(bundle!=null){
            Department department = (Department) bundle.getSerializable("department");
            if(department!=null){
                return getClass().getName()+"@"+department.getId();
            }
        }
        return super.k_();
    }

    @Override
    public void b(boolean isMultiSelectMode) {
        a(actionLayoutManager);
    }

    @Override
    public void onStop() {
        super.onStop();
        multiSelectPresenter.a(false);
    }
}
