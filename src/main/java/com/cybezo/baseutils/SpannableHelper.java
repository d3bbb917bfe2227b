package com.cybezo.baseutils;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.cybezo.model.user.UserInfo;
import com.cybezo.utils.SettingProvider;

/**
 * Text with parts drawn in another colour.
 */
public class SpannableHelper {
    /**
     * The colour of a highlight given no colour of its own.
     */
    public static final int HIGHLIGHT = Color.parseColor("#588aff");

    /**
     * The text with every occurrence of part in the given colour (HIGHLIGHT for null); empty text
     * gives "", and a missing part leaves the text plain.
     */
    public static CharSequence highlight(CharSequence text, String part, Integer color) {
        if (text == null) {
            return "";
        }
        SpannableString spannable = new SpannableString(text);
        if (TextUtils.isEmpty(part)) {
            return spannable;
        }
        String plain = text.toString();
        for (int start = plain.indexOf(part); start >= 0; start = plain.indexOf(part, start + part.length())) {
            spannable.setSpan(new ForegroundColorSpan(color != null ? color : HIGHLIGHT), start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * Shows text the server marked up: the parts inside <em>...</em> in HIGHLIGHT, the tags left
     * out.
     */
    /**
     * Shows text with the part in the colour.
     */
    public static void setHighlightText(TextView view, String part, String text, int color) {
        view.setText(highlight(text, part, color));
    }

    public static void setHighlightText(TextView view, String marked) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int from = 0;
        for (int start = marked.indexOf("<em>"); start >= 0; start = marked.indexOf("<em>", from)) {
            int end = marked.indexOf("</em>", start);
            if (end < 0) {
                break;
            }
            builder.append(marked, from, start);
            int spanStart = builder.length();
            builder.append(marked, start + 4, end);
            builder.setSpan(new ForegroundColorSpan(HIGHLIGHT), spanStart, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            from = end + 5;
        }
        builder.append(marked, from, marked.length());
        view.setText(builder);
    }

    /**
     * The text with every occurrence of each part in the colour at the same index.
     */
    public static CharSequence highlight(CharSequence text, String[] parts, int[] colors) {
        SpannableString spannable = new SpannableString(text);
        String plain = text.toString();
        for (int i = 0; i < parts.length; i++) {
            for (int start = plain.indexOf(parts[i]); start >= 0 && !parts[i].isEmpty(); start = plain.indexOf(parts[i], start + parts[i].length())) {
                spannable.setSpan(new ForegroundColorSpan(colors[i]), start, start + parts[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /**
     * Whether the text @-mentions the signed-in user by name.
     */
    public static boolean mentionsCurrentUser(Context context, String content) {
        UserInfo user = SettingProvider.getCurrentUser(context);
        return content != null && user != null && !TextUtils.isEmpty(user.getName()) && content.contains("@" + user.getName());
    }
}
