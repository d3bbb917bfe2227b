/*
 * Holds one title row of the folder list: a title text and an optional operate area made of an
 * icon and a text. bind copies a TitleElement onto the views, and the chainable setters it calls
 * each return the holder. setDividerDrawable stores a divider, and the divider decoration reads it
 * back through getDivider, so the decoration shows whatever the last bind assigned. The layout
 * heights captured at construction come back whenever an element carries no height of its own, so
 * a recycled row does not keep an earlier row's height.
 */
package com.cybezo.folderlist.adapters.element;

import adapterdelegates.ListDividerItemDecoration.DividerOperateInterface;
import adapterdelegates.ListDividerItemDecoration.PreviousDividerInterface;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.xmut.R;

/**
 * Row holder for TitleElement; it hands its current divider drawable to the list divider
 * decoration through getDivider.
 */
public class TitleElementDelegate$FolderTitleHolder extends RecyclerView.ViewHolder implements DividerOperateInterface, PreviousDividerInterface {
    @ViewBind(R.id.title)
    private TextView titleText;

    @ViewBind(R.id.operate_area)
    private View areaOperate;
    @ViewBind(R.id.operate_icon)
    private ImageView operateIcon;
    @ViewBind(R.id.operate_text)
    private TextView operateText;

    private Context context;
    private Drawable dividerDrawable;
    /**
     * These are the operate area and operate text heights as inflated. bind restores them when
     * element.height is 0 or less.
     */
    private int defaultAreaHeight;
    private int defaultTextHeight;

    public TitleElementDelegate$FolderTitleHolder(View itemView) {
        super(itemView);
        ViewBinder.bind(this, itemView);
        // The operate area starts hidden, and setOperateText shows it only for non-empty action
        // text.
        areaOperate.setVisibility(View.GONE);
        // These are read before any bind changes the params, so they hold the layout's own
        // heights.
        defaultAreaHeight = areaOperate.getLayoutParams().height;
        defaultTextHeight = operateText.getLayoutParams().height;
        context = itemView.getContext();
    }

    @Override
    public boolean isPreviousDividerVisible() {
        return false;
    }

    @Override
    public Drawable getDivider(int position) {
        // The position is ignored. When the element hid its divider this returns null, and the
        // decoration receives that as is.
        return dividerDrawable;
    }


    public TitleElementDelegate$FolderTitleHolder setBackgroundColor(int color) {
        itemView.setBackgroundColor(color);
        return this;
    }

    public TitleElementDelegate$FolderTitleHolder setOperateClickListener(View.OnClickListener listener) {
        areaOperate.setOnClickListener(listener);
        return this;
    }

    public TitleElementDelegate$FolderTitleHolder setTitleColor(int titleColor) {
        titleText.setTextColor(titleColor);
        return this;
    }

    public TitleElementDelegate$FolderTitleHolder setTitle(String title) {
        titleText.setText(title);
        return this;
    }

    /**
     * Null or empty text hides the whole area. A null color leaves the current text color
     * unchanged.
     */
    public TitleElementDelegate$FolderTitleHolder setOperateText(String actionText, Integer actionTextColor) {
        if (TextUtils.isEmpty(actionText)) {
            areaOperate.setVisibility(View.GONE);
        } else {
            areaOperate.setVisibility(View.VISIBLE);
            operateText.setText(actionText);
            if (actionTextColor != null) {
                operateText.setTextColor(actionTextColor);
            }
        }
        return this;
    }

    public void setDividerDrawable(Drawable dividerDrawable) {
        this.dividerDrawable = dividerDrawable;
    }

    /**
     * A null bgcolor or titleColor leaves the current color in place.
     */
    public void bind(TitleElement element) {
        this.setTitle(element.text);
        if (element.bgcolor != null) {
            this.setBackgroundColor(element.bgcolor);
        }
        if (element.titleColor != null) {
            this.setTitleColor(element.titleColor);
        }
        this.setOperateText(element.actionText, element.actionTextColor);
        // Right keeps the icon unrotated and down turns it 90 degrees. Any other direction leaves
        // the rotation as it was last set.
        if (element.arrowDirection == TitleElement.ArrowDirection.right) {
            operateIcon.setRotation(0);
        } else if (element.arrowDirection == TitleElement.ArrowDirection.down) {
            operateIcon.setRotation(90);
        }
        // A positive height sets the area and its text to that same value in pixels. For example,
        // a height of 120 gives both views 120 px.
        if (element.height > 0) {
            ViewGroup.LayoutParams params = areaOperate.getLayoutParams();
            params.height = element.height;
            areaOperate.setLayoutParams(params);

            ViewGroup.LayoutParams params1 = operateText.getLayoutParams();
            params1.height = element.height;
            operateText.setLayoutParams(params1);
        } else {
            // Otherwise the heights saved in the constructor come back, which undoes an earlier
            // row's custom height.
            ViewGroup.LayoutParams params = areaOperate.getLayoutParams();
            params.height = defaultAreaHeight;
            areaOperate.setLayoutParams(params);

            ViewGroup.LayoutParams params1 = operateText.getLayoutParams();
            params1.height = defaultTextHeight;
            operateText.setLayoutParams(params1);
        }
    }
}
