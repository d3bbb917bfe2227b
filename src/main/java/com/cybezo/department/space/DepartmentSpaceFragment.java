package com.cybezo.department.space;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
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
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.framework.tab.BaseTabLayoutFragment;
import com.cybezo.model.bookmark.IBookMarkBean;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.permission.SpacePermission;
import com.cybezo.workbench.bookmark.BookMarkPresenter;
import com.cybezo.workbench.bookmark.view.IBookMarkView;
import com.cybezo.xmut.R;

/**
 * Department space screen with two tabs, the department's files and its members. It also serves as
 * the multi-select view and the bookmark view for that department.
 */
public class DepartmentSpaceFragment extends BaseTabLayoutFragment implements IMultiSelectView<BaseItem>, MultiSelectManageInterface<BaseItem>, IBookMarkView, TabLayout.OnTabSelectedListener {
    ActionLayoutManager actionLayoutManager;
    Department department;
    BookMarkPresenter bookMarkPresenter;

    private MultiSelectPresenter<BaseItem> multiSelectPresenter;

    @Override
    protected String getPageName() {
        return DepartmentSpaceFragment.class.getSimpleName();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The presenters are created on attach, before onCreate has read the department, so
        // nothing here may touch the department field.
        bookMarkPresenter = new BookMarkPresenter(DepartmentSpaceFragment.this, DepartmentSpaceFragment.this);
        multiSelectPresenter = new MultiSelectPresenter<>(this, BaseItem.class);
        multiSelectPresenter.setSelectView(this);
    }

    private View.OnClickListener createArrowClickListener(final ActionLayoutManager manager) {
        // Returns null when there is no manager, so the title arrow then gets no click handler.
        return manager != null ? new DepartmentSpaceFragment$3(this, manager) : null;
    }

    private OnActionIconClickListener createActionIconClickListener(final ActionLayoutManager manager) {
        return manager != null ? new DepartmentSpaceFragment$4(this) : null;
    }

    @Override
    protected void loadTabs() {
        // Both tabs get the same arguments, so each reads the same "department" entry on its own.
        addTab(getString(R.string.my_department_file), "tag1", DepartmentSpaceFolderListFragment.class, getArguments());
        // The member count is appended only when it is positive, e.g. "Members 12". A count of 0
        // shows the bare label.
        StringBuilder memberStr = new StringBuilder(getString(R.string.department_member));
        if (department.getUser_count() > 0) {
            memberStr.append(" ").append(department.getUser_count());
        }
        addTab(memberStr.toString(), "tag2", DepartmentSpaceMemberListFragment.class, getArguments());
    }

    final void showAddMenu() {
        BottomSlidingNewDialog dialog = new SlidingMenuFactory(getActivity()).createAddMenu(new SpaceLocation(department));
        dialog.setOnMenuItemClickListener(new DepartmentSpaceFragment$2(this));
        dialog.showDialog(getBaseActivity(), "department_small_plus");
    }

    final void updateMarkIcon() {
        // Guarded because bookmark callbacks can arrive before the action bar is bound or the
        // department is read.
        if (actionLayoutManager != null && department != null) {
            actionLayoutManager.updateActionIcon(new ActionIconBeen(
                    department.is_frequently_used() ? R.drawable.vector_action_generaled : R.drawable.vector_action_general,
                    Action.mark, "marked"));
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = super.createView(inflater, savedInstanceState);
        view.setBackgroundResource(R.color.page_background_default);
        return view;
    }

    @Override
    public void setupActionLayout(ActionLayoutManager manager) {
        super.setupActionLayout(manager);
        // A null manager returns before it is stored, so the last bound manager stays in use.
        if (manager == null) {
            return;
        }
        actionLayoutManager = manager;
        if (multiSelectPresenter.isSelectMode()) {//多选模式下的actionlayout
            multiSelectPresenter.updateActionLayout(manager, false);
        } else {
            // Normal mode: the department name is the title with a down arrow, followed by the add
            // icon and the mark icon.
            manager.setParams(ActionLayoutManager.Params.builder().
                    setBackVisible(false). //不自动添加返回按钮
                            setTitle(department.getName()).setTitleClickListener(createArrowClickListener(manager)).setTitleIcon(R.drawable.vector_arrow_down)
                    .addAction(new ActionIconBeen(R.drawable.vector_action_plus, Action.add, "plus"))
                    .addAction(new ActionIconBeen(
                            department.is_frequently_used() ? R.drawable.vector_action_generaled : R.drawable.vector_action_general,
                            Action.mark, "marked"))
                    .setActionIconClickListener(createActionIconClickListener(manager)).build());

            // The add action is enabled only when the department's permissions include
            // create_folder.
            manager.setActionEnabled(Action.add, SpacePermission.contains(department.getPermissions(), SpacePermission.create_folder));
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
    public void onTabSelected(TabLayout.Tab tab) {
        multiSelectPresenter.setSelectMode(false);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        multiSelectPresenter.setSelectMode(false);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        getTabLayout().addOnTabSelectedListener(this);
    }

    public void onFragmentResult(boolean canceled, Bundle resultBundle) {
        if (!canceled) {
            // After a result that was not canceled, the department is reloaded by id. If the
            // lookup returns null, the old copy is kept.
            Department refreshed = DepartmentService.getInstance(getActivity()).getDepartment(department.getId());
            if (refreshed != null) {
                department = refreshed;
                updateMarkIcon();
            }
        } else {
            postDelayed(new DepartmentSpaceFragment$1(this), 300);
        }
    }

    @Override
    public void onBookmarkStateChanged(IBookMarkBean iBookMarkBean, boolean isAdd) {
        // The icon update is posted through runOnUiThread, so the view change runs on the main
        // thread whatever thread reports the change.
        runOnUiThread(new DepartmentSpaceFragment$5(this));
    }

    @Override
    public void refreshActionLayout() {
        // Rebuilds the action bar with the stored manager. If no manager was ever bound, the
        // rebuild returns at once.
        setupActionLayout(actionLayoutManager);
    }

    @Override
    public MultiSelectPresenter<BaseItem> getMultiSelectPresenter() {
        return multiSelectPresenter;
    }

    @Override
    public String getPageTag() {
        // This reads the arguments rather than the field, so it also works before onCreate.
        // Example: "com.cybezo.department.space.DepartmentSpaceFragment@42" for department id 42.
        Bundle bundle=getArguments();
        if(bundle!=null){
            Department department = (Department) bundle.getSerializable("department");
            if(department!=null){
                return getClass().getName()+"@"+department.getId();
            }
        }
        return super.getPageTag();
    }

    @Override
    public void onSelectStateChanged(boolean isMultiSelectMode) {
        setupActionLayout(actionLayoutManager);
    }

    @Override
    public void onStop() {
        super.onStop();
        multiSelectPresenter.setSelectMode(false);
    }
}
