package com.cybezo.widget.utils;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.widget.ImageView;

/**
 * Small helpers for views.
 */
public class ViewUtils {

    /**
     * Shows the drawable in the image view, tinted with the colour.
     */
    public static void setTintedImage(ImageView view, int drawableRes, int colorRes) {
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(view.getContext(), drawableRes).mutate());
        DrawableCompat.setTint(drawable, ContextCompat.getColor(view.getContext(), colorRes));
        view.setImageDrawable(drawable);
    }
}
