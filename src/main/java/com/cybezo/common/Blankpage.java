/*
 * Builds the empty-state views shown when a list has nothing to display. It inflates either
 * default_blank_page, which has an icon, a title and an optional subtitle, or default_blankpage,
 * which has text and an image. The named factories for share links, collections and reviews pass a
 * fixed icon and string to createBlankPageWithIcon, which leads into createBlankPageWithSubtitle.
 * fillBlankPage instead fills an already inflated view that holds blank_text and blank_image.
 */
package com.cybezo.common;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.xmut.R;

/**
 * 创建统一的空白提示界面
 */
public class Blankpage {

    public static View createNoShareLinkPage(Context context) {
        return createBlankPageWithIcon(context, R.drawable.vector_blank_default, context.getString(R.string.have_no_share_link_for_the_moment));
    }

    public static View createBlankPageWithIcon(Context context, Integer iconRes, String text) {
        return createBlankPageWithSubtitle(context, iconRes, text, null);
    }

    public static View createBlankPageWithSubtitle(Context context, Integer iconRes, String text, String subText) {
        // Inflated without a parent, so the caller must add the view to a container, and the
        // root's layout params apply only from then on.
        View blankpage = LayoutInflater.from(context).inflate(R.layout.default_blank_page, null);
        ImageView imageView = (ImageView) blankpage.findViewById(R.id.icon);
        // A null iconRes keeps the layout's own image, which is what createBlankPageWithText
        // relies on.
        if (iconRes != null) {
            imageView.setImageResource(iconRes);
        }
        ((TextView) blankpage.findViewById(R.id.content)).setText(text);
        // The subtitle view is made visible only when there is subtitle text; otherwise it stays
        // as the layout defines it.
        if (!TextUtils.isEmpty(subText)) {
            TextView textView = (TextView) blankpage.findViewById(R.id.sub_content);
            textView.setVisibility(View.VISIBLE);
            textView.setText(subText);
        }
        return blankpage;
    }

    public static View createBlankPageWithText(Context context, String text) {
        return createBlankPageWithIcon(context, null, text);
    }

    private static View createBlankPage(Context context, String text, int imageId) {
        View blankpage = LayoutInflater.from(context).inflate(R.layout.default_blankpage, null);
        if (!TextUtils.isEmpty(text)) {
            ((TextView) blankpage.findViewById(R.id.blank_text)).setText(text);
        }
        // Only positive ids are applied, so the -1 passed by createTextOnlyBlankPage keeps the
        // layout's image.
        if (imageId > 0) {
            ((ImageView) blankpage.findViewById(R.id.blank_image)).setImageResource(imageId);
        }
        return blankpage;
    }

    /**
     * view must contain blank_text and blank_image. Here only resId -1 skips the image, whereas
     * createBlankPage skips any id that is not positive.
     */
    public static void fillBlankPage(Context context, View view, String msg, int resId) {
        TextView t = (TextView) view.findViewById(R.id.blank_text);
        t.setText(msg);
        if (resId != -1) {
            ImageView iv = (ImageView) view.findViewById(R.id.blank_image);
            iv.setImageResource(resId);
        }
    }

    public static View createNoCollectionPage(Context context) {
        return createBlankPageWithIcon(context, R.drawable.vector_blank_default, context.getString(R.string.has_no_collection));
    }

    // 只文字的空界面
    public static View createTextOnlyBlankPage(Context context, String msg) {
        return createBlankPage(context, msg, -1);
    }

    public static View createNoReviewPage(Context context) {
        return createBlankPageWithIcon(context, R.drawable.vector_blank_default, context.getString(R.string.has_no_review));
    }

}
