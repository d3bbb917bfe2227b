/*
 * Hosts one search screen, chosen by the action of the launching Intent. onCreate stores the
 * action and throws if it is empty. On first creation only, it adds the matching fragment, with
 * the Intent extras as its arguments, into the window's content view. On recreation the fragment
 * manager restores the existing fragment, so none is added twice. Every finish also applies the
 * close transition.
 */
package com.cybezo.search;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.cybezo.anim.CybezoAnimationUtils;
import com.cybezo.contacts.detail.group.GroupMemberSearchTabFragment;
import com.cybezo.department.space.DepartmentMemberSearchTabFragment;
import com.cybezo.folderlist.folderpage.folderdetail.FolderCollaberSearchTabFragment;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.search.contact.ContactSearchTabFragment;
import com.cybezo.search.file.FileSearchTabFragment;
import com.cybezo.search.message.MessageSearchTabFragment;

/**
 * 根据 Intent 的 action 打开对应的搜索页面
 */

public class SearchActivity extends BaseActivity {
    /**
     * Set in onCreate before startSearchFragment reads it.
     */
    private String action;

    @Override
    public String getPageName() {
        return SearchActivity.class.toString();
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish, so any finish() call on this activity, including a cancel
        // button that finishes it, gets the close transition.
        CybezoAnimationUtils.applyCloseTransition(getActivity());
    }

    private void startSearchFragment(Bundle arguments) {
        BaseFragment searchFragment = null;
        // action is non-empty here because onCreate throws otherwise; an action matching none of
        // the six strings leaves searchFragment null, and nothing is added.
        if (action.equals("fangcloud.action.search.file_folder")) {
            searchFragment = new FileSearchTabFragment().withArguments(arguments);
        } else if (action.equals("fangcloud.action.search.message")) {
            searchFragment = new MessageSearchTabFragment().withArguments(arguments);
        } else if (action.equals("fangcloud.action.search.colleague")) {
            searchFragment = new ContactSearchTabFragment().withArguments(arguments);
        } else if ("fangcloud.action.search.department.member".equals(action)) {
            searchFragment = new DepartmentMemberSearchTabFragment().withArguments(arguments);
        } else if ("fangcloud.action.search.folder.collaber".equals(action)) {
            searchFragment = new FolderCollaberSearchTabFragment().withArguments(arguments);
        } else if ("fangcloud.action.search.group.member".equals(action)) {
            searchFragment = new GroupMemberSearchTabFragment().withArguments(arguments);
        }

        if (searchFragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // The fragment goes straight into the window content root, so the activity inflates no
            // layout of its own.
            ft.add(android.R.id.content, searchFragment);
            ft.commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        action = getIntent().getAction();
        // TextUtils.isEmpty treats null and "" alike, so a missing action also throws.
        if (TextUtils.isEmpty(action)) {
            throw new IllegalArgumentException("========================  >>> no action set");
        }
        // Only on first creation; a saved state means the fragment is already being restored.
        if (savedInstanceState == null) {
            startSearchFragment(getIntent().getExtras());
        }
    }
}
