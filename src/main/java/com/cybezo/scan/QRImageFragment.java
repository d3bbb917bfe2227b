package com.cybezo.scan;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.cybezo.framework.BaseFragment;
import com.cybezo.utils.SystemHelper;
import com.cybezo.xmut.R;

import java.io.File;

import taskpoll.execute.TaskBuilder;
import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;

/**
 * The QR code of the "url" argument, drawn into a file of the cache and shown once it is there.
 */
public class QRImageFragment extends BaseFragment {
    String qrFilePath;
    private String url;
    ImageView imageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getArguments().getString("url");
        qrFilePath = new File(getActivity().getCacheDir(), "qr_" + Integer.toHexString(url.hashCode()) + ".png").getPath();
    }

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        imageView = new ImageView(getContext());
        TaskBuilder.getInstance().execute(new CreateQRImage(this).withParam(new ProcessParam("url", url)));
        return imageView;
    }

    void showQRImage() {
        if (imageView != null) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(qrFilePath));
        }
    }

    /**
     * Renders the QR bitmap for param "url" with the app icon and writes it to qrFilePath. The
     * result is a Boolean success flag.
     */
    static class CreateQRImage extends BaseProcessable {
        final QRImageFragment fragment;

        CreateQRImage(QRImageFragment fragment) {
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
                this.fragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fragment.showQRImage();
                    }
                });
            }

        }
    }
}
