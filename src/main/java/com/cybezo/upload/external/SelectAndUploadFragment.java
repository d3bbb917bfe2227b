/*
 * Shows the screen where files picked from outside the app are renamed and then sent either into a
 * folder or as a new version of an existing file. onCreate reads the CAN_BACK flag and closes the
 * activity when the arguments hold no upload items; otherwise it creates the
 * ExternalUploadProsenter that performs uploads and reports back through the IExternalUploadView
 * callbacks here. createView binds the views, wires the upload button, and then builds the tabs
 * and the selected-files child fragment. The button reads the current tab's fragment to choose
 * between uploadToItem and uploadToLocation. The file list comes from the child fragment once it
 * exists, and from the arguments before that.
 */
package com.cybezo.upload.external;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ViewSwitcher;

import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.dialog.toast.MessageToast;
import com.cybezo.dialog.toast.ToastType;
import com.cybezo.folderlist.holder.BaseItemHolder;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.tab.TabInfo;
import com.cybezo.framework.tab.TabLayoutManager;
import com.cybezo.framework.tab.TabManageInterface;
import com.cybezo.model.UploadFileBeen;
import com.cybezo.model.item.FileItem;
import com.cybezo.network.NetworkException;
import com.cybezo.upload.FileUploadPresenter;
import com.cybezo.upload.UploadType;
import com.cybezo.upload.external.common.OnFileBeenRenameListener;
import com.cybezo.upload.external.common.RecentLocationFragment;
import com.cybezo.upload.external.common.SelectedFilesFragment;
import com.cybezo.upload.external.common.UploadNewVersioFragment;
import com.cybezo.upload.external.common.UploadToFolderFragment;
import com.cybezo.upload.external.processor.ExternalUploadProsenter;
import com.cybezo.upload.external.processor.IExternalUploadView;
import com.cybezo.upload.listener.SimpleFileUploadHandleInterface;
import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.widget.tablayout.CustomTabLayout;
import com.cybezo.widget.view.QuickClickLimitListener;
import com.cybezo.xmut.R;

import java.util.ArrayList;

public class SelectAndUploadFragment extends BaseFragment implements TabManageInterface, IExternalUploadView {
    /**
     * This stays null when onCreate found no upload items, in which case the activity is already
     * finishing.
     */
    private ExternalUploadProsenter uploadProcessor;
    @ViewBind(R.id.tab_layout)
    private CustomTabLayout tabLayout;
    @ViewBind(R.id.switcher)
    private ViewSwitcher switcher;
    @ViewBind(R.id.btn_upload)
    Button uploadBtn;
    TabLayoutManager tabManager;
    FileUploadPresenter presenter = null;
    private SelectedFilesFragment selectedFilesFragment;
    /**
     * Comes from the CAN_BACK argument and defaults to false. It chooses the action bar's left
     * label, and whether pressing that button reopens the select-and-upload screen or just closes
     * the activity.
     */
    private boolean canBack;
    @Override
    public boolean isTabEnabled() {
        return true;
    }

    /**
     * Needs tabLayout, switcher and uploadBtn already bound, so it runs at the end of createView.
     * With more than one file, only the folder tab is added and the switcher shows child 1. With
     * one file or none, both tabs are added and child 0 is shown, since uploadToItem only sends
     * the first file.
     */
    private void setupTabs() {
        ArrayList<UploadFileBeen> files = getUploadFiles();
        Bundle args = getArguments();
        tabManager = new TabLayoutManager(getActivity(), tabLayout, R.id.tab_container);
        if (files.size() > 1) {
            switcher.setDisplayedChild(1);
            tabManager.addTab(getString(R.string.update_new_file), Tab.upload_target.name(), UploadToFolderFragment.class, args);
        } else {
            switcher.setDisplayedChild(0);
            tabManager.addTab(getString(R.string.update_new_file), Tab.upload_target.name(), UploadToFolderFragment.class, args);
            tabManager.addTab(getString(R.string.update_new_version), Tab.upload_newversion.name(), UploadNewVersioFragment.class, args);
        }
        // The folder tab is made current in both layouts.
        tabManager.setCurrentTab(Tab.upload_target.name());
        tabManager.setFragmentManager(getSupportFragmentManager());
        tabManager.setOnTabSelectedListener(new CustomTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(CustomTabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(CustomTabLayout.Tab tab) {
                // The button text follows the tab: upload for the folder tab and update for the
                // new-version tab, matched by the enum name used as the tag.
                if (tab.getTag().equals(Tab.upload_target.name())) {
                    uploadBtn.setText(getString(R.string.upload));
                } else {
                    uploadBtn.setText(getString(R.string.update));
                }
            }

            @Override
            public void onTabReselected(CustomTabLayout.Tab tab) {
            }
        });

        /*Fragment files selected*/
        Bundle selectedFilesArgs = new Bundle();
        // Once this child fragment is created, getUploadFiles reads the list from it instead of
        // from the arguments.
        selectedFilesArgs.putSerializable("selectedFiles",files);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        selectedFilesFragment = new SelectedFilesFragment();
        transaction.replace(R.id.selected_files,selectedFilesFragment.withArguments(selectedFilesArgs));
        transaction.commit();

        // Each rename re-checks that every file has a non-empty name, and the upload button is
        // enabled only in that case.
        selectedFilesFragment.setOnFileBeenRenameListener(new OnFileBeenRenameListener() {
            @Override
            public void onRename(UploadFileBeen item) {
                BaseItemHolder.setButtonEnabled(hasAllNames(), uploadBtn);
            }
        });
    }

