/*
 * Holds the views of a download-style progress dialog body. createView inflates the layout and
 * keeps the bar and the subtitle, bind fills the subtitle from a DialogBuilder, and the progress
 * setters update the bar afterwards. Calls made before createView leave the bar untouched, and
 * getProgress returns 0 until then.
 */
package com.cybezo.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cybezo.dialog.base.DialogBuilder;
import com.cybezo.dialog.base.IDialogContentHolder;
import com.cybezo.xmut.R;

public class ProgressHolder extends IDialogContentHolder {
    private String title;
    private ProgressBar progressBar;
    private String subTitle;
    private TextView subtitleView;

    public ProgressHolder(Context context) {
        super(context);
    }

    public int getProgress() {
        return this.progressBar != null?this.progressBar.getProgress():0;
    }

    @Override
    public View createView(Context context) {
        View progressView = LayoutInflater.from(context).inflate(R.layout.dialog_file_download, null);
        this.subtitleView = (TextView)progressView.findViewById(R.id.progressSubtitle);
        this.progressBar = (ProgressBar)progressView.findViewById(R.id.download_progress);
        return progressView;
    }

    public void setProgress(int progress) {
        if(this.progressBar != null) {
            this.progressBar.setProgress(progress);
        }

    }

    /**
     * Multiplies before dividing, in long arithmetic, to keep integer precision: cur 512 and total
     * 2048 give 100*512/2048 = 25. A total of 0 or less gives 0 and avoids dividing by zero.
     */
    public void updateProgress(long cur, long total) {
        if(total > 0L) {
            this.setProgress((int)(100L * cur / total));
        } else {
            this.setProgress(0);
        }

    }

    @Override
    public void bind(ViewGroup contentView, DialogBuilder builder) {
        this.title = builder.title;
        this.subTitle = builder.subTitle;
        if(!TextUtils.isEmpty(this.subTitle)) {
            this.subtitleView.setText(this.subTitle);
        } else {
            this.subtitleView.setVisibility(View.GONE);
        }

    }

    public void setProgressVisible(boolean visible) {
        if(this.progressBar != null) {
            // 0 and 8 are View.VISIBLE and View.GONE.
            this.progressBar.setVisibility(visible?0:8);
        }

    }
}
