/*
 * Shows one-time tips anchored to a view. Each public show method checks a boolean flag in the
 * "app_config" storage and the shared static dialog, requests the tip through showGuide, and
 * records the flag at once, so the tip is not offered again even if it is dismissed immediately.
 * The static dialog field limits the screen to one tip at a time: it is set when a tip is built
 * and cleared by the dismissal callback each caller passes in. When the anchor has no size yet,
 * showGuideWhenLaidOut waits for the next global layout before positioning the tip.
 */
package com.cybezo.common;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.cybezo.storage.Storage;
import com.cybezo.storage.StorageProvider;
import com.cybezo.utils.AppDebug;
import com.cybezo.utils.SystemHelper;
import com.cybezo.widget.tips.EasyDialog;
import com.cybezo.widget.tips.EasyDialog.OnEasyDialogDismissed;
import com.cybezo.xmut.R;

public class UserGuide {

    /**
     * Non-null while a tip is showing. Every public method skips its tip until the dismissal
     * callback resets this field.
     */
    static EasyDialog dialog = null;

    public static void showInviteMemberGuide(Context context, View anchorTo) {
        Storage storage = StorageProvider.getStorage("app_config");
        boolean alreadyBeenUser = storage.getBoolean2("invite_colleague");
        if (!alreadyBeenUser && dialog == null) {
            String content = context.getString(R.string.invite_member);
            showGuide(context, new OnEasyDialogDismissed() {
                @Override
                public void onDismissed() {
                    dialog = null;
                }
            }, content, anchorTo, ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.black), 1);
            // The flag is stored as soon as the tip is requested, not when it is dismissed, and
            // each guide uses its own key.
            storage.putBoolean2("invite_colleague", true);
        }
    }

    /**
     * Follows the same flow as showInviteMemberGuide, with its own flag key and text.
     */
    public static void showInviteCollabGuide(Context context, View anchorTo) {
        Storage storage = StorageProvider.getStorage("app_config");
        boolean alreadyBeenUser = storage.getBoolean2("invite_collab");
        if (!alreadyBeenUser && dialog == null) {
            String content = context.getString(R.string.invite_collabermember);
            showGuide(context, new OnEasyDialogDismissed() {
                @Override
                public void onDismissed() {
                    dialog = null;
                }
            }, content, anchorTo, ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.black), 1);
            storage.putBoolean2("invite_collab", true);
        }
    }

    /**
     * Follows the same flow, keyed by "msg_filter".
     */
    public static void showMsgFilterGuide(Context context, View anchorTo) {
        Storage storage = StorageProvider.getStorage("app_config");
        boolean alreadyBeenUser = storage.getBoolean2("msg_filter");
        if (!alreadyBeenUser && dialog == null) {
            String content = context.getString(R.string.filter_msg_type);
            showGuide(context, new OnEasyDialogDismissed() {
                @Override
                public void onDismissed() {
                    dialog = null;
                }
            }, content, anchorTo, ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.black), 1);
            storage.putBoolean2("msg_filter", true);
        }
    }

    /**
     * This method and showGotoGuide also return without effect when the anchor or context is null.
     */
    public static void showCommonUseGuide(Context context, View anchorTo) {
        if (anchorTo != null && context != null) {
            Storage storage = StorageProvider.getStorage("app_config");
            boolean alreadyBeenUser = storage.getBoolean2("guide_common_use");
            if (!alreadyBeenUser && dialog == null) {
                String content = context.getString(R.string.add_to_common_use);
                showGuide(context, new OnEasyDialogDismissed() {
                    @Override
                    public void onDismissed() {
                        dialog = null;
                    }
                }, content, anchorTo, ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.black), 1);
                storage.putBoolean2("guide_common_use", true);
            }
        }
    }

    public static void showGotoGuide(Context context, View anchorTo) {
        if (anchorTo != null && context != null) {
            Storage storage = StorageProvider.getStorage("app_config");
            boolean alreadyBeenUser = storage.getBoolean2("guide_goto");
            if (!alreadyBeenUser && dialog == null) {
                String content = context.getString(R.string.goto_quickly);
                showGuide(context, new OnEasyDialogDismissed() {
                    @Override
                    public void onDismissed() {
                        dialog = null;
                    }
                }, content, anchorTo, ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.black), 1);
                storage.putBoolean2("guide_goto", true);
            }
        }
    }

    /**
     * Passes no click listener, so the tip only reacts to dismissal.
     */
    private static void showGuide(Context context, OnEasyDialogDismissed onDismissed, String content, View anchorTo, int bgColor, int txColor, int gravity) {
        showGuideWhenLaidOut(context, onDismissed, content, anchorTo, bgColor, txColor, gravity, null);
    }

    private static void showGuideWhenLaidOut(final Context context, final OnEasyDialogDismissed onDismissed, final String content, final View anchorTo,
                                             final int bgColor, final int txColor, final int gravity, final View.OnClickListener clickListener) {
        // A null anchor is shown immediately. A non-null anchor with zero width or height, e.g.
        // 0x0 before its first measure, defers to the layout listener.
        if (anchorTo == null || (anchorTo.getWidth() > 0 && anchorTo.getHeight() > 0)) {
            showTipsDialog(context, onDismissed, content, anchorTo, bgColor, txColor, gravity, clickListener);
        } else {
            AppDebug.debug(UserGuide.class.getSimpleName(), "进入attached listener");
            anchorTo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on its first callback so the tip is shown only
                    // once. removeOnGlobalLayoutListener is available from JELLY_BEAN; older
                    // versions use removeGlobalOnLayoutListener.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        anchorTo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        anchorTo.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    showTipsDialog(context, onDismissed, content, anchorTo, bgColor, txColor, gravity, clickListener);
                }
            });
        }
    }

    /**
     * Inflates the tip layout and applies the text and its colour. It then builds the EasyDialog
     * with 200 ms show and dismiss animations, touch-outside dismissal and 8 dp margins, and
     * stores it in the static field before showing it.
     */
    static void showTipsDialog(Context context, OnEasyDialogDismissed onDismissed, String content, View anchorTo, int bgColor, int txColor, int gravity, View.OnClickListener clickListener) {
        View tips = LayoutInflater.from(context).inflate(R.layout.simple_tips, null);
        TextView textView = (TextView) tips.findViewById(R.id.tips_text);
        textView.setTextColor(txColor);
        textView.setText(content);
        dialog = new EasyDialog(context)
                .setContentView(tips)
                .setBackgroundColor(bgColor)
                .setGravity(gravity)
                .setAnchorView(anchorTo)
                .setShowAnimation(200, 0.2f, 1f)
                .setDismissAnimation(200, 1f, 0f)
                .setTouchOutsideDismiss(true)
                .setMatchParent(false)
                .setMargins(SystemHelper.dpToPx(context, 8), SystemHelper.dpToPx(context, 8))
                .setOutsideColor(ContextCompat.getColor(context, R.color.outside_color_trans))
                .setOnClickListener(clickListener);
        // This dismissal listener is what resets the static dialog, which lets the next guide
        // appear.
        dialog.setOnDismissedListener(onDismissed);
        dialog.show();
    }
}
