/*
 * Subclasses pick the name to show and call bind with a record; bind sets every view from the
 * record's state each time, so a recycled row never keeps another record's look. The divider is
 * set from outside and returned for any position to the list's divider decoration.
 */
package com.cybezo.transfer.holder;

import adapterdelegates.ListDividerItemDecoration;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cybezo.model.transfer.TransferUpdateable;
import com.cybezo.xmut.R;

/**
 * A row of the transfer list: the file name, its state (waiting, progress, failed, done), a
 * progress bar while it transfers and a close button until it is done.
 */
public abstract class TransportHolder extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface {
    public interface CloseClickListener {
        void onCloseClick(View view);
    }

    protected final Context context;
    private final TextView nameView;
    private final TextView stateView;
    private final ProgressBar progressBar;
    private final View closeView;
    private Drawable divider;

    TransportHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        nameView = (TextView) itemView.findViewById(R.id.text_name);
        stateView = (TextView) itemView.findViewById(R.id.text_state);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
        closeView = itemView.findViewById(R.id.btn_close);
    }

    protected void bind(String name, TransferUpdateable record) {
        nameView.setText(name);
        // A total of 0 or less gives 0 and avoids dividing by zero; current 512 of total 2048
        // gives 512 * 100 / 2048 = 25.
        int percent = record.total > 0 ? (int) (record.current * 100 / record.total) : 0;
        progressBar.setVisibility(record.isInProgress() ? View.VISIBLE : View.GONE);
        progressBar.setProgress(percent);
        // Done wins over failed, failed over in progress; a record in none of these states shows
        // as waiting.
        if (record.isSucceed()) {
            stateView.setText(R.string.transfer_done);
        } else if (record.isFault()) {
            stateView.setText(R.string.transfer_failed);
        } else if (record.isInProgress()) {
            // In progress the state text is the same percent as the bar, such as "25%".
            stateView.setText(percent + "%");
        } else {
            stateView.setText(R.string.transfer_waiting);
        }
        // The close button stays for every state but done.
        closeView.setVisibility(record.isSucceed() ? View.GONE : View.VISIBLE);
    }

    /**
     * The listener is called on each click, so it must not be null.
     */
    public void setCloseClickListener(final CloseClickListener listener) {
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCloseClick(v);
            }
        });
    }

    public void setDivider(Drawable divider) {
        this.divider = divider;
    }

    @Override
    public Drawable getDivider(int position) {
        return divider;
    }
}
