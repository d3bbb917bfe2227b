/*
 * Hosts a stack of fragments inside this view and lets the top one be dragged away by touch.
 * showFragment adds each fragment to the FragmentManager under a tag built from this container's
 * prefix, then pushes it on fragmentStack. Touch, layout, drawing and scroll steps are passed to a
 * FragSlideDragHelper, whose callbacks come back through InternalSlideListener to hideAndDetach
 * and popFragment. setFragmentManager has to be called before fragments are shown or restored.
 * saveState and restoreState carry the tag list and view id across recreation.
 */
package com.cybezo.widget.fragslide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.cybezo.utils.NullSafeStack;

import java.util.ArrayList;

public class FragSlideContainerView extends FrameLayout {

    /**
     * Static, so one creator makes tags for every container; each tag is built from the
     * FragmentManager and this container's prefix.
     */
    private static IdtTagCreator tagCreator = new IdtTagCreator(2131439616);

    private FragmentManager fragmentManager;

    /**
     * Index 0 is the bottom. Entries are pushed in pushFragment and restoreState and popped in
     * popFragment and popToWithAnimation.
     */
    final NullSafeStack<Fragment> fragmentStack = new NullSafeStack<>();

    /**
     * Set by setFragmentManager. It makes the tag prefix and the saved-state keys distinct for
     * each container.
     */
    private String tag = "";

    OnFragSlideListener slideListener;

    /**
     * Built by a field initializer, which runs before the constructor body, so init() can already
     * pass it to the drag helper.
     */
    private OnFragSlideInternalListener internalListener = new InternalSlideListener(this);

    /**
     * When true, transactions are committed with FragmentTransaction#commitNowAllowingStateLoss
     * instead of FragmentTransaction#commitNow.
     */
    private boolean allowStateLoss = false;

    /**
     * When true, the fragment two levels below the top of the stack is detached while sliding
     * and attached again when it comes back into use.
     */
    private boolean needDetachThirdFragment = false;


    public FragSlideContainerView(Context context) {
        super(context);
        init();
    }

    public FragSlideContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FragSlideContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Both variants run the transaction synchronously, so the FragmentManager matches the stack as
     * soon as this returns.
     */
    private void commitTransaction(FragmentTransaction transaction){
        if(allowStateLoss){
            transaction.commitNowAllowingStateLoss();
        } else {
            transaction.commitNow();
        }
    }

    /**
     * restoreState uses this to skip saved tags without this container's prefix; null and empty
     * tags are rejected.
     */
    private boolean isSlideTag(String tag) {
        return !TextUtils.isEmpty(tag) && tag.startsWith(getPrefixTag());
    }


