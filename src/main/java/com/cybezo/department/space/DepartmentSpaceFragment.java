/*
 * Shows one department's space as two tabs, files and members, and drives the top action bar for
 * it. onAttach builds the bookmark and multi-select presenters, and onCreate reads the department
 * from the arguments. setupActionLayout then builds either the multi-select bar or a normal bar
 * with the department name as a dropdown title, plus add and mark icons. Small static listener
 * classes keep a reference to the fragment and call back into it: the add icon opens a menu that
 * hands its choice to the files tab, and the mark icon toggles common use through the bookmark
 * presenter. Bookmark callbacks and fragment results redraw the mark icon, and any tab switch or
 * onStop leaves multi-select mode.
 */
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
import com.cybezo.anim.DropdownMenuMaker;
import com.cybezo.common.MenuItemBean;
import com.cybezo.common.UserGuide;
import com.cybezo.coredata.DepartmentService;
import com.cybezo.dialog.SlidingMenuFactory;
import com.cybezo.dialog.bottomsliding.BottomSlidingNewDialog;
import com.cybezo.dialog.bottomsliding.listener.MenuItemClickListener;
import com.cybezo.folderlist.folderpage.select.IMultiSelectView;
import com.cybezo.folderlist.folderpage.select.MultiSelectManageInterface;
import com.cybezo.folderlist.folderpage.select.MultiSelectPresenter;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.framework.tab.BaseTabLayoutFragment;
import com.cybezo.model.SpaceType;
import com.cybezo.model.bookmark.IBookMarkBean;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.permission.SpacePermission;
import com.cybezo.widget.optiondialog.OptionDialog;
import com.cybezo.workbench.bookmark.BookMarkPresenter;
import com.cybezo.workbench.bookmark.view.IBookMarkView;
import com.cybezo.xmut.R;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One instance serves as its own multi-select view and manager, bookmark view and tab listener, so
 * select-state changes, bookmark callbacks and tab switches all arrive here.
 */
