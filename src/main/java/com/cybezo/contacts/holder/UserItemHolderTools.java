/*
 * Turns a user into avatar content. The main path, setHeadUserWithState, fills a CircleHeadView
 * info: a fixed icon for groups and departments, and for any other user an image URL, a background
 * color picked from the last digit of the id and an initial letter. The deprecated ImageView and
 * TextView methods do the same by hand: they show a colored circle drawable with the letter, load
 * the profile picture, and hide the letter once the picture loads. With isActive true, an inactive
 * contact falls back to the default color and gets no letter.
 */
package com.cybezo.contacts.holder;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.baseutils.imagecache.IImageLoadListener;
import com.cybezo.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.framework.view.CircleHeadView;
import com.cybezo.model.department.Department;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.Group;
import com.cybezo.model.user.User;
import com.cybezo.xmut.R;

public class UserItemHolderTools {
    /**
     * Maps the digit pairs 0/5, 1/6, 2/7, 3/8 and 4/9 onto five colors; for example, id 1237 gives
     * 7 and the 27 color. A negative id gives a negative remainder and falls through to the
     * default color.
     */
    public static int getHeadColorRes(User user, boolean isActive) {
        long id = user.getId();
        int lastNum = (int) (id % 10);
        int res;
        // The palette is skipped only when isActive is true and the user is a Contact that is not
        // active. With isActive false, every user gets the palette.
        if (!isActive || !(user instanceof Contact) || ((Contact) user).is_active()) {
            switch (lastNum) {
                case 0:
                case 5:
                    res = R.color.color_user_head_bg_05;
                    break;
                case 1:
                case 6:
                    res = R.color.color_user_head_bg_16;
                    break;
                case 2:
                case 7:
                    res = R.color.color_user_head_bg_27;
                    break;
                case 3:
                case 8:
                    res = R.color.color_user_head_bg_38;
                    break;
                case 4:
                case 9:
                    res = R.color.color_user_head_bg_49;
                    break;
                default:
                    res = R.color.color_user_head_bg_default;
            }
        } else {
            res = R.color.color_user_head_bg_default;
        }
        return res;
    }

    @Deprecated
    public static void resetHead(ImageView headIcon, TextView describe, int drawableId) {
        if (headIcon == null || describe == null) {
            return;
        }
        describe.setTag(null);
        ImageLoaderHelper.getInstance(headIcon.getContext()).cancelDisplay(headIcon);
        describe.setVisibility(View.GONE);
        headIcon.setImageResource(drawableId);
    }

    @Deprecated
    public static void bindHead(ImageView headIcon, TextView describe, User user) {
        bindHeadWithActive(headIcon, describe, user, true);
    }

    @Deprecated
    public static void bindHeadWithActive(ImageView headIcon, final TextView describe, User user, boolean isActive) {
        if (headIcon == null || describe == null) {
            return;
        }
        long id = user.getId();
        int res = R.drawable.vector_circle_default;
        boolean showText = false;
        if (!isActive || !(user instanceof Contact) || ((Contact) user).is_active()) {
            int lastNum = (int) (id % 10);
            switch (lastNum) {
                case 0:
                case 5:
                    res = R.drawable.vector_circle_05;
                    showText = true;
                    break;
                case 1:
                case 6:
                    res = R.drawable.vector_circle_16;
                    showText = true;
                    break;
                case 2:
                case 7:
                    res = R.drawable.vector_circle_27;
                    showText = true;
                    break;
                case 3:
                case 8:
                    res = R.drawable.vector_circle_38;
                    showText = true;
                    break;
                case 4:
                case 9:
                    res = R.drawable.vector_circle_49;
                    showText = true;
                    break;
            }
        }
        if (showText) {
            // Chooses the letter the same way getHeadLetter does: the first character of the name,
            // then the first-letter field, then for a Contact the full-name pinyin, each
            // upper-cased.
            if (!TextUtils.isEmpty(user.getName())) {
                describe.setText(user.getName().substring(0, 1).toUpperCase());
            } else {
                String nameHL = user.getName_first_letter();
                if (TextUtils.isEmpty(nameHL)) {
                    if (user instanceof Contact) {
                        nameHL = ((Contact) user).getFull_name_pinyin();
                    }
                }
                describe.setText(!TextUtils.isEmpty(nameHL) ? nameHL.substring(0, 1).toUpperCase() : null);
            }
        }
        describe.setTag(null);
        // Cancels any display pending on the icon before the placeholder drawable is set.
        ImageLoaderHelper.getInstance(headIcon.getContext()).cancelDisplay(headIcon);
        headIcon.setImageResource(res);
        describe.setVisibility(showText ? View.VISIBLE : View.GONE);
        // When a picture key exists, the tag holds the head URL while loading. On success the tag
        // is cleared and the letter hidden, so the picture shows alone. The failure callback does
        // nothing.
        if (!TextUtils.isEmpty(user.getProfile_pic_key())) {
            describe.setTag(ImageLoaderHelper.buildHeadUrl(user.getProfile_pic_key(), user.getId()));
            ImageLoaderHelper.getInstance(headIcon.getContext()).displayHead(headIcon, user.getProfile_pic_key(), user.getId(), res, new IImageLoadListener() {
                @Override
                public void onLoadSuccess(String key, View view, String filePath) {
                    if (view != null && view instanceof ImageView) {
                        describe.setTag(null);
                        describe.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onLoadFail(String key, View view, String reason) {
                }
            });
        }
    }

    public static void setHeadResource(CircleHeadView headView, int res) {
        if (headView != null) {
            CircleHeadView.Info info = new CircleHeadView.Info(res);
            headView.setInfo(info);
        }
    }

    public static void setHeadUser(CircleHeadView headView, User user) {
        setHeadUserWithState(headView, user, true);
    }

    /**
     * Groups and departments get only their fixed icon. Every other user gets a URL, a color and a
     * letter together.
     */
    public static void setHeadUserWithState(CircleHeadView headView, User user, boolean isActive) {
        if (headView != null) {
            CircleHeadView.Info info = new CircleHeadView.Info();
            if (user instanceof Group) {
                info.resId = R.drawable.vector_circle_group;
            } else if (user instanceof Department) {
                info.resId = R.drawable.vector_circle_department;
            } else {
                info.url = ImageLoaderHelper.buildHeadUrl(user.getProfile_pic_key(), user.getId());
                int colorId = getHeadColorRes(user, isActive);
                info.color = ContextCompat.getColor(headView.getContext(), colorId);
                info.text = getHeadLetter(user, isActive);
                // The default circle is set as the resource alongside the URL, color and letter.
                info.resId = R.drawable.vector_circle_default;
            }
            headView.setInfo(info);
        }
    }

    /**
     * Takes the first character of the name, upper-cased; for example, "alice" gives "A". With no
     * name it tries the first-letter field, then for a Contact the full-name pinyin. It returns
     * null when all of these are empty or when the palette rule in getHeadColorRes excludes the
     * user.
     */
    public static String getHeadLetter(User user, boolean isActive) {
        String res = null;
        if (!isActive || !(user instanceof Contact) || ((Contact) user).is_active()) {
            if (!TextUtils.isEmpty(user.getName())) {
                res = user.getName().substring(0, 1).toUpperCase();
            } else {
                String nameHL = user.getName_first_letter();
                if (TextUtils.isEmpty(nameHL)) {
                    if (user instanceof Contact) {
                        nameHL = ((Contact) user).getFull_name_pinyin();
                    }
                }
                res = !TextUtils.isEmpty(nameHL) ? nameHL.substring(0, 1).toUpperCase() : null;
            }
        }
        return res;
    }
}
