/*
 * Static helpers that turn a navigation target into a request. Each packs its arguments into a
 * `Bundle` under fixed keys and wraps that bundle in a `FragmentIntent` named by a fragment class
 * or an action string, with mode 1. Most then hand the intent to the given stack context's
 * `startFragment`. `openDepartmentFolderSelect` instead uses the fragment's own `startFragment`,
 * and `openSearch` starts an activity. `openSpaceLocation` inspects a `SpaceLocation` and routes
 * it to the matching open method. Methods with an animation flag call `noAnimation` when it is
 * false, and `openExternalCoactorSpace` and `openFolderDetailWithType` write their keys into a
 * caller-supplied bundle, changing it.
 */
package com.cybezo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cybezo.contacts.addcontact.ContactSelectParams;
import com.cybezo.contacts.addcontact.colleague.AllColleagueSelectListFragment;
import com.cybezo.coredata.DepartmentService;
import com.cybezo.department.organization.DepartmentMemberListFragment;
import com.cybezo.folderlist.browser.NoPermissionFolderFragment;
import com.cybezo.folderlist.home.FolderMainPage;
import com.cybezo.folderlist.offline.OfflineFileListFragmentV2;
import com.cybezo.folderlist.trash.TrashFragment;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.folderselect.page.FolderSelectDepartmentSpaceListFragment;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.fragmentstack.FragmentIntent;
import com.cybezo.framework.fragmentstack.FragmentStackContext;
import com.cybezo.model.DataTypes.ExternalCoactor;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.FolderItem;
import com.cybezo.search.SearchActivity;

public class FragmentRedirector {

    /**
     * Opens the file search page (SearchActivity): its search box over the "all folders" results.
     */
    public static void openSearch(FragmentStackContext context) {
        // The search screen is started as a separate activity from the stack's `Context`, tagged
        // with an action string, not pushed onto the fragment stack.
        context.getContext().startActivity(new Intent(context.getContext(), SearchActivity.class).setAction("fangcloud.action.search.file_folder"));
    }