    private void init() {
        // An id is needed because pushFragment adds fragments into the container with getId().
        if (getId() == NO_ID) {
            final int id;
            // generateViewId exists only from API 17. Older versions derive an id from a fixed
            // constant plus the hash code.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                id = generateViewId();
            } else {
                id = 2131439616 + super.hashCode();
            }
            setId(id);
        }
        // Several methods call dragHelper without a null check, so every constructor creates it.
        dragHelper = new FragSlideDragHelper(this, internalListener);
    }


    /**
     * Adding is refused while a slide is running unless the stack is empty. Animation is turned
     * off for the first fragment, so showFragment(f, true) on an empty stack opens without
     * animation. The commit comes before the push and the open call, so the fragment is already in
     * the manager when the helper opens it.
     */
    private void pushFragment(Fragment fragment, boolean animate) {
        Fragment topFragment = fragmentStack.peek();
        if (topFragment != null && dragHelper.isSliding()) return;
        if (fragment == null) return;
        animate = animate && topFragment != null;
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(getId(), fragment, getFragmentTag());
        commitTransaction(transaction);
        fragmentStack.push(fragment);
        dragHelper.open(animate);

    }

    /**
     * Returns the top fragment only when the manager is usable, no slide is running, and both the
     * top and the fragment below it are present; otherwise it returns null, which closeSlide reads
     * as nothing to close. As a side effect it makes the fragment below the top visible again,
     * undoing the INVISIBLE that hideAndDetach sets.
     */
    final Fragment getCurrentFragment() {
        if (fragmentManager == null) return null;
        if (fragmentManager.isDestroyed()) return null;
        if (dragHelper.isSliding()) return null;
        Fragment topFragment = fragmentStack.peek();
        Fragment lastFragment = fragmentStack.peek(1);

        if (topFragment != null && lastFragment != null) {
            View contentView = lastFragment.getView();
            if(contentView != null) contentView.setVisibility(VISIBLE);
            return topFragment;
        }

        return null;
    }


    /**
     * remove top fragment
     */
    public final void popFragment() {
        if (fragmentManager == null) return;
        if (fragmentManager.isDestroyed()) return;
        // Reached from the listener's onPopped. The transaction is committed even when the stack
        // was empty and nothing is removed.
        Fragment topFragment = fragmentStack.pop();
        Fragment currentFragment = fragmentStack.peek();
        // After the pop, peek(1) is the fragment that sat two below the old top, which
        // hideAndDetach may have detached. It now sits behind the new top, so it is attached
        // again.
        Fragment thirdFragment = fragmentStack.peek(1);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (topFragment != null) {
            transaction.remove(topFragment);
        }

        if (needDetachThirdFragment && thirdFragment != null && thirdFragment.isDetached()) {
            transaction.attach(thirdFragment);
        }
        commitTransaction(transaction);

    }

    final void hideAndDetach() {
        if (fragmentManager == null) return;
        if (fragmentManager.isDestroyed()) return;
        Fragment currentFragment = fragmentStack.peek();
        Fragment lastFragment = fragmentStack.peek(1);
        Fragment thirdFragment = fragmentStack.peek(2);
        // INVISIBLE keeps the view's place in the layout but stops it from drawing while the top
        // fragment slides.
        if (lastFragment != null) {
            View contentView = lastFragment.getView();
            if(contentView != null)contentView.setVisibility(INVISIBLE);
        }
        // The isDetached check prevents a second detach from being queued if this runs again
        // before the fragment is reattached.
        if ( needDetachThirdFragment && thirdFragment != null  && !thirdFragment.isDetached()  ) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.detach(thirdFragment);
            commitTransaction(transaction);

        }
    }


    private String getFragmentTag() {
        return tagCreator.createTag(fragmentManager, getPrefixTag());
    }

    private String getPrefixTag() {
        return "FRAG_SLIDE_" + tag;
    }

    /**
     * Pop up multiple Fragments
     *
     * @param index the Index of Fragment, the bottom of the stack is 0
     *
     */
    @SuppressWarnings("unused")
    public void popTo(int index) {
        popToWithAnimation(index, true);
    }

    @SuppressWarnings("unused")
    public void popToWithAnimation(int index, boolean animate) {
        // size is the top index, for example 4 for five fragments. An index at or above it, or a
        // negative index, leaves the stack unchanged.
        int size = getSize() - 1;

        if (index >= size || index < 0) return;
        // The top fragment is held aside while everything between it and index is removed, and
        // then it is pushed back. With five fragments and index 1, entries 3 and 2 are removed and
        // the stack becomes [0, 1, old top].
        Fragment latestFragment = fragmentStack.pop();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        while (fragmentStack.size() > index + 1) {
            Fragment needRemove = fragmentStack.pop();
            if (needRemove == null) continue;
            fragmentTransaction.remove(needRemove);
        }

        // This is the fragment at index, which ends up directly behind the restored top.
        Fragment thirdFragment = fragmentStack.peek();

        fragmentStack.push(latestFragment);

        if (needDetachThirdFragment && thirdFragment != null && thirdFragment.isDetached()) {
            fragmentTransaction.attach(thirdFragment);
        }
        commitTransaction(fragmentTransaction);
        // The old top stays in place, and the drag helper is asked to close it, with or without
        // animation.
        closeSlide(animate);
    }

    private FragSlideDragHelper dragHelper;

    public void setSlideShadow(Drawable shadowBg, int distance) {
        dragHelper.setShadowDrawable(shadowBg);
        dragHelper.setShadowDistance(distance);
    }


    /**
     * Only non-null fragments are saved, and restoreState pushes them back in this list order.
     * Both keys come from the prefix, so the same tag must be set before restoring.
     */
    public void saveState(Bundle outState) {
        final ArrayList<String> fragTags = new ArrayList<>();

        for (Fragment fragment : fragmentStack) {
            if (fragment == null) continue;
            fragTags.add(fragment.getTag());
        }
        outState.putStringArrayList(getPrefixTag(), fragTags);
        outState.putInt(getPrefixTag() + "_view_id", getId());
    }

    @SuppressWarnings("unused")
    public void showFragment(final Fragment fragment) {
        showFragment(fragment, true);
    }


    public void showFragment(final Fragment fragment, final boolean slideAnim) {
        if (fragmentManager == null) return;
        if (fragmentManager.isDestroyed()) return;
        pushFragment(fragment, slideAnim);
    }


    @SuppressWarnings("unused")
    public void setFragmentManager(FragmentManager fragmentManager, String tag) {
        this.fragmentManager = fragmentManager;
        this.tag = tag;
    }

    @SuppressWarnings("unused")
    public boolean isOpened() {
        return dragHelper.isOpened();
    }

    /**
     * Returns false, without calling the helper, when getCurrentFragment finds no usable manager,
     * a running slide, or no fragment below the top.
     */
    public boolean closeSlide(boolean needAnimation) {
        if (getCurrentFragment() == null) return false;
        dragHelper.close(needAnimation);
        return true;
    }

    /**
     * Index 0 is the bottom of the stack.
     */
    public Fragment getFragment(int index) {
        return fragmentStack.get(index);
    }


    public void restoreState(Bundle savedInstanceState) {
        // Nothing changes when there is no bundle or no saved tag list under this container's
        // prefix.
        if (savedInstanceState == null) return;
        ArrayList<String> fragTags = null;
        if (savedInstanceState.containsKey(getPrefixTag())) {
            fragTags = savedInstanceState.getStringArrayList(getPrefixTag());
        }
        if (fragTags == null || fragTags.isEmpty()) return;
        int originViewId = savedInstanceState.getInt(getPrefixTag() + "_view_id");
        // Fragments were added with this view's id as their container, so the saved id is put back
        // when the current one differs.
        if (originViewId > 0 && originViewId != getId()) {
            setId(originViewId);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && originViewId >= generateViewId()) {

            }
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Tags are pushed in their saved order. Tags without the prefix, and tags the manager no
        // longer holds, are skipped.
        for (String fragTag : fragTags) {
            if (!isSlideTag(fragTag)) continue;
            Fragment fragment = fragmentManager.findFragmentByTag(fragTag);
            if (fragment == null) continue;
            fragmentStack.push(fragment);
            // When detaching is enabled, every restored fragment is attached. Otherwise only the
            // top two are attached below.
            if(needDetachThirdFragment){
                transaction.attach(fragment);
            }
        }
        // If no fragment was found, no transaction is committed.
        if (fragmentStack.empty()) return;
        Fragment topFragment = fragmentStack.peek();
        Fragment lastFragment = fragmentStack.peek(1);

        if (topFragment != null && !needDetachThirdFragment)  {
            transaction.attach(topFragment);
        }
        if (lastFragment != null && !needDetachThirdFragment){
            transaction.attach(lastFragment);
        }
        commitTransaction(transaction);
    }


    @Override
    public void computeScroll() {
        super.computeScroll();
        if (dragHelper.continueSettling()) {

        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The helper draws after the children, so anything it paints appears over them.
        super.dispatchDraw(canvas);
        dragHelper.dispatchDraw(canvas);
    }

    @SuppressWarnings("unused")
    public int getSize() {
        return fragmentStack.size();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Interception and touch handling are both left entirely to the drag helper.
        return dragHelper.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The helper runs after FrameLayout has placed the children.
        dragHelper.onLayout(changed, l, t, r, b);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return dragHelper.onTouchEvent(ev);
    }

    public void setAllowStateLoss(boolean allowStateLoss) {
        this.allowStateLoss = allowStateLoss;
    }

    public void setFadePercent(float fadePercent) {
        dragHelper.setFadePercent(fadePercent);
    }

    /**
     * restoreState also reads this flag to decide which fragments to attach, so set it before
     * restoring.
     */
    public void setNeedDetachThirdFragment(boolean need) {
        needDetachThirdFragment = need;
    }

    public void setOnFragSlideListener(OnFragSlideListener slideListener) {
        this.slideListener = slideListener;
    }

    public void setScrollBehindScale(float scrollBehindScale) {
        dragHelper.setScrollBehindScale(scrollBehindScale);
    }


}
