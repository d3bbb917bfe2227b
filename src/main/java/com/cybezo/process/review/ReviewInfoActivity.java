/*
 * Shows a review loaded from its message and sends the user to the action pages. onCreate takes
 * the message from the intent, wires the buttons and calls load. Each load requests the review
 * bundle, and show fills the views on the main thread and keeps the bundle in info. The comment,
 * pass and reject buttons open the input page through openInput. The steps button opens the
 * process page in view mode, and the back button opens it in edit mode. Until the first load
 * succeeds, info is null, so openProcess does nothing and openInput falls back to reviewId.
 */
package com.cybezo.process.review;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cybezo.AppDataCache;
import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.message.Message;
import com.cybezo.model.process.review.BaseReviewNode;
import com.cybezo.model.process.review.ReviewProcess;
import com.cybezo.model.user.Contact;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.ReviewApi;
import com.cybezo.network.scene.NetCallBack;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.process.review.common.ReviewUtils;
import com.cybezo.review.ReviewCommentListActivity;
import com.cybezo.workbench.message.BaseMessageDetailActivity;
import com.cybezo.xmut.R;

import java.util.List;

/**
 * A review with steps, as its review-process message opens it (extra "message"): its state,
 * files and steps, and for a reviewer of the current step pass, reject and send back; anyone in
 * it may comment. Each action's page answers request 8, and the review is loaded again.
 */
public class ReviewInfoActivity extends BaseMessageDetailActivity {
    /**
     * Taken from the intent extra "message"; it must be present, since onCreate reads its review
     * id right away.
     */
    private Message message;
    private long reviewId;
    /**
     * Last bundle shown; null before the first successful load, and replaced by each reload.
     */
    private DataTypes.ReviewInfoBundle info;
    private TextView titleView;
    private TextView stateView;
    private TextView filesView;
    /**
     * Holds the reviewer-only buttons; show hides it for anyone who is not a reviewer of the
     * current step.
     */
    private View actionsView;

    @Override
    protected Message getMessage() {
        return message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_info);
        message = (Message) getIntent().getSerializableExtra("message");
        reviewId = message.getReviewID();
        titleView = (TextView) findViewById(R.id.tv_review_title);
        stateView = (TextView) findViewById(R.id.tv_review_state);
        filesView = (TextView) findViewById(R.id.tv_review_files);
        actionsView = findViewById(R.id.ll_review_actions);
        findViewById(R.id.tv_review_process).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0 is not one that onActivityResult reloads on, so returning from
                // the read-only process view leaves the page as it is.
                openProcess(ReviewProcessActivity.Companion.getVIEW(), 0);
            }
        });
        findViewById(R.id.tv_review_comments).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ReviewInfoActivity.this, ReviewCommentListActivity.class).putExtra("message", message));
            }
        });
        findViewById(R.id.tv_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInput(ReviewAtInputActivity.Companion.getActionComment());
            }
        });
        findViewById(R.id.tv_pass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInput(ReviewAtInputActivity.Companion.getActionPass());
            }
        });
        findViewById(R.id.tv_reject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInput(ReviewAtInputActivity.Companion.getActionReject());
            }
        });
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit mode lets the user pick a step to send the review back to; request code 8
                // makes a successful result reload the review.
                openProcess(ReviewProcessActivity.Companion.getEDIT(), 8);
            }
        });
        load();
    }

    @Override
    public boolean setupActionBar() {
        getActionLayoutManager().setParams(ActionLayoutManager.Params.builder().setTitle(getString(R.string.review_detail))
                .setBackVisible(true).build());
        return true;
    }

    private void load() {
        // Both callbacks post to the UI thread, because show and handleException touch views.
        NetEngine.request(ReviewApi.getReviewInfoBundle(reviewId)).enqueue(new NetCallBack<DataTypes.ReviewInfoBundle>() {
            @Override
            public void onSuccess(final DataTypes.ReviewInfoBundle result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        show(result);
                    }
                });
            }

            @Override
            public void onFailure(final NetworkException exception) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleException(exception);
                    }
                });
            }
        });
    }

    private void show(DataTypes.ReviewInfoBundle result) {
        info = result;
        titleView.setText(result.title);
        StringBuilder files = new StringBuilder();
        if (result.items != null) {
            for (FileItem item : result.items) {
                // Joins the file names with line breaks and no trailing break, e.g. "a.pdf" and
                // "b.doc" give "a.pdf\nb.doc"; a null list leaves the text empty.
                files.append(files.length() > 0 ? "\n" : "").append(item.name);
            }
        }
        filesView.setText(files);
        // A bundle without a process shows an empty state rather than calling stateText, which
        // would read a null process.
        stateView.setText(result.process != null ? stateText(this, result.process) : "");
        BaseReviewNode current = ReviewUtils.getCurrentNode(result.process);
        boolean reviewer = false;
        // The user is a reviewer if any user of the current step has the current user's id. There
        // is no current step once the review has ended, so the actions stay hidden then.
        if (current != null && current.users != null) {
            for (Contact user : current.users) {
                reviewer |= user.id == AppDataCache.getCurrentUser().getId();
            }
        }
        actionsView.setVisibility(reviewer ? View.VISIBLE : View.GONE);
    }

    /**
     * Closed, the step it is at, or how it ended.
     */
    static String stateText(Context context, ReviewProcess process) {
        String[] states = context.getResources().getStringArray(R.array.review_node_states);
        BaseReviewNode current = ReviewUtils.getCurrentNode(process);
        // A closed review reports closed even if one of its steps is still marked as processing.
        if (process.is_closed) {
            return context.getString(R.string.review_closed);
        } else if (current != null) {
            // Shows the current step's sort number together with the processing state label.
            return context.getString(R.string.review_node_title, current.definition_sort, states[BaseReviewNode.STATUS_PROCESSING]);
        }
        List<BaseReviewNode> nodes = process.review == null ? null : process.review.process_definition_history;
        // With no step in progress, the state is the label of the last step's status; no history
        // gives an empty text.
        return nodes == null || nodes.isEmpty() ? "" : states[nodes.get(nodes.size() - 1).status];
    }

    private void openInput(String action) {
        // Sends the id of the step being processed as "reviewId"; before a load, or with no
        // current step, the review's own id is sent instead.
        BaseReviewNode current = ReviewUtils.getCurrentNode(info == null ? null : info.process);
        startActivityForResult(new Intent(this, ReviewAtInputActivity.class).putExtra("action", action)
                .putExtra("reviewId", current != null ? current.id : reviewId), 8);
    }

    private void openProcess(String action, int requestCode) {
        if (info == null || info.process == null) {
            return;
        }
        startActivityForResult(new Intent(this, ReviewProcessActivity.class).putExtra("process", info.process)
                .putExtra("action", action), requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 8 with RESULT_OK reloads; a cancelled action page leaves the shown data as
        // it was.
        if (requestCode == 8 && resultCode == Activity.RESULT_OK) {
            load();
        }
    }
}