    /**
     * Returns true for an empty list, because there is then no unnamed file to find.
     */
    final boolean hasAllNames() {
        for (UploadFileBeen item : getUploadFiles()) {
            if (TextUtils.isEmpty(item.getName())) return false;
        }
        return true;
    }
    @Override
    protected View createView(LayoutInflater inflater, Bundle bundle) {
        View view = inflater.inflate(R.layout.layout_externsion_upload, null);
        ViewBinder.bind(this, view);
        uploadBtn.setOnClickListener(new QuickClickLimitListener() {
            @Override
            public void onSingleClick(View v) {
                TabInfo info = tabManager.getCurrentTab();
                Fragment fragment = tabManager.getFragment(info.tag);
                // The new-version path needs the current tab to be that tab and its fragment to be
                // an UploadNewVersioFragment; the instanceof checks also reject a null fragment.
                // On any other tab, a fragment that is an UploadToFolderFragment uploads to its
                // selected location.
                if (Tab.upload_newversion.name().equals(info.tag) && fragment != null && fragment instanceof UploadNewVersioFragment) {
                    UploadNewVersioFragment versioFragment = ((UploadNewVersioFragment) fragment);
                    FileItem item = versioFragment.getSelectedFile();
                    // Without a chosen target file, only a hint toast is shown and nothing is
                    // uploaded.
                    if(item == null){
                        MessageToast.show(getContext(),getString(R.string.please_select_file));
                    }else if(item != null) {
                        uploadToItem(item);
                    }
                } else if (fragment != null && fragment instanceof UploadToFolderFragment) {
                    UploadToFolderFragment uploadToFolderFragment = (UploadToFolderFragment) fragment;
                    SpaceLocation location = uploadToFolderFragment.getSelectedLocation();
                    uploadToLocation(location);
                }
            }
        });
        setupTabs();
        return view;
    }

    @Override
    protected String getPageName() {
        return SelectAndUploadFragment.class.getSimpleName();
    }

    @Override
    public void setupActionLayout(ActionLayoutManager manager) {
        super.setupActionLayout(manager);
        if (manager != null) {
            manager.setParams(ActionLayoutManager.Params.builder()
                    .setLeftText(canBack ? getString(R.string.last_step) : getString(R.string.cancel)).setLeftClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Going back closes this activity and starts the select-and-upload
                            // screen again with the current files, typed as external_multiple.
                            if (canBack) {
                                getActivity().supportFinishAfterTransition();
                                FileUploadPresenter.startSelectAndUpload(getBaseActivity(),getUploadFiles(),UploadType.external_multiple);

                            } else {
                                getActivity().finish();
                            }
                        }
                    }).setTitle(getString(R.string.upload_to_cybezo)).build());
        }
    }

    /**
     * Sends the current list, including any renamed names, to the chosen folder. The processor
     * reports back through this view's callbacks.
     */
    public void uploadToLocation(final SpaceLocation location) {
        uploadProcessor.uploadToFolder(location,getUploadFiles());
    }

    @Override
    public void onLocationError(SpaceLocation location, NetworkException e) {
        final BaseActivity activity = getBaseActivity();
        RecentLocationFragment locationFragment = (RecentLocationFragment) getSupportFragmentManager().findFragmentById(R.id.recentLocation);
        if (locationFragment != null) {
            locationFragment.removeLocation(location);
            if (e.getExceptionType() == NetworkException.NetExcep.action_validation_error || e.getExceptionType() == NetworkException.NetExcep.resource_not_found || e.getExceptionType() == NetworkException.NetExcep.resource_access_denied
                    ) {
                activity.showToast(getString(R.string.file_not_exist_and_rechoose), ToastType.info);

            } else if (e.getExceptionType() == NetworkException.NetExcep.action_permission_denied) {
                activity.showToast(getString(R.string.no_permission_and_rechoose), ToastType.info);

            } else {
                handleException(e);
            }
        }
    }

    public void uploadToItem(final FileItem itemBeen) {
        ArrayList<UploadFileBeen> files = getUploadFiles();
        // With a null or empty list there is nothing to send as a new version.
        if (files == null || files.isEmpty()) return;
        // only the first selected file becomes the new version
        uploadProcessor.uploadNewVersion(itemBeen,files.get(0));
    }

    @Override
    public void onUploadFinished(SpaceLocation location) {
        // A null location leaves the screen open; any other location closes the activity with its
        // exit transition.
        if (location == null) return;
        getBaseActivity().supportFinishAfterTransition();
    }

    @Override
    public TabLayoutManager getTabManager() {
        return tabManager;
    }

    public ArrayList<UploadFileBeen> getUploadFiles() {
        // Before setupTabs creates the child fragment, the list is read from the arguments; after
        // that, the child's list is used.
        return selectedFilesFragment != null ? selectedFilesFragment.getSelectedFiles() : FileUploadPresenter.getSelectedItems(getArguments());
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle bundle1 = getArguments();
        if(bundle1 != null){
            // A missing bundle leaves canBack false.
            canBack = bundle1.getBoolean("CAN_BACK");
        }
        presenter = new FileUploadPresenter(this, new SimpleFileUploadHandleInterface(this));
        // When the arguments hold nothing to upload, the activity finishes and uploadProcessor
        // stays null.
        if (!FileUploadPresenter.hasUploadItems(bundle1)) {
            MessageToast.show(this.getContext(), getString(R.string.exception_data_source_get_fail));
            getActivity().finish();
        }else {
            uploadProcessor = new ExternalUploadProsenter(this,this);
        }
    }

    /**
     * The enum names double as tab tags, and the tab listener and click handler compare against
     * them.
     */
    private enum Tab {upload_newversion, upload_target}
}
