/*
 * Builds a breadcrumb row inside the given ViewGroup. The constructor styles the container and
 * stores the colours and the arrow resource. setItemLayout must be called before setPath, because
 * setPath inflates that layout for every entry and casts it to TextView. Each setPath call clears
 * all crumbs and rebuilds them; subclasses supply only the title text.
 */
package com.cybezo.contacts.departmentlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * A path shown as a row of crumbs in a ViewGroup: one view of the item layout per entry, titled by
 * getTitle, followed by the arrow; the last entry is drawn in the default colour, the others in the
 * clickable colour.
 */
public abstract class BasePathTitleHolder<T> {
    protected final Context context;
    private final ViewGroup container;
    private final int titleTextClickAbleColor;
    private final int titleTextDefaultColor;
    private final int titleArrowRes;
    private int itemLayout;
    private boolean itemClickable = true;

    public BasePathTitleHolder(View view, int titleBgHeight, int titleBgColor, int titleTextClickAbleColor,
                               int titleTextDefaultColor, int titleArrowRes, int titlePadding) {
        this.context = view.getContext();
        this.container = (ViewGroup) view;
        this.titleTextClickAbleColor = titleTextClickAbleColor;
        this.titleTextDefaultColor = titleTextDefaultColor;
        this.titleArrowRes = titleArrowRes;
        view.setBackgroundColor(titleBgColor);
        // A height of 0 or less keeps the layout's own height. The view must already have layout
        // params when this line runs.
        if (titleBgHeight > 0) {
            view.getLayoutParams().height = titleBgHeight;
        }
    }

    public abstract String getTitle(T data);

    public void setItemLayout(int itemLayout) {
        this.itemLayout = itemLayout;
    }

    public void setItemClickable(boolean itemClickable) {
        this.itemClickable = itemClickable;
    }

    public void setPath(T root, List<T> path) {
        container.removeAllViews();
        for (int i = 0; i < path.size(); i++) {
            T entry = path.get(i);
            TextView crumb = (TextView) LayoutInflater.from(context).inflate(itemLayout, container, false);
            crumb.setText(getTitle(entry));
            // Worked: for a path of three entries, indexes 0 and 1 get the clickable colour and
            // the arrow, and index 2 gets the default colour and no arrow. An empty path leaves
            // the container empty.
            boolean last = i == path.size() - 1;
            crumb.setTextColor(last ? titleTextDefaultColor : titleTextClickAbleColor);
            if (!last) {
                crumb.setCompoundDrawablesWithIntrinsicBounds(0, 0, titleArrowRes, 0);
            }
            // Applied to every crumb, the last one included; no click listener is attached here.
            crumb.setClickable(itemClickable);
            container.addView(crumb);
        }
    }
}