public class DepartmentSpaceFragment extends BaseTabLayoutFragment implements IMultiSelectView<BaseItem>, MultiSelectManageInterface<BaseItem>, IBookMarkView, TabLayout.OnTabSelectedListener {
    /**
     * Set only by setupActionLayout when it is given a non-null manager, so it is null until the
     * bar is set up; updateMarkIcon and ShowCommonUseGuide check for that first.
     */
    ActionLayoutManager actionLayoutManager;
    /**
     * Read from the "department" argument in onCreate and replaced in onFragmentResult when the
     * service returns a fresh copy; most methods use it without a null check, so they rely on
     * onCreate having run.
     */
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
        // The fragment is passed for both constructor arguments; as IBookMarkView it receives
        // onBookmarkStateChanged.
        bookMarkPresenter = new BookMarkPresenter(DepartmentSpaceFragment.this, DepartmentSpaceFragment.this);
        // Built in onAttach, which runs before onCreate, because setupActionLayout, the tab
        // callbacks and onStop all use this presenter without a null check.
        multiSelectPresenter = new MultiSelectPresenter<>(this, BaseItem.class);
        multiSelectPresenter.setSelectView(this);
    }

    /**
     * Returns null for a null manager, so the title gets no click listener; setupActionLayout
     * already returns early on null, so there it always gets a listener.
     */
    private View.OnClickListener createArrowClickListener(final ActionLayoutManager manager) {
        return manager != null ? new OpenDepartmentDropdown(this, manager) : null;
    }

    private OnActionIconClickListener createActionIconClickListener(final ActionLayoutManager manager) {
        return manager != null ? new ActionIconListener(this) : null;
    }

    @Override
    protected void loadTabs() {
        // Both tabs get the same arguments bundle; the member tab reads its department from it in
        // its own onCreate.
        addTab(getString(R.string.my_department_file), "tag1", DepartmentSpaceFolderListFragment.class, getArguments());
        // The count is appended only when it is positive: 12 users gives the label followed by "
        // 12", while 0 gives the bare label. The member tab's getTitle uses the same format.
        StringBuilder memberStr = new StringBuilder(getString(R.string.department_member));
        if (department.getUser_count() > 0) {
            memberStr.append(" ").append(department.getUser_count());
        }
        addTab(memberStr.toString(), "tag2", DepartmentSpaceMemberListFragment.class, getArguments());
    }

    final void showAddMenu() {
        // The menu is built for the department's top-level location, and its item taps go to
        // AddMenuListener.
        BottomSlidingNewDialog dialog = new SlidingMenuFactory(getActivity()).createAddMenu(new SpaceLocation(department));
        dialog.setOnMenuItemClickListener(new AddMenuListener(this));
        dialog.showDialog(getBaseActivity(), "department_small_plus");
    }

    /**
     * Swaps only the mark icon, using the filled drawable when the department is frequently used;
     * it does nothing before the bar is set up or without a department.
     */
    final void updateMarkIcon() {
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

    /**
     * Also called by refreshActionLayout and onSelectStateChanged with the stored manager, so the
     * bar is rebuilt from scratch whenever multi-select mode changes.
     */
    @Override
    public void setupActionLayout(ActionLayoutManager manager) {
        super.setupActionLayout(manager);
        // A null manager is ignored and the stored one is kept.
        if (manager == null) {
            return;
        }
        actionLayoutManager = manager;
        // In select mode the presenter fills the bar; otherwise the normal bar is rebuilt below.
        if (multiSelectPresenter.isSelectMode()) {//多选模式下的actionlayout
            multiSelectPresenter.updateActionLayout(manager, false);
        } else {
            manager.setParams(ActionLayoutManager.Params.builder().
                    setBackVisible(false). //不自动添加返回按钮
                            setTitle(department.getName()).setTitleClickListener(createArrowClickListener(manager)).setTitleIcon(R.drawable.vector_arrow_down)
                    .addAction(new ActionIconBeen(R.drawable.vector_action_plus, Action.add, "plus"))
                    .addAction(new ActionIconBeen(
                            department.is_frequently_used() ? R.drawable.vector_action_generaled : R.drawable.vector_action_general,
                            Action.mark, "marked"))
                    .setActionIconClickListener(createActionIconClickListener(manager)).build());

            // The add icon is still shown but disabled unless the department's permissions include
            // create_folder.
            manager.setActionEnabled(Action.add, SpacePermission.contains(department.getPermissions(), SpacePermission.create_folder));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments holding a "department" entry; getArguments would be null for a
        // fragment created without arguments.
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
        // Registering the fragment here routes tab switches to onTabSelected and onTabUnselected.
        getTabLayout().addOnTabSelectedListener(this);
    }

    /**
     * On a result that was not cancelled, the department is looked up again by id in
     * DepartmentService and the mark icon is redrawn; a null lookup keeps the old object. On a
     * cancelled result, the common-use guide is posted with a 300 ms delay, and ShowCommonUseGuide
     * checks again that the mark view exists.
     */
    public void onFragmentResult(boolean canceled, Bundle resultBundle) {
        if (!canceled) {
            Department refreshed = DepartmentService.getInstance(getActivity()).getDepartment(department.getId());
            if (refreshed != null) {
                department = refreshed;
                updateMarkIcon();
            }
        } else {
            postDelayed(new ShowCommonUseGuide(this), 300);
        }
    }

    @Override
    public void onBookmarkStateChanged(IBookMarkBean iBookMarkBean, boolean isAdd) {
        // The icon is redrawn on the UI thread from the current department object's
        // frequently-used flag.
        runOnUiThread(new UpdateMarkIcon(this));
    }

    @Override
    public void refreshActionLayout() {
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
        // Without arguments or a department entry, the base class tag is used.
        return super.getPageTag();
    }

    @Override
    public void onSelectStateChanged(boolean isMultiSelectMode) {
        setupActionLayout(actionLayoutManager);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the page always drops multi-select mode, so the normal bar is shown when the
        // page comes back.
        multiSelectPresenter.setSelectMode(false);
    }

    /**
     * Shows the common-use guide at the mark icon, when the bar has one by then.
     */
    static class ShowCommonUseGuide implements Runnable {
        final DepartmentSpaceFragment fragment;

        ShowCommonUseGuide(DepartmentSpaceFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // The guide is skipped when the bar has not been set up or has no mark icon view.
            if (fragment.actionLayoutManager != null && fragment.actionLayoutManager.getActionView(Action.mark) != null) {
                UserGuide.showCommonUseGuide(fragment.getContext(), fragment.actionLayoutManager.getActionView(Action.mark));
            }
        }
    }

    /**
     * The add menu's entry (a new folder) is made at the department's top level, through the files
     * tab's page.
     */
    static class AddMenuListener implements MenuItemClickListener {
        final DepartmentSpaceFragment fragment;

        AddMenuListener(DepartmentSpaceFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onMenuItemClick(MenuItemBean item, View view, int position) {
            // The files tab is found by its "tag1" tag; if that page has not been created yet the
            // tap does nothing. The tapped item's text tells handleUploadMenu which action to run.
            DepartmentSpaceFolderListFragment files = (DepartmentSpaceFolderListFragment) fragment.getTabManager().getFragment("tag1");
            if (files != null) {
                files.itemEventProcesser.handleUploadMenu(new SpaceLocation(fragment.department), item.text);
            }
        }
    }

    static class OpenDepartmentDropdown implements android.view.View.OnClickListener {
        final DepartmentSpaceFragment fragment;
        final ActionLayoutManager manager;

        OpenDepartmentDropdown(DepartmentSpaceFragment fragment, ActionLayoutManager manager) {
            this.fragment = fragment;
            this.manager = manager;
        }

        @Override
        public void onClick(View view) {
            // The title arrow points up while the dropdown is open.
            manager.setTitleIcon(R.drawable.vector_arrow_up);
            // The dropdown gets a single entry, the space type of the current department.
            ArrayList<Serializable> spaceTypes = new ArrayList<>();
            spaceTypes.add(new SpaceType(fragment.department));
            // Passing ArrowDownOnDismiss lets the dropdown restore the down arrow when it closes.
            DropdownMenuMaker.getInstance().showMenu(fragment.getActivity(), fragment.getFragmentManager(), manager.getTitleView(), spaceTypes,  new ArrowDownOnDismiss(this));
        }
    }

    /**
     * Paired with OpenDepartmentDropdown: when the dropdown closes, the title arrow is turned back
     * to point down.
     */
    static class ArrowDownOnDismiss implements OptionDialog.OnDialogStateChangeListener {
        /**
         * Reaches the title bar through the manager held by the OpenDepartmentDropdown that
         * created it.
         */
        final OpenDepartmentDropdown parent;

        ArrowDownOnDismiss(OpenDepartmentDropdown listener) {
            parent = listener;
        }

        @Override
        public void onShow() {
        }

        @Override
        public void onDismiss() {
            parent.manager.setTitleIcon(R.drawable.vector_arrow_down);
        }

        @Override
        public void onCancel() {
        }
    }

    static class ActionIconListener implements OnActionIconClickListener {
        final DepartmentSpaceFragment fragment;

        ActionIconListener(DepartmentSpaceFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onActionIconClick(View view, ActionIconBeen actionIconBeen) {
            // Icons are told apart by their action, not by their tag strings.
            if (Action.add.equals(actionIconBeen.action)) {
                fragment.showAddMenu();
            } else if (Action.mark.equals(actionIconBeen.action)) {
                // The menu text chooses the action: the remove string when the department is
                // already frequently used, otherwise the set string.
                fragment.bookMarkPresenter.handleMenuAction(fragment.department, fragment.getString(fragment.department.is_frequently_used() ? R.string.delete_common_use : R.string.set_as_common_use));
            }
        }
    }

    /**
     * Wraps updateMarkIcon so onBookmarkStateChanged can run it on the UI thread.
     */
    static class UpdateMarkIcon implements Runnable {
        final DepartmentSpaceFragment fragment;

        UpdateMarkIcon(DepartmentSpaceFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            fragment.updateMarkIcon();
        }
    }
}