    public static void openDepartmentFolderSelect(BaseFragment fragment, Department department) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("department", department);
        fragment.startFragment((new FragmentIntent(FolderSelectDepartmentSpaceListFragment.class)).bundle(bundle).mode(1));
    }

    public static void openSpaceLocation(FragmentStackContext context, SpaceLocation location, Bundle bundle) {
        // The checks run in order and the first true predicate wins: a location for which
        // `isInFolder` is true always opens the folder detail, whatever the other predicates say.
        // If none match, nothing is opened.
        if (location.isInFolder()) {
            openFolderDetailWithBundle(context, location.folderItem, bundle);
        } else if (location.isPersionalSpace()) {
            // The personal space opens without animation and receives the caller's extras.
            openPersonalSpace(context, false, bundle);
        } else if (location.isDepartmentSpace()) {
            // The department and collaboration branches do not pass the caller's bundle on, so any
            // extras are dropped for them.
            openDepartmentSpace(context, location.getDepartment());
        } else if (location.isCollabSpace()) {
            openCollaborationSpace(context, false);
        } else if (location.isExternalSpace()) {
            // The enterprise takes precedence over the user; if both are null the coactor is sent
            // with neither field set.
            ExternalCoactor coactor = new ExternalCoactor();
            if (location.spaceType.enterprise != null) {
                coactor.enterprise = location.spaceType.enterprise;
            } else if (location.spaceType.user != null) {
                coactor.user = location.spaceType.user;
            }
            openExternalCoactorSpace(context, coactor, bundle, false);
        }
    }

    public static void openExternalCoactorSpace(FragmentStackContext context, ExternalCoactor coactor, Bundle bundle, boolean animation) {
        // A null bundle is replaced, so the coactor key is always present in the request.
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putSerializable("external_coactor", coactor);
        FragmentIntent intent = (new FragmentIntent("action_external_collaboration_space")).bundle(bundle).mode(1);
        if (!animation) {
            intent.noAnimation();
        }
        context.startFragment(intent);
    }

    public static void openDepartmentSpace(FragmentStackContext context, Department department) {
        // This is the animated variant of `openDepartmentSpaceWithOption`.
        openDepartmentSpaceWithOption(context, department, true);
    }

    public static void openColleagueSelectList(FragmentStackContext context, Department fromFolder, ContactSelectParams params, boolean isExternal) {
        // Argument layout is left to `AllColleagueSelectListFragment` itself, so this method only
        // wraps and starts it.
        Bundle bundle = AllColleagueSelectListFragment.createArguments(fromFolder, params, isExternal);
        context.startFragment((new FragmentIntent(AllColleagueSelectListFragment.class)).bundle(bundle).mode(1));
    }

    public static void openDepartmentSpaceWithOption(FragmentStackContext context, Department department, boolean animation) {
        Bundle bundle = new Bundle();
        // the locally cached department is preferred when available
        Department cacheDepartment = DepartmentService.getInstance(context.getContext()).getDepartment(department.getId());
        bundle.putSerializable("department", cacheDepartment != null ? cacheDepartment : department);
        FragmentIntent intent = (new FragmentIntent("action_department_space")).bundle(bundle).mode(1);
        if (!animation) {
            intent.noAnimation();
        }
        context.startFragment(intent);
    }

    public static void openNoPermissionFolder(FragmentStackContext fragmentManager, FolderItem folderItem) {
        // Passing -1 means no review id, because only positive ids are stored.
        openNoPermissionFolderWithReview(fragmentManager, folderItem, -1L);
    }

    public static void openNoPermissionFolderWithReview(FragmentStackContext fragmentManager, FolderItem folderItem, long messageid) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("ItemInfo", folderItem);
        // The id goes in as a boxed `Long` under "review_id" only when positive; zero or negative
        // values leave the key absent.
        if (messageid > 0L) {
            bundle.putSerializable("review_id", messageid);
        }
        fragmentManager.startFragment(new FragmentIntent(NoPermissionFolderFragment.class)
                .bundle(bundle).mode(1));
    }

    public static void openFolderDetailWithBundle(FragmentStackContext fragmentManager, FolderItem folderItem, Bundle bundle) {
        // An empty type means no default-type key is added, and the page opens with animation.
        openFolderDetailWithType(fragmentManager, folderItem, "", bundle, true);
    }

    public static void openFolderDetailWithType(FragmentStackContext fragmentManager, FolderItem folderItem, String type, Bundle bundle, boolean animation) {
        if (bundle == null) {
            bundle = new Bundle();
        }

        bundle.putSerializable("ItemInfo", folderItem);
        // `TextUtils.isEmpty` treats both null and "" as absent, so either leaves the key out.
        if (!TextUtils.isEmpty(type)) {
            bundle.putString("folder_detail_default_type", type);
        }

        FragmentIntent intent = (new FragmentIntent("action_folder_detail")).bundle(bundle).mode(1);
        if (!animation) {
            intent.noAnimation();
        }

        fragmentManager.startFragment(intent);
    }

    public static void openFolderMain(FragmentStackContext fragmentManager, boolean animation) {
        FragmentIntent intent = (new FragmentIntent(FolderMainPage.class)).mode(1);
        if (!animation) {
            intent.noAnimation();
        }

        fragmentManager.startFragment(intent);
    }

    public static void openPersonalSpace(FragmentStackContext fragmentManager, boolean animation, Bundle bundle) {
        FragmentIntent intent = (new FragmentIntent("action_personal_space")).mode(1);
        if (!animation) {
            intent.noAnimation();
        }

        // With a null bundle the intent carries no arguments at all, unlike the methods that
        // create an empty bundle.
        if (bundle != null) {
            intent.bundle(bundle);
        }

        fragmentManager.startFragment(intent);
    }

    public static void openDepartmentMembers(FragmentStackContext fragmentManager, Department department) {
        Bundle bundle = new Bundle();
        // A null department still starts the member list, with an empty bundle.
        if (department != null) {
            bundle.putSerializable("department", department);
        }

        fragmentManager.startFragment((new FragmentIntent(DepartmentMemberListFragment.class))
                .bundle(bundle).mode(1));
    }

    /**
     * This method behaves the same as `openFolderDetailWithType` with an empty type, a fresh
     * bundle and animation on.
     */
    public static void openFolderDetail(FragmentStackContext fragmentManager, FolderItem folderItem) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("ItemInfo", folderItem);
        fragmentManager.startFragment((new FragmentIntent("action_folder_detail")).bundle(bundle).mode(1));
    }

    /**
     * The offline files, trash and collaboration pages below follow one pattern: a mode 1 intent
     * with no bundle, and animation skipped when the flag is false.
     */
    public static void openOfflineFiles(FragmentStackContext fragmentManager, boolean animation) {
        FragmentIntent intent = (new FragmentIntent(OfflineFileListFragmentV2.class)).mode(1);
        if (!animation) {
            intent.noAnimation();
        }

        fragmentManager.startFragment(intent);
    }

    public static void openTrash(FragmentStackContext fragmentManager, boolean animation) {
        FragmentIntent intent = (new FragmentIntent(TrashFragment.class)).mode(1);
        if (!animation) {
            intent.noAnimation();
        }

        fragmentManager.startFragment(intent);
    }

    public static void openCollaborationSpace(FragmentStackContext fragmentManager, boolean animation) {
        FragmentIntent intent = (new FragmentIntent("action_collaboration_space")).mode(1);
        if (!animation) {
            intent.noAnimation();
        }

        fragmentManager.startFragment(intent);
    }


}
