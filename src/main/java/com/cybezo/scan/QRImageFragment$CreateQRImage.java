package com.cybezo.scan;

import android.graphics.BitmapFactory;

import com.cybezo.utils.SystemHelper;
import com.cybezo.xmut.R;

import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;

/**
 * Renders the QR bitmap for param "url" with the app icon and writes it to qrFilePath. The result
 * is a Boolean success flag.
 */
class QRImageFragment$CreateQRImage extends BaseProcessable {
    final QRImageFragment fragment;

    QRImageFragment$CreateQRImage(QRImageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Object process(ProcessParam param) {
        // Both sides are 118 dp in pixels, so the image is square, about 354 px at density 3.0.
        return ScanEventPresenter.createQRImage((String)param.get("url"), SystemHelper.dpToPx(fragment.getActivity(), 118.0F), SystemHelper.dpToPx(fragment.getActivity(), 118.0F), BitmapFactory.decodeResource(this.fragment.getResources(), R.drawable.icon), this.fragment.qrFilePath);
    }

    @Override
    protected void onSuccess(ProcessParam param, Object download) {
        // Skips the UI update if creation failed or the host activity is gone or finishing.
        if(download != null && (Boolean)download && this.fragment.getActivity() != null && !this.fragment.getActivity().isFinishing()) {
            this.fragment.getActivity().runOnUiThread(new QRImageFragment$CreateQRImage$1(this));
        }

    }
}
