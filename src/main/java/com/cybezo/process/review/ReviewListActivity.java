/*
 * Lists the reviews of one item and opens a review on tap. onCreate sets up a RecyclerView whose
 * inline adapter reads the reviews list, then loads the reviews for the item passed in the
 * "ItemInfo" extra. A successful answer replaces the list, refreshes the adapter and shows the
 * empty text when nothing came back. Each row shows the review's name and the same state text as
 * the detail page, through ReviewInfoActivity.stateText.
 */
package com.cybezo.process.review;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.framework.BaseActionBarActivity;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageType;
import com.cybezo.model.process.review.ReviewProcess;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.ReviewApi;
import com.cybezo.network.scene.NetCallBack;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.review.ReviewCommentListActivity;
import com.cybezo.xmut.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The reviews of an item (extra "ItemInfo"), newest first (/process/get_list, type 3); a tap opens
 * the review's detail page.
 */
public class ReviewListActivity extends BaseActionBarActivity {
    /**
     * The adapter's only data; it is changed only on the UI thread, inside the load callback.
     */
    private final List<ReviewProcess> reviews = new ArrayList<>();
    private RecyclerView listView;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_list);
        listView = (RecyclerView) findViewById(R.id.review_list);
        emptyView = (TextView) findViewById(R.id.tv_empty);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.review_list_item, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // Declared final so the click listener keeps the review of this binding, even
                // after the holder is recycled for another position.
                final ReviewProcess review = reviews.get(position);
                ((TextView) holder.itemView.findViewById(R.id.tv_review_name)).setText(review.name);
                ((TextView) holder.itemView.findViewById(R.id.tv_review_state)).setText(ReviewInfoActivity.stateText(ReviewListActivity.this, review));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openReview(review.id);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return reviews.size();
            }
        });
        load((BaseItem) getIntent().getSerializableExtra("ItemInfo"));
    }

    @Override
    public boolean setupActionBar() {
        getActionLayoutManager().setParams(ActionLayoutManager.Params.builder().setTitle(getString(R.string.manage_my_review))
                .setBackVisible(true).build());
        return true;
    }

    private void load(BaseItem item) {
        // The response is handled on the UI thread because it mutates the adapter's list and the
        // views.
        NetEngine.request(ReviewApi.getReviewList(1, item)).enqueue(new NetCallBack<DataTypes.ReviewListResponse>() {
            @Override
            public void onSuccess(final DataTypes.ReviewListResponse result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing first means the list shows only the latest response; a null
                        // items field leaves it empty, and the empty text is then shown.
                        reviews.clear();
                        if (result.items != null) {
                            reviews.addAll(result.items);
                        }
                        // Needed because the list was replaced in place; without it the
                        // RecyclerView keeps drawing the old rows.
                        listView.getAdapter().notifyDataSetChanged();
                        emptyView.setVisibility(reviews.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }

            @Override
            public void onFailure(final NetworkException exception) {
                // On failure the list is left as it was and the error goes to the page's exception
                // handling.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleException(exception);
                    }
                });
            }
        });
    }

    /**
     * The detail page takes the review as a review message names it.
     */
    private void openReview(long reviewId) {
        // Builds a message in the same form a review message has, e.g. review id 42 gives type
        // review and object id "review_42", so the comment page can resolve the review from it.
        Message message = new Message();
        message.setType(MessageType.review.name());
        message.setObject_typed_id("review_" + reviewId);
        startActivity(new Intent(this, ReviewCommentListActivity.class).putExtra("message", message));
    }
}
