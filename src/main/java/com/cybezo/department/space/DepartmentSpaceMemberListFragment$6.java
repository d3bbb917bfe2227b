package com.cybezo.department.space;

import com.cybezo.coredata.ContactService;
import com.cybezo.model.DataTypes;
import com.cybezo.network.NetworkException;
import com.cybezo.network.scene.NetCallBack;

/**
 * Network callback for loadMembers.
 */
class DepartmentSpaceMemberListFragment$6 implements NetCallBack<DataTypes.DepartmentContactsBundle> {
    final DepartmentSpaceMemberListFragment fragment;

    DepartmentSpaceMemberListFragment$6(DepartmentSpaceMemberListFragment departmentSpaceMemberListFragment) {
        fragment = departmentSpaceMemberListFragment;
    }

    @Override
    public void onSuccess(DataTypes.DepartmentContactsBundle bundle) {
        // Successful results are stored through ContactService before the UI update is posted.
        if (bundle != null && bundle.success) {
            ContactService.getInstance(fragment.getContext()).saveContacts(bundle.users);
        }
        // A null or failed bundle is posted too, so the loading view is still dismissed.
        fragment.runOnUiThread(new DepartmentSpaceMemberListFragment$6$1(this, bundle));
    }

    @Override
    public void onFailure(NetworkException exception) {
        fragment.handleException(exception);
        // Post an empty result so the loading view and refresh spinner are dismissed.
        fragment.runOnUiThread(new DepartmentSpaceMemberListFragment$6$1(this, null));
    }
}
