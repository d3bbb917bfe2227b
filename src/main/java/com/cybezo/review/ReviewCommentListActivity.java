/*
 * Shows the comments of the review that a message refers to, hosting ReviewCommentListFragment in
 * a single container. onCreate reads the "message" extra. On a first start, or when no fragment is
 * found after recreation, it creates the fragment from the message's review ID and unread count.
 * Otherwise it reuses the restored one. The fragment sets up the action bar.
 */
package com.cybezo.review;

import android.content.Intent;
import android.os.Bundle;

import com.cybezo.model.message.Message;
import com.cybezo.workbench.message.BaseMessageDetailActivity;
import com.cybezo.xmut.R;

@Deprecated
public class ReviewCommentListActivity extends BaseMessageDetailActivity {


    private ReviewCommentListFragment commentListFragment;

    /**
     * Read from the intent in onCreate and given to the base class through getMessage.
     */
    private Message message;

    @Override
    public String getPageName() {
        return ReviewCommentListActivity.class.getSimpleName();
    }

    @Override
    protected Message getMessage() {
        return message;
    }

    @Override
    public boolean setupActionBar() {
        // The list sets up the bar: its title, and Edit for the inviter.
        commentListFragment.setupActionLayout(getActionLayoutManager());
        return true;
    }

    /**
     * The edit page is opened by this page; its answer (request 8) goes to the list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are handled only by the base class.
        if (requestCode == 8) {
            commentListFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        message = (Message) getIntent().getSerializableExtra("message");

        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up again rather than added a second time.
        if (savedInstanceState != null) {
            commentListFragment = (ReviewCommentListFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
        if (savedInstanceState == null || commentListFragment == null) {
            commentListFragment = new ReviewCommentListFragment();
            // The review ID and unread count come from the message extra, which must be set by
            // whoever opens this screen.
            commentListFragment.setArguments(ReviewCommentListFragment.newArguments(message.getReviewID(), message.getUnread_count()));
            getSupportFragmentManager().beginTransaction().replace(R.id.container, commentListFragment).commit();
        }
    }

}
