/*
 * Places every adapter item in rows from left to right, wrapping whenever the running width passes
 * the width inside the horizontal padding. onMeasure walks all items to add up the tallest height
 * of each row. onLayoutChildren scraps and re-adds every item on each pass and places them with
 * the same wrap rule, so no views are recycled while scrolling.
 */
package com.cybezo.widget.layoutmanager;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView.LayoutManager;
import android.support.v7.widget.RecyclerView.LayoutParams;
import android.support.v7.widget.RecyclerView.Recycler;
import android.support.v7.widget.RecyclerView.State;
import android.view.View;
import android.view.ViewGroup;

/**
 * Places items left to right and starts a new row when the next item would pass the available
 * width, which is the total width less the right and left padding.
 */
@SuppressWarnings("unused")
public class LinebreakLayoutManager extends LayoutManager {

    @Override
    public LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The height is the sum of each row's tallest item. With an available width of 100 and items
     * of 60x20, 30x40 and 50x10, the first two share a row of height 40 and the third wraps to a
     * new row, giving 50.
     */
    @Override
    public void onMeasure(Recycler recycler, State state, int widthSpec,
                                          int heightSpec) {
        //The biggest height
        int height = 0;
        //The width used and we check if inside the available space
        int lineWidth = 0;
        //The max height per line that we add at the end
        int lineHeight = 0;
        int availableWidth = View.MeasureSpec.getSize(widthSpec) - getPaddingRight() - getPaddingLeft();

        for (int i = 0; i < getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            Rect decorRect = new Rect();
            calculateItemDecorationsForChild(child, decorRect);
            int widthMeasureSpec =
                    getChildMeasureSpec(View.MeasureSpec.getSize(widthSpec),
                            View.MeasureSpec.getMode(widthSpec),
                            getLeftDecorationWidth(child) + getRightDecorationWidth(child),
                            lp.width, false);

            int heightMeasureSpec =
                    getChildMeasureSpec(View.MeasureSpec.getSize(heightSpec),
                            View.MeasureSpec.getMode(heightSpec),
                            getTopDecorationHeight(child) + getBottomDecorationHeight(child),
                            lp.height, false);

            // Measure
            child.measure(widthMeasureSpec, heightMeasureSpec);


            int viewWidth = getDecoratedMeasuredWidth(child);
            int viewHeight = getDecoratedMeasuredHeight(child);
            // The item is added to the running width first. If that passes the available width,
            // the item starts the next row on its own.
            lineWidth = lineWidth + viewWidth;
            if (lineWidth > availableWidth) {
                height = height + viewHeight;
                // Start a newLine
                lineWidth = 0 + viewWidth;
                lineHeight = viewHeight;

            } else {

                // Swaps the current row's height in the total for the larger of that height and
                // this item's height.
                height = height - lineHeight + Math.max(lineHeight, viewHeight);
                lineHeight = Math.max(lineHeight, viewHeight);
            }
        }

        // Available width plus both paddings gives back the full spec width.
        setMeasuredDimension(getPaddingRight() + availableWidth + getPaddingLeft(),height);


    }



    @Override
    public void onLayoutChildren(Recycler recycler, State state) {
        // Pre-layout is skipped, so no predictive-animation positions are produced.
        if (state.isPreLayout()) {
            return;
        }

        // Every attached view is scrapped and all items are added again, so each item is laid out
        // once per pass.
        detachAndScrapAttachedViews(recycler);

        View view;
        int left = 0;
        int top = 0;
        int right;
        int bottom;
        int width;
        int height;
        int maxHeight = 0;
        int availableWidth = getWidth() - getPaddingRight() - getPaddingLeft();
        // check holds the right edge of the current row so far, measured from inside the left
        // padding.
        int check = 0;

        for(int i = 0; i < getItemCount(); i = i + 1){
            view = recycler.getViewForPosition(i);
            addView(view);

            // No width is counted as used, so each child is measured against the full width.
            measureChildWithMargins(view, 0, 0);
            width = getDecoratedMeasuredWidth(view);
            height = getDecoratedMeasuredHeight(view);

            check += width;
            // check == width is true for the first item of a row, so an item wider than the
            // available width still takes a row by itself. For example, with an available width of
            // 100 and widths 60 then 50, check reaches 110, so the 50-wide item wraps to left 0.
            if(check <= availableWidth || check == width){
                left = check - width;
                right = check;
                bottom = top + height;
                // x positions are shifted right by the left padding. Rows start at top 0.
                layoutDecorated(view, left + getPaddingLeft(), top, right + getPaddingLeft(), bottom);
                maxHeight = (maxHeight < height)? height : maxHeight;
            } else {
                // a zero-height previous line still advances by this view's height
                if(maxHeight == 0) {maxHeight = height;}
                // top moves down by the tallest item of the finished row, and maxHeight then
                // restarts from this item.
                top += maxHeight;
                check = width;
                left = check - width;
                right = check;
                bottom = top + height;
                layoutDecorated(view, left + getPaddingLeft(), top, right + getPaddingLeft(), bottom);
                maxHeight = height;
            }

        }

    }


}
