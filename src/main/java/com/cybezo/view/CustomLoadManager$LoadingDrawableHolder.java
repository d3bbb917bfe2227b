/*
 * Builds a list row that holds a CircularProgressDrawable inside a centred ImageView. The public
 * constructor creates the row and the drawable, and the private one wires them together.
 * startLoading and stopLoading only start or stop the drawable's spin, so the caller decides when
 * the row spins.
 */
package com.cybezo.view;

import android.content.Context;
import android.support.v4.widget.CircularProgressDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The loading row: a spinning progress circle in the load view's colours, centred in a row as wide
 * as the list.
 */
class CustomLoadManager$LoadingDrawableHolder extends RecyclerView.ViewHolder {
    private final CircularProgressDrawable drawable;

    CustomLoadManager$LoadingDrawableHolder(Context context, int[] schemeColors) {
        this(new FrameLayout(context), new CircularProgressDrawable(context), schemeColors);
    }

    private CustomLoadManager$LoadingDrawableHolder(FrameLayout row, CircularProgressDrawable drawable, int[] schemeColors) {
        super(row);
        this.drawable = drawable;
        drawable.setStyle(CircularProgressDrawable.DEFAULT);
        // With null or no colours, the drawable keeps its own default colour scheme.
        if (schemeColors != null && schemeColors.length > 0) {
            drawable.setColorSchemeColors(schemeColors);
        }
        // The row is a list item, so it takes RecyclerView.LayoutParams; its MATCH_PARENT width is
        // what lets Gravity.CENTER put the circle in the middle of the list.
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView image = new ImageView(row.getContext());
        image.setImageDrawable(drawable);
        // Converts 8 dp to pixels for the padding above and below the circle: density 2.0 gives 16
        // px, and the cast truncates, so density 1.5 gives 12 px.
        int padding = (int) (8 * row.getResources().getDisplayMetrics().density);
        row.setPadding(0, padding, 0, padding);
        row.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void startLoading() {
        drawable.start();
    }

    public void stopLoading() {
        drawable.stop();
    }
}
