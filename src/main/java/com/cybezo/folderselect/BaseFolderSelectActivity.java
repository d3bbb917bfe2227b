/*
 * Hosts a screen for choosing a file or folder location. A page for each kind of space is pushed
 * on a fragment stack. Whenever the current page changes or refreshes, the subclass receives the
 * new location and permissions and the action bar is rebuilt. onCreate reads the selection options
 * from the intent, builds the action bar, container and stack, and registers the page actions. It
 * then opens the personal space for personal users, or the root department for everyone else.
 * Subclasses supply the operator area, receive the preset lists and react to location changes.
 */
package com.cybezo.folderselect;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cybezo.FragmentRedirector;
import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.anim.DropdownMenuMaker;
import com.cybezo.anim.CybezoAnimationUtils;
import com.cybezo.contacts.business.ContactOperatorHelper;
import com.cybezo.contacts.business.OperatorCallBack;
import com.cybezo.dialog.toast.MessageToast;
import com.cybezo.folderlist.PermissionsManager;
import com.cybezo.folderselect.file.ItemSelecterManagerInterface;
import com.cybezo.folderselect.folder.FolderSelecterPageInterface;
import com.cybezo.folderselect.page.FolderSelectCollabFragment;
import com.cybezo.folderselect.page.FolderSelectDepartmentSpaceListFragment;
import com.cybezo.folderselect.page.FolderSelectExternalCollabFragment;
import com.cybezo.folderselect.page.FolderSelectFragment;
import com.cybezo.folderselect.page.FolderSelectPersonalFragment;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.fragmentstack.FragmentStackManageInterface;
import com.cybezo.framework.fragmentstack.FragmentStackManager;
import com.cybezo.framework.fragmentstack.OnPageChangeActionBarProcesser;
import com.cybezo.framework.select.SelectManageInterface;
import com.cybezo.model.SpaceType;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.permission.Permissions;
import com.cybezo.model.permission.SpacePermission;
import com.cybezo.network.NetworkException;
import com.cybezo.utils.SettingProvider;
import com.cybezo.widget.optiondialog.OptionDialog;
import com.cybezo.widget.view.PageContainer;
import com.cybezo.xmut.R;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class BaseFolderSelectActivity extends BaseActivity implements ItemSelecterManagerInterface, FragmentStackManageInterface, SelectManageInterface {
    /**
     * Shows the loading state from onCreate until the first space has been opened.
     */
    PageContainer pageContainer;
    /**
     * Read from the intent in onCreate and passed once to onSelectionLoaded. They are not read
     * again in this class.
     */
    private ArrayList<BaseItem> disableList;
    private ArrayList<BaseItem> alreadySelected;
    /**
     * Taken from the "allow_multiple" extra, defaulting to single selection. It is reported
     * through isMultipleSelect.
     */
    private boolean allowMultiple = false;
    private FragmentStackManager fragmentStackManager;
    private ActionLayoutManager actionLayoutManager;

    protected abstract void initContentView(ViewGroup operator_layout);

    protected abstract void onSelectionLoaded(ArrayList<BaseItem> disableList, ArrayList<BaseItem> alreadySelected);

    /**
     * Called on every page reload with the page's location and permissions. It receives three
     * nulls if no fragment stack exists.
     */
    protected abstract void onLocationSelected(SpaceLocation currentLocation, SpacePermission[] space_permission, Permissions[] folder_permissions);


    /**
     * Opens the location on this activity's stack, so onCreate must have built the stack first.
     */
    protected final void navigateTo(SpaceLocation spaceLocation) {
        FragmentRedirector.openSpaceLocation(fragmentStackManager, spaceLocation, null);
    }

    /**
     * The title arrow points up while the menu is open and turns down again on dismiss. Only the
     * given space type is offered in the menu.
     */
    void showSpaceDropdown(final SpaceType type) {
        final ActionLayoutManager manager = getActionLayoutManager();
        manager.setTitleIcon(Integer.valueOf(R.drawable.vector_arrow_up));
        ArrayList<Serializable> spaceTypes = new ArrayList<>();
        spaceTypes.add(type);
        DropdownMenuMaker.getInstance().showMenu(this, getSupportFragmentManager(), manager.getTitleView(), spaceTypes,
                new OptionDialog.OnDialogStateChangeListener() {
            @Override
            public void onShow() {
            }

            @Override
            public void onDismiss() {
                manager.setTitleIcon(Integer.valueOf(R.drawable.vector_arrow_down));
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * The left button always cancels by finishing the activity. With a space type and a non-empty
     * location name, the title shows that name with a dropdown arrow, and back goes to
     * onBackPressed. Otherwise a loading title is shown. Nothing changes if no action bar manager
     * exists yet, and the method always returns true.
     */
    public boolean setupActionBar(final SpaceType spaceType, String location) {
        final ActionLayoutManager manager = getActionLayoutManager();
        if (manager != null) {
            final ActionLayoutManager.Params.Builder builder = ActionLayoutManager.Params.builder()
                    .setLeftVisible(true)
                    .setBackVisible(false)
                    .setLeftText(getString(R.string.cancel))
                    .setLeftClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });

            if (spaceType != null && !TextUtils.isEmpty(location)) {
                builder.setTitle(location) .setTitleIcon(Integer.valueOf(R.drawable.vector_arrow_down))
                        .setTitleClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSpaceDropdown(spaceType);
                    }
                }).setOnBackClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                }).build();
            } else {
                builder.setTitle(getString(R.string.loading_1_with_ending));
            }
            manager.setParams(builder.build());
        }
        return true;
    }

    @Override
    public boolean isItemSelectable(BaseItem item) {
        Permissions[] permissions = item.parsePermissions();
        boolean hasPermission = PermissionsManager.canDownload(permissions);
        return hasPermission;
    }

    @Override
    public boolean onItemClick(BaseItem item, View view) {
        if(!isItemSelectable(item)){
            MessageToast.show(this, getString(R.string.operator_no_permission));
            return false;
        }
        return true;
    }

    protected void setLoading(boolean isLoading) {
        pageContainer.setIsLoading(isLoading);
    }

    @Override
    public String getPageName() {
        // Class.toString yields "class " followed by the base class name, so every subclass
        // reports the same page name.
        return BaseFolderSelectActivity.class.toString();
    }

    protected void loadDefaultSpace() {
        // Personal users go straight to their personal space. The page is reloaded at once so that
        // the subclass and the action bar learn the location. Other users must first load the
        // department tree.
        if (SettingProvider.getCurrentUser(getContext()).isPersonal_user()) {
            navigateTo(new SpaceLocation(new SpaceType(SpaceType.Type.personal_space)));
            reloadCurrentPage();
            pageContainer.setIsLoading(false);
        } else {
            openContactSelector();
        }
    }

    private void openContactSelector() {
        ContactOperatorHelper.loadRootDepartments(this, new OperatorCallBack<Department>() {
            @Override
            public boolean isValid() {
                // Marks the callback invalid once the activity is finishing.
                return !isFinishing();
            }

            @Override
            public void onSuccess(Department root) {
                // Without a department the screen closes; else the root department's space opens.
                if (root == null) {
                    finish();
                } else {
                    navigateTo(new SpaceLocation(root));
                    setLoading(false);
                }
            }

            @Override
            public void onFailed(NetworkException e) {
                // On failure the loading state is left as it is and only the error is reported.
                handleException(e);
            }
        });
    }


    @Override
    public void finish() {
        super.finish();
        // The exit animation is played after super.finish, so every path that closes this screen
        // gets it, including the cancel button.
        CybezoAnimationUtils.playExitAnimation(this);
    }

    @Override
    public FragmentStackManager getFragmentStackManager() {
        return fragmentStackManager;
    }

    @Override
    public ActionLayoutManager getActionLayoutManager() {
        return actionLayoutManager;
    }


    public SpaceLocation getCurrentLocation() {
        // Casts the current fragment, so every page on the stack must implement
        // FolderSelecterPageInterface. Returns null when no page is shown.
        FolderSelecterPageInterface pageInterface = (FolderSelecterPageInterface) getFragmentStackManager().getCurrentFragment();
        return pageInterface != null ? pageInterface.getSpaceLocation() : null;
    }


    /**
     * Reports the current page's location and permissions to the subclass and rebuilds the action
     * bar from that page. A page that is missing, is not a selector page, or has no location yet
     * is skipped, and the method still returns true. Without a stack, the subclass is told there
     * is no location.
     */
    public boolean reloadCurrentPage() {
        boolean handled = true;
        if (fragmentStackManager != null) {
            BaseFragment page = fragmentStackManager.getCurrentFragment();
            if (page != null && page instanceof FolderSelecterPageInterface) {
                FolderSelecterPageInterface pageInterface = (FolderSelecterPageInterface) page;
                SpaceLocation currentLocation = pageInterface.getSpaceLocation();
                if (currentLocation != null) {
                    onLocationSelected(currentLocation, pageInterface.getSpacePermissions(), pageInterface.getFolderPermissions());
                    handled = setupActionBar(pageInterface.getSpaceType(), pageInterface.getLocationName());
                }
            }
        } else {
            onLocationSelected(null, null, null);
        }
        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onBackPressed() {
        // Back first pops a page off the stack. The activity handles back itself only when nothing
        // was popped.
        if (fragmentStackManager != null && fragmentStackManager.popBack()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.folderselecthome);
        // All three extras are optional. Missing lists reach onSelectionLoaded as null.
        allowMultiple = getIntent().getBooleanExtra("allow_multiple", false);
        disableList = (ArrayList<BaseItem>) getIntent().getSerializableExtra("disableList");
        alreadySelected = (ArrayList<BaseItem>) getIntent().getSerializableExtra("alreadySelected");
        onSelectionLoaded(disableList, alreadySelected);
        TextView tv = (TextView) findViewById(R.id.select_title);
        // The heading depends on whether the subclass selects folders or files.
        if (isFolderSelectable()) {
            tv.setText(getString(R.string.selecte_operate_folder));
        } else {
            tv.setText(getString(R.string.selecte_operate_file));
        }
        actionLayoutManager = new ActionLayoutManager(this,(ViewGroup)findViewById(R.id.actionbar_area));
        pageContainer = (PageContainer) findViewById(R.id.pageContentContainer);
        // Loading stays on until loadDefaultSpace or the department callback opens a space.
        setLoading(true);
        fragmentStackManager = new FragmentStackManager(getBaseActivity(), getSupportFragmentManager());
        fragmentStackManager.setOnPageChangeListener(new OnPageChangeActionBarProcesser(this, this) {
            @Override
            public void onPageRefresh() {
                reloadCurrentPage();
            }

            @Override
            public void onPageSwipe(Fragment previousFragment, Fragment currentFragment, int index) {
                getActionLayoutManager().setSwipeProgress(index);
                FolderSelecterPageInterface previousPage = (FolderSelecterPageInterface) previousFragment;
                FolderSelecterPageInterface currentPage = (FolderSelecterPageInterface) currentFragment;
                if (index < 50)
                    setupActionBar(currentPage.getSpaceType(), currentPage.getLocationName());
                else {
                    setupActionBar(previousPage.getSpaceType(), previousPage.getLocationName());
                }
            }

            @Override
            public void onPageChanged(boolean finish) {
                // Each page change reloads the current page, so the subclass always sees the
                // location now on top.
                reloadCurrentPage();
            }
        });
        //部门存储区
        fragmentStackManager.registerAction("action_department_space", FolderSelectDepartmentSpaceListFragment.class);
        // 文件夹内容
        fragmentStackManager.registerAction("action_folder_detail", FolderSelectFragment.class);
        // 团队空间
        fragmentStackManager.registerAction("action_collaboration_space", FolderSelectCollabFragment.class);
        // 外部协作
        fragmentStackManager.registerAction("action_external_collaboration_space", FolderSelectExternalCollabFragment.class);
        // 个人空间
        fragmentStackManager.registerAction("action_personal_space", FolderSelectPersonalFragment.class);
        // The stack's container view must be attached before any page is opened.
        pageContainer.addView(fragmentStackManager.createContainerView("folder_select"));
        initContentView((FrameLayout) findViewById(R.id.operator_layout));
        // Passing nulls shows the loading title until a space is known.
        setupActionBar((SpaceType) null, null);
        // Called last because it needs the stack, the container and the action bar built above.
        loadDefaultSpace();

    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The stack was created in onCreate, which runs before this callback, so it can restore
        // its saved pages here.
        fragmentStackManager.restoreState(savedInstanceState);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The stack's pages are saved alongside the activity state and read back in
        // onRestoreInstanceState.
        fragmentStackManager.saveState(outState);
    }

    @Override
    public boolean isMultipleSelect() {
        return allowMultiple;
    }
}
