package com.cybezo.framework.fragmentstack;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FragmentStackManagerTest {

    public static class StackActivity extends BaseActivity implements FragmentStackManageInterface {
        FragmentStackManager stackManager;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            stackManager = new FragmentStackManager(this, getSupportFragmentManager());
            stackManager.registerAction("action_detail", DetailPage.class);
            setContentView(stackManager.createContainerView("test_stack"));
            stackManager.startFragment(new FragmentIntent(RootPage.class).mode(1));
        }

        @Override
        public FragmentStackManager getFragmentStackManager() {
            return stackManager;
        }

        @Override
        public void onBackPressed() {
            if (!stackManager.handleBackPressed()) {
                super.onBackPressed();
            }
        }
    }

    public static class RootPage extends BaseFragment {
        boolean visible;

        @Override
        protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
            return new TextView(getContext());
        }

        @Override
        public void onVisibilityChanged(boolean visible, Bundle savedInstanceState) {
            this.visible = visible;
        }
    }

    public static class DetailPage extends BaseFragment {
        @Override
        protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
            TextView view = new TextView(getContext());
            view.setText(getArguments().getString("name"));
            return view;
        }
    }

    @Test
    public void aPageStartedByActionIsPushedAndBackReturnsToTheRoot() {
        ActivityController<StackActivity> controller = Robolectric.buildActivity(StackActivity.class).setup();
        StackActivity activity = controller.get();
        RootPage root = (RootPage) activity.stackManager.getCurrentFragment();
        assertTrue(root.visible);

        Bundle bundle = new Bundle();
        bundle.putString("name", "Reports");
        root.startFragment(new FragmentIntent("action_detail").bundle(bundle).mode(1));
        BaseFragment detail = activity.stackManager.getCurrentFragment();
        assertTrue(detail instanceof DetailPage);
        assertTrue(root.isHidden());
        assertFalse(root.visible);

        activity.onBackPressed();
        assertSame(root, activity.stackManager.getCurrentFragment());
        assertFalse(detail.isAdded());
        assertTrue(root.visible);

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
