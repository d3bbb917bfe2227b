package com.cybezo.contacts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.FragmentRedirector;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.fragmentstack.BaseStackFragment;
import com.cybezo.model.department.Department;
import com.cybezo.xmut.R;

/**
 * A department of the contacts page: a page stack starting at the members of the department in
 * the "department" extra.
 */
public class DepartmentContactMainActivity extends BaseActivity {

    @Override
    public String getPageName() {
        return DepartmentContactMainActivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        // A restored activity keeps its stack.
        if (savedInstanceState == null) {
            MemberStackFragment stack = new MemberStackFragment();
            stack.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.container, stack).commit();
        }
    }

    /**
     * The page stack, with its action bar, starting at the department's members.
     */
    public static class MemberStackFragment extends BaseStackFragment {
        @Override
        public boolean isActionBarEnabled() {
            return true;
        }

        @Override
        protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
            View view = super.createView(inflater, savedInstanceState);
            if (getFragmentStackManager().getSize() == 0) {
                FragmentRedirector.openDepartmentMembers(getFragmentStackManager(), (Department) getArguments().getSerializable("department"));
            }
            return view;
        }
    }
}
