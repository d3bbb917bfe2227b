package com.cybezo.process.share;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.baseutils.TimeUtils;
import com.cybezo.model.DataTypes;
import com.cybezo.model.access.Access;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.xmut.R;

/**
 * How a share shows in the share pages: its state and a line of its link settings.
 */
public class ShareUtils {

    /**
     * Closed, expired or valid, as an icon colour and a word.
     */
    public static void setShareStatus(Context context, ShareProcess process, ImageView ivStatus, TextView tvStatus) {
        int text;
        int color;
        if (process.is_closed) {
            text = R.string.share_status_closed;
            color = R.color.share_status_closed;
        } else if (process.is_expired) {
            text = R.string.share_status_expired;
            color = R.color.share_status_expired;
        } else {
            text = R.string.share_status_valid;
            color = R.color.share_status_valid;
        }
        tvStatus.setText(context.getString(text));
        ivStatus.setImageResource(R.drawable.share_status_dot);
        ivStatus.setColorFilter(ContextCompat.getColor(context, color));
    }

    /**
     * Who may open the link, whether it needs a password, when it expires and whether it may be
     * downloaded; the parts joined by " · ".
     */
    public static String getShareDesc(Context context, DataTypes.SharedLink link) {
        StringBuilder desc = new StringBuilder(context.getString(Access.collaborators.getValue().equals(link.access)
                ? R.string.share_access_collaborators : R.string.share_access_open));
        if (link.password_protected) {
            desc.append(" · ").append(context.getString(R.string.share_with_password));
        }
        desc.append(" · ").append(link.due_time > 0
                ? context.getString(R.string.share_expires_at, TimeUtils.formatTime(context.getResources(), link.due_time))
                : context.getString(R.string.share_never_expires));
        desc.append(" · ").append(context.getString(link.disable_download ? R.string.share_download_off : R.string.share_download_on));
        return desc.toString();
    }
}
