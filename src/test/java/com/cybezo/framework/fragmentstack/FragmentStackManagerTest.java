/*
 * Tests FragmentStackManager through StackActivity. That activity builds a manager on its support
 * fragment manager, maps an action name to DetailPage, uses the manager's container view as its
 * content and starts RootPage. Pages are pushed with FragmentIntent either by class or by action.
 * The tests check visibility callbacks, hidden state, back handling, swipe-back and stack size.
 * settle and swipeRight drive time and touch by hand so that slide animations and the swipe
 * gesture finish inside each test.
 */
package com.cybezo.framework.fragmentstack;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FragmentStackManagerTest {

    public static class StackActivity extends BaseActivity implements FragmentStackManageInterface {
        /**
         * Package-visible so the tests can read the stack directly.
         */
        FragmentStackManager stackManager;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // registerAction maps the action_detail name used by the tests to DetailPage.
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
            // Back goes to the stack first. The activity's default back runs only when
            // handleBackPressed returns false, which the first test sees as the activity
            // finishing.
            if (!stackManager.handleBackPressed()) {
                super.onBackPressed();
            }
        }
    }

    public static class RootPage extends BaseFragment {
        /**
         * Holds the last value passed to onVisibilityChanged, so tests can see whether the root
         * was told it is showing or covered.
         */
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

    public static class FixedPage extends BaseFragment {
        @Override
        protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
            return new TextView(getContext());
        }

        /**
         * Returning false opts this page out of swipe-back.
         */
        @Override
        public boolean isSwipeBackEnabled() {
            return false;
        }
    }

    public static class DetailPage extends BaseFragment {
        @Override
        protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
            TextView view = new TextView(getContext());
            // Reads the name argument, so every push of action_detail here passes a bundle.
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
        // Pushing by action hides the root and tells it that it is no longer visible. settle then
        // lets the detail's slide-in finish before back is pressed.
        root.startFragment(new FragmentIntent("action_detail").bundle(bundle).mode(1));
        BaseFragment detail = activity.stackManager.getCurrentFragment();
        assertTrue(detail instanceof DetailPage);
        assertTrue(root.isHidden());
        assertFalse(root.visible);
        settle(detail);

        // The first back pops the detail, removes it and makes the root visible again. The second
        // back finds nothing to pop, so the activity finishes.
        activity.onBackPressed();
        assertSame(root, activity.stackManager.getCurrentFragment());
        assertFalse(detail.isAdded());
        assertTrue(root.visible);

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Runs the frames a device would draw until the top page's slide has settled.
     */
    private static void settle(BaseFragment page) {
        // The page's parent is the stack container. For up to 100 rounds of 16 ms each (1.6 s),
        // the looper advances and computeScroll runs as a frame would. The loop stops early once
        // the container has no children, and a final idle runs anything still due.
        ViewGroup container = (ViewGroup) page.getView().getParent();
        for (int i = 0; i < 100 && container.getChildCount() > 0; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            container.computeScroll();
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Drags from the left edge of the page's container to the right, then settles.
     */
    private static void swipeRight(BaseFragment page) {
        ViewGroup container = (ViewGroup) page.getView().getParent();
        long time = SystemClock.uptimeMillis();
        // DOWN at x 2 near the left edge, then twelve MOVE events from x 30 to 250 in steps of 20,
        // then UP at 250. All events are at y 100, with event times offset by the x value.
        container.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 2, 100, 0));
        for (int x = 30; x <= 250; x += 20) {
            container.dispatchTouchEvent(MotionEvent.obtain(time, time + x, MotionEvent.ACTION_MOVE, x, 100, 0));
        }
        container.dispatchTouchEvent(MotionEvent.obtain(time, time + 300, MotionEvent.ACTION_UP, 250, 100, 0));
        settle(page);
    }

    @Test
    public void aStackedPageSwipesBackUnlessItDisablesSwipeBack() {
        StackActivity activity = Robolectric.buildActivity(StackActivity.class).setup().get();
        RootPage root = (RootPage) activity.stackManager.getCurrentFragment();
        // A push with no mode or animation options; settle lets its slide finish before the swipe.
        root.startFragment(new FragmentIntent(FixedPage.class));
        BaseFragment fixed = activity.stackManager.getCurrentFragment();
        settle(fixed);
        swipeRight(fixed);
        // The swipe leaves FixedPage on top and still attached, because it disables swipe-back.
        assertSame(fixed, activity.stackManager.getCurrentFragment());
        assertTrue(fixed.isAdded());

        fixed.startFragment(new FragmentIntent("action_detail").bundle(new Bundle()));
        BaseFragment detail = activity.stackManager.getCurrentFragment();
        settle(detail);
        // DetailPage keeps the default, so the same swipe pops it. It is removed, FixedPage shows
        // again, and two pages remain: the root and FixedPage.
        swipeRight(detail);
        assertSame(fixed, activity.stackManager.getCurrentFragment());
        assertFalse(detail.isAdded());
        assertFalse(fixed.isHidden());
        assertSame(2, activity.stackManager.getSize());
    }

    @Test
    public void backFromAPagePushedOverAClearedStackReturnsToTheClearingPage() {
        StackActivity activity = Robolectric.buildActivity(StackActivity.class).setup().get();
        RootPage root = (RootPage) activity.stackManager.getCurrentFragment();
        root.startFragment(new FragmentIntent("action_detail").bundle(new Bundle()).noAnimation());
        // MODE_CLEAR from the root leaves FixedPage as the only stacked page. noAnimation means no
        // settle is needed before the next push.
        root.startFragment(new FragmentIntent(FixedPage.class).mode(FragmentIntent.MODE_CLEAR).noAnimation());
        BaseFragment fixed = activity.stackManager.getCurrentFragment();
        fixed.startFragment(new FragmentIntent("action_detail").bundle(new Bundle()).noAnimation());
        BaseFragment detail = activity.stackManager.getCurrentFragment();

        // Back pops the detail pushed over the cleared stack and lands on FixedPage, leaving the
        // stack with just that one page.
        activity.onBackPressed();
        assertSame(fixed, activity.stackManager.getCurrentFragment());
        assertFalse(detail.isAdded());
        assertSame(1, activity.stackManager.getSize());
    }
}
