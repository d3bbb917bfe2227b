/*
 * Fills the originator's header row for one collection process: its title, description, serial
 * number, creation time, deadline, who may submit, a status line with a coloured progress ring,
 * and the folder that submissions go to. The owning delegate builds the holder, calls bind on
 * every bind, and may then attach a click listener to the status area. The delegate is kept only
 * for its Context, which is used to look up strings. bind picks one of three status states: an
 * invalid process hides the status block, an expired or closed one is painted red, and any other
 * is painted green with an in-progress label.
 */
package com.cybezo.process.collection.delegate;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cybezo.baseutils.SpannableHelper;
import com.cybezo.baseutils.TimeUtils;
import com.cybezo.model.process.CollectionProcess;
import com.cybezo.view.GapCircleProgressBar;
import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.widget.view.ExpandableTextView;
import com.cybezo.xmut.R;

class OriginatorCollectInfoHeaderDelegate$ViewHolder extends RecyclerView.ViewHolder {

    @ViewBind(R.id.expand_description)
    private ExpandableTextView expandDescription;
    @ViewBind(R.id.tv_title)
    private TextView tvTitle;
    @ViewBind(R.id.circle_progress)
    private GapCircleProgressBar progressBar;
    @ViewBind(R.id.tv_collection_id)
    private TextView tvCollectionID;
    @ViewBind(R.id.tv_collection_time)
    private TextView tvCollectionTime;
    @ViewBind(R.id.tv_deadline)
    private TextView tvDeadline;
    @ViewBind(R.id.tv_collection_type)
    private TextView tvCollectionType;
    @ViewBind(R.id.tv_collection_status)
    private TextView tvCollectionStatus;
    @ViewBind(R.id.ll_collection_status)
    private View llCollectionStatus;
    @ViewBind(R.id.tv_collection_location)
    private TextView tvCollectionLocation;
    @ViewBind(R.id.divider_collection_status)
    private View dividerCollectionStatus;

    /**
     * Shared parent delegate, read only for its context field when resolving string resources.
     */
    final OriginatorCollectInfoHeaderDelegate delegate;

    public OriginatorCollectInfoHeaderDelegate$ViewHolder(OriginatorCollectInfoHeaderDelegate delegate, View itemView) {
        super(itemView);
        this.delegate = delegate;
        // Every @ViewBind field is read only after this call, so it has to run before bind or
        // setStatusClickListener is used.
        ViewBinder.bind(this, itemView);

    }

    private void setDescription(String description) {
        expandDescription.setText(description);
    }

    public void setStatusClickListener(View.OnClickListener clickListener) {
        llCollectionStatus.setOnClickListener(clickListener);
    }

    public void bind(CollectionProcess process) {
        tvTitle.setText(process.name.replace("\n", ""));
        setDescription(process.description);
        tvCollectionID.setText(String.valueOf(process.serial_number));
        // created is treated as seconds and scaled to milliseconds in long arithmetic, because an
        // int product would overflow: 1,600,000,000 * 1000 does not fit in 32 bits.
        tvCollectionTime.setText(TimeUtils.formatTime(process.created * 1000L));
        // A zero or negative expired value means the process has no deadline, so the "none" string
        // is shown instead of a date.
        if (process.expired <= 0) {
            tvDeadline.setText(delegate.context.getString(R.string.none));
        } else {
            tvDeadline.setText(TimeUtils.formatTime(process.expired * 1000L));
        }
        if (process.is_anonymous) {
            tvCollectionType.setText(delegate.context.getString(R.string.anyone));
        } else {
            tvCollectionType.setText(delegate.context.getString(R.string.designated_members));
        }
        // The order of the checks sets precedence: an invalid process hides the status row and its
        // divider even if it is also closed or expired.
        if (!process.is_valid) {
            llCollectionStatus.setVisibility(View.GONE);
            dividerCollectionStatus.setVisibility(View.GONE);
        } else if (process.is_expired || process.is_closed) {
            llCollectionStatus.setVisibility(View.VISIBLE);
            dividerCollectionStatus.setVisibility(View.VISIBLE);
            // When a process is both closed and expired, the closed label wins.
            tvCollectionStatus.setText(delegate.context.getString(process.is_closed ? R.string.collection_closed : R.string.is_expired));
            tvCollectionStatus.setTextColor(Color.parseColor("#ff5555"));
            progressBar.setProgressColor(Color.parseColor("#ff5555"));
            // Anonymous processes push only finished_count to the ring and leave its max
            // unchanged; designated-member processes also set total_count as the max.
            if (process.is_anonymous) {
                // With no progress data the ring is set to 0 without animating.
                if (process.progress == null) {
                    progressBar.setProgress(0);
                } else if (process.progress.finished_count != progressBar.getCurSize()) {
                    progressBar.setProgress(process.progress.finished_count);
                    progressBar.animateProgress();
                }
            } else {
                if (process.progress == null) {
                    progressBar.setProgress(0);
                } else if (process.progress.total_count != progressBar.getMaxSize() || process.progress.finished_count != progressBar.getCurSize()) {
                    progressBar.setCurAndMaxSize(process.progress.finished_count, process.progress.total_count);
                    progressBar.animateProgress();
                }
            }
        } else {
            llCollectionStatus.setVisibility(View.VISIBLE);
            dividerCollectionStatus.setVisibility(View.VISIBLE);
            tvCollectionStatus.setText(delegate.context.getString(R.string.in_progress));
            tvCollectionStatus.setTextColor(Color.parseColor("#00cf72"));
            progressBar.setProgressColor(Color.parseColor("#00cf72"));
            if (process.is_anonymous) {
                if (process.progress == null) {
                    progressBar.setProgress(0);
                } else if (process.progress.finished_count != progressBar.getCurSize()) {
                    progressBar.setProgress(process.progress.finished_count);
                    progressBar.animateProgress();
                }
            } else {
                if (process.progress == null) {
                    // In the in-progress branch, missing progress for a designated-member process
                    // resets both the current and the max value to 0, while the red branch above
                    // resets only the progress.
                    progressBar.setCurAndMaxSize(0, 0);
                } else if (process.progress.total_count != progressBar.getMaxSize() || process.progress.finished_count != progressBar.getCurSize()) {
                    progressBar.setCurAndMaxSize(process.progress.finished_count, process.progress.total_count);
                    progressBar.animateProgress();
                }
            }
        }
        // Builds the folder label from the localized prefix, a space and the folder name, then
        // highlights only the name in blue; process.item is dereferenced, so it must not be null.
        String save = delegate.context.getString(R.string.save_in_folder) + " " + process.item.name;
        tvCollectionLocation.setText(SpannableHelper.highlight(save, process.item.name, Color.parseColor("#588aff")));
    }
}
