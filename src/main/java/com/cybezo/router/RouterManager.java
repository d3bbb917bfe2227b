package com.cybezo.router;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.cybezo.collab.CollabInfoSimpleActivity;
import com.cybezo.login.WebPageLoadActivity;
import com.cybezo.process.share.ReceiverShareInfoActivity;
import com.serverconfig.ServiceConfig;

import java.util.List;

/**
 * Opens what a scanned QR code links to on the server: a computer's sign-in code
 * (/qr/confirm...) the PC sign-in confirm page, a collaboration link (/c/token) the
 * collaboration it joins, a share link (/s/unique_name) the received share. Anything else is
 * refused.
 */
public class RouterManager {

    public static boolean handleQrScanUri(Activity activity, Uri uri) {
        String serverHost = Uri.parse(ServiceConfig.getServerUrl()).getHost();
        if (uri == null || uri.getHost() == null || !uri.getHost().equalsIgnoreCase(serverHost)) {
            return false;
        }
        List<String> segments = uri.getPathSegments();
        if (segments.size() == 2 && "qr".equals(segments.get(0)) && "confirm".equals(segments.get(1))) {
            activity.startActivity(new Intent(activity, WebPageLoadActivity.class)
                    .putExtra("request_code", 10005).putExtra("qr_login_url", uri.toString()));
        } else if (segments.size() == 2 && "c".equals(segments.get(0))) {
            activity.startActivity(new Intent(activity, CollabInfoSimpleActivity.class)
                    .putExtra("collab_token", segments.get(1)));
        } else if (segments.size() == 2 && "s".equals(segments.get(0))) {
            activity.startActivity(new Intent(activity, ReceiverShareInfoActivity.class)
                    .putExtra("unique_name", segments.get(1)));
        } else {
            return false;
        }
        return true;
    }
}
