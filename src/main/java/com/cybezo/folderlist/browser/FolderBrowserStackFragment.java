/*
 * Hosts a fragment stack that opens on one space or folder. createArguments packs the options into
 * a Bundle, and onCreate unpacks them into fields. createView registers the action names the stack
 * manager can route to the space and folder fragments. The first time the fragment becomes visible
 * without saved state, redirectToSpace pushes the matching page through FragmentRedirector: a
 * folder takes priority over a space type, and access plus the review id decide which folder page
 * opens. The action bar gets back, go-to and more buttons only when containGoTo is set.
 */
package com.cybezo.folderlist.browser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.FragmentRedirector;
import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.department.space.DepartmentSpaceFragment;
import com.cybezo.folderlist.folderpage.CollabExternalFolderFragment;
import com.cybezo.folderlist.folderpage.CollaberFolderFragment;
import com.cybezo.folderlist.folderpage.PersonalFolderFragment;
import com.cybezo.folderlist.folderpage.folderdetail.FolderDetailFragment;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.framework.fragmentstack.BaseStackFragment;
import com.cybezo.framework.fragmentstack.FragmentStackManager;
import com.cybezo.model.DataTypes;
import com.cybezo.model.SpaceType;

public class FolderBrowserStackFragment extends BaseStackFragment {
    private SpaceLocation spaceLocation;
    private boolean containGoTo;
    private boolean hasAccessAlready;
    private String folderDetailDefaultType;
    /**
     * A value of 0 or less means no review. See onCreate for how a missing key ends up as 0.
     */
    private long reviewId = -1;

    /**
     * Builds arguments for a folder without access that may be opened under a review. No default
     * detail type is stored, so folderDetailDefaultType reads back as null.
     */
    public static Bundle createArguments(SpaceLocation spaceLocation, long reviewId) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("spaceLocation", spaceLocation);
        arguments.putSerializable("containGoTo", false);
        arguments.putBoolean("has_access_already", false);
        // The id is stored as a boxed Long, which getLong in onCreate reads back.
        arguments.putSerializable("review_id", reviewId);
        return arguments;
    }

    /**
     * These arguments carry no review id, so onCreate reads review_id as 0.
     */
    public static Bundle createArguments(SpaceLocation spaceLocation, boolean containGoTo, boolean hasAccessAlready, String folderDetailDefaultType) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("spaceLocation", spaceLocation);
        arguments.putSerializable("containGoTo", containGoTo);
        arguments.putBoolean("has_access_already", hasAccessAlready);
        arguments.putString("folder_detail_default_type", folderDetailDefaultType);
        return arguments;
    }

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = super.createView(inflater, savedInstanceState);
        // The actions are registered here so that actions fired by pages on this stack resolve to
        // these fragment classes.
        FragmentStackManager manager = getFragmentStackManager();
        manager.registerAction("action_department_space", DepartmentSpaceFragment.class);
        manager.registerAction("action_folder_detail", FolderDetailFragment.class);
        manager.registerAction("action_collaboration_space", CollaberFolderFragment.class);
        manager.registerAction("action_external_collaboration_space", CollabExternalFolderFragment.class);
        manager.registerAction("action_personal_space", PersonalFolderFragment.class);

        return view;
    }

    @Override
    protected ActionLayoutManager createActionLayoutManager(ViewGroup container) {
        // Without go-to, the bar is built with the back, go-to and more buttons all hidden.
        return containGoTo ? super.createActionLayoutManager(container) : new ActionLayoutManager(getActivity(), container
                , ActionLayoutManager.Config.create()
                .showBack(false)
                .showGoTo(false)
                .showMore(false)
                .build());
    }

    @Override
    protected String getPageName() {
        return FolderBrowserStackFragment.class.getSimpleName();
    }

    @Override
    public void onVisibilityChanged(boolean visible, Bundle savedInstanceState) {
        super.onVisibilityChanged(visible, savedInstanceState);
        // Skipping saved state keeps a restored stack from pushing the page a second time.
        if (visible && savedInstanceState == null) {
            redirectToSpace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        spaceLocation = (SpaceLocation) args.getSerializable("spaceLocation");
        containGoTo = args.getBoolean("containGoTo");
        hasAccessAlready = args.getBoolean("has_access_already");
        folderDetailDefaultType = args.getString("folder_detail_default_type");
        reviewId = args.getLong("review_id");
    }

    private void redirectToSpace() {
        FragmentStackManager fm = getFragmentStackManager();
        SpaceType spaceType = spaceLocation.spaceType;
        // A folder wins over the space type. With access it opens the detail page with the given
        // default type. Without access, a review id above 0 picks the review variant: 42 goes
        // through the review, while 0 or -1 do not.
        if (spaceLocation.folderItem != null) {
            if (hasAccessAlready) {
                FragmentRedirector.openFolderDetailWithType(fm, spaceLocation.folderItem, folderDetailDefaultType, null, false);
            } else {
                if (reviewId > 0)
                    FragmentRedirector.openNoPermissionFolderWithReview(fm, spaceLocation.folderItem, reviewId);
                else
                    FragmentRedirector.openNoPermissionFolder(fm, spaceLocation.folderItem);
            }
        } else if (spaceType != null) {
            // Type names are compared with enum constant names, so a null or unknown name opens
            // nothing.
            String typeName = spaceType.type;
            if (SpaceType.Type.department_space.name().equals(typeName)) {
                if (spaceType.department != null) {
                    FragmentRedirector.openDepartmentSpaceWithOption(fm, spaceType.department, false);
                }
            } else if (SpaceType.Type.external_space.name().equals(typeName)) {
                // Enterprise is preferred over user, and with neither set the coactor goes out
                // empty.
                DataTypes.ExternalCoactor externalCoactor = new DataTypes.ExternalCoactor();
                if (spaceType.enterprise != null)
                    externalCoactor.enterprise = spaceType.enterprise;
                else if (spaceType.user != null)
                    externalCoactor.user = spaceType.user;
                FragmentRedirector.openExternalCoactorSpace(fm, externalCoactor, null, false);
            }
            // This is a separate chain, but each name matches a single constant, so at most one
            // page opens per call.
            if (SpaceType.Type.personal_space.name().equals(typeName)) {
                FragmentRedirector.openPersonalSpace(fm, false, null);
            } else if (SpaceType.Type.collab_space.name().equals(typeName)) {
                FragmentRedirector.openCollaborationSpace(fm, false);
            } else if (SpaceType.Type.offline_space.name().equals(typeName)) {
                FragmentRedirector.openOfflineFiles(fm, false);
            } else if (SpaceType.Type.trash_space.name().equals(typeName)) {
                FragmentRedirector.openTrash(fm, false);
            }
        }
    }

    @Override
    public boolean isActionBarEnabled() {
        return true;
    }
}
