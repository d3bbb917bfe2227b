/*
 * Shows the participant's header for a collection process: its status, title, description, serial
 * number, dates and originator, with a details container that can be expanded and collapsed. bind
 * fills the fields, resets the holder to collapsed, and posts a measurement that stores in
 * itemHeights the collapsed height and the extra height the full content needs. toggleExpand reads
 * those entries to animate llContainer between the two heights. The click handler and the
 * animation listeners share the expanded and animating flags: clicks are ignored while an
 * animation runs, and expanded flips only when an animation finishes.
 */
package com.cybezo.process.collection.delegate;

import android.animation.Animator;
import android.graphics.Color;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.anim.CybezoAnimationUtils;
import com.cybezo.baseutils.TimeUtils;
import com.cybezo.model.process.CollectionProcess;
import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.xmut.R;

import java.util.ArrayList;
import java.util.List;

class ParticipantCollectInfoHeaderDelegate$ViewHolder extends RecyclerView.ViewHolder {
    @ViewBind(R.id.iv_status)
    private ImageView ivStatus;
    @ViewBind(R.id.tv_status)
    private TextView tvStatus;
    @ViewBind(R.id.tv_title)
    private TextView tvTitle;
    @ViewBind(R.id.tv_description)
    private TextView tvDescription;
    @ViewBind(R.id.tv_collection_id)
    private TextView tvCollectionID;
    @ViewBind(R.id.tv_collection_time)
    private TextView tvCollectionTime;
    @ViewBind(R.id.tv_deadline)
    private TextView tvDeadline;
    @ViewBind(R.id.tv_collection_originator)
    private TextView tvCollectionOriginator;
    @ViewBind(R.id.tv_expand)
    TextView tvExpand;
    @ViewBind(R.id.iv_expand)
    ImageView ivExpand;
    @ViewBind(R.id.ll_container)
    ViewGroup llContainer;
    @ViewBind(R.id.ll_expand)
    private View llExpand;
    /**
     * True only after an expand animation has finished; each bind resets it to false.
     */
    boolean expanded;
    /**
     * Set when an animation starts and cleared when it ends or is cancelled; clicks on the expand
     * control are ignored while it is set.
     */
    boolean animating;

    final ParticipantCollectInfoHeaderDelegate delegate;
    /**
     * Entry 0 is the collapsed measured height and entry 1 is the extra height of the full
     * content; both are written by the runnable posted from bind, and toggleExpand assumes they
     * exist.
     */
    List<Integer> itemHeights;

    public ParticipantCollectInfoHeaderDelegate$ViewHolder(ParticipantCollectInfoHeaderDelegate delegate, View view) {
        super(view);
        this.delegate = delegate;
        ViewBinder.bind(this, view);
        itemHeights = new ArrayList<>();
        llExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dropping clicks during an animation keeps two height animations from running on
                // llContainer at the same time.
                if (!animating) {
                    toggleExpand();
                }
            }
        });
        // A click listener makes the container clickable, so taps inside it are consumed here and
        // do nothing.
        llContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nothing
            }
        });
    }

    /**
     * Collapsing animates back to entry 0 and expanding animates to the sum of the entries: a list
     * of [200, 150] expands to 350 and collapses to 200.
     */
    final void toggleExpand() {
        if (expanded) {
            int height = itemHeights.get(0);
            CybezoAnimationUtils.animateHeight(llContainer, height, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    tvExpand.setText(delegate.context.getString(R.string.view_all));
                    ivExpand.setImageResource(R.drawable.vector_arrow_down);
                    animating = false;
                    // The label, icon and flag change only when the animation ends; a cancel
                    // clears animating but leaves expanded at its earlier value.
                    expanded = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else {
            // Because entry 1 holds the full height minus the collapsed height, this sum equals
            // the full measured height.
            int heightEnd = 0;
            for (int i = 0; i < itemHeights.size(); i++) {
                heightEnd += itemHeights.get(i);
            }
            CybezoAnimationUtils.animateHeight(llContainer, heightEnd, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    tvExpand.setText(delegate.context.getString(R.string.collapse));
                    ivExpand.setImageResource(R.drawable.vector_arrow_up);
                    animating = false;
                    expanded = true;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    public void bind(CollectionProcess process) {
        tvTitle.setText(process.name);
        // Closed or expired is checked before validity, so a closed but invalid process shows as
        // closed in red; only a process that is neither and is invalid shows the grey invalid
        // state.
        if (process.is_expired || process.is_closed) {
            // mutate() gives this view its own drawable state, so the tint does not carry over to
            // other views that use the same drawable.
            DrawableCompat.setTint(ivStatus.getDrawable().mutate(), Color.parseColor("#ff5555"));
            tvStatus.setTextColor(Color.parseColor("#ff5555"));
            tvStatus.setText(delegate.context.getString(process.is_closed ? R.string.collection_closed : R.string.is_expired));
        } else if (process.is_valid) {
            DrawableCompat.setTint(ivStatus.getDrawable().mutate(), Color.parseColor("#00cf72"));
            tvStatus.setTextColor(Color.parseColor("#00cf72"));
            tvStatus.setText(delegate.context.getString(R.string.in_progress));
        } else {
            DrawableCompat.setTint(ivStatus.getDrawable().mutate(), Color.parseColor("#dbdcdd"));
            tvStatus.setTextColor(Color.parseColor("#dbdcdd"));
            tvStatus.setText(delegate.context.getString(R.string.is_invalid));
        }
        // TextUtils.isEmpty treats null as empty, so the description view is hidden in both cases.
        if (TextUtils.isEmpty(process.description)) {
            tvDescription.setVisibility(View.GONE);
        } else {
            tvDescription.setVisibility(View.VISIBLE);
            tvDescription.setText(process.description);
        }
        tvCollectionID.setText(process.serial_number);
        tvCollectionTime.setText(TimeUtils.formatTime(process.created * 1000L));
        if (process.expired <= 0) {
            tvDeadline.setText(delegate.context.getString(R.string.none));
        } else {
            tvDeadline.setText(TimeUtils.formatTime(process.expired * 1000L));
        }
        // process.user is dereferenced and must not be null.
        tvCollectionOriginator.setText(process.user.getName());

        // A recycled holder may have been expanded for an earlier item, so the label, icon and
        // flag are reset to collapsed on every bind.
        tvExpand.setText(delegate.context.getString(R.string.view_all));
        ivExpand.setImageResource(R.drawable.vector_arrow_down);
        expanded = false;
        // Posting the measurement waits until the view has been laid out, so getMeasuredHeight
        // returns the real collapsed height.
        llContainer.post(new Runnable() {
            @Override
            public void run() {
                // Keep the collapsed height, then measure the full height to get the extra height of the expanded state
                itemHeights.clear();
                itemHeights.add(llContainer.getMeasuredHeight());
                // Remeasuring with AT_MOST bounds taken from the parent's size lets the container
                // report its natural full height, capped by the parent.
                llContainer.measure(View.MeasureSpec.makeMeasureSpec(((View) llContainer.getParent()).getWidth(), View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(((View) llContainer.getParent()).getHeight(), View.MeasureSpec.AT_MOST));

                itemHeights.add(llContainer.getMeasuredHeight() - itemHeights.get(0));
                // The expand control is shown only when the full content is taller than the
                // collapsed view; equal heights give 0 and hide it.
                llExpand.setVisibility((llContainer.getMeasuredHeight() - itemHeights.get(0)) > 0 ? View.VISIBLE : View.GONE);
            }
        });

    }
}
