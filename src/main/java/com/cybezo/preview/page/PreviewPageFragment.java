package com.cybezo.preview.page;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cybezo.conceal.ConcealUtils;
import com.cybezo.decoder.Previewable;
import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.fileload.LoadPreviewRequest;
import com.cybezo.model.item.FileItem;
import com.cybezo.network.NetworkException;
import com.cybezo.preview.PreviewBrowserActivity;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.widget.ViewBinder;
import com.cybezo.xmut.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The preview page of one file: loads it through PreviewPageloadPresenter, shows the progress,
 * then the decrypted copy (or the URL) through the renderer, or the error.
 */
public class PreviewPageFragment extends BasePreviewFragment {
    @ViewBind(R.id.preview_content)
    ViewGroup contentView;
    @ViewBind(R.id.preview_loading)
    View loadingView;
    @ViewBind(R.id.preview_progress)
    ProgressBar progressBar;
    @ViewBind(R.id.preview_status)
    TextView statusView;
    private PreviewPageloadPresenter presenter;
    private Previewable previewable;

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.preview_page_fragment, null);
        ViewBinder.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (request != null) {
            statusView.setText(R.string.loading);
            presenter = new PreviewPageloadPresenter(this, request);
            presenter.load();
        }
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.release();
        }
        super.onDestroyView();
    }

    @Override
    public void updateLoadingProgress(FileItem item, final String status, final String message, final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setIndeterminate(progress < 0);
                progressBar.setProgress(Math.max(progress, 0));
                statusView.setText(message);
            }
        });
    }

    @Override
    public void loadLocalSource(LoadPreviewRequest request, final PreviewParams params) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final FileItem item = PreviewPageFragment.this.request.fileItem;
                try {
                    // The renderer shows a plain copy of a fetched file (encrypted with the
                    // password); printing and saving to the album take that copy too.
                    PreviewParams shown = params.isLocal() && !TextUtils.isEmpty(getDecryptPassword()) ? plainCopy(params) : params;
                    shown = shown != null ? shown : params;
                    previewable = new Previewable(getContext(), shown, item.getName(),
                            shown.isLocal() ? new FileInputStream(shown.getPath()) : null);
                } catch (IOException e) {
                    onLoadFailed(PreviewPageFragment.this.request, null, new NetworkException(e));
                    return;
                }
                loadingView.setVisibility(View.GONE);
                contentView.addView(previewable.getView());
                previewable.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() instanceof PreviewBrowserActivity) {
                            ((PreviewBrowserActivity) getActivity()).onFileClick(item);
                        }
                    }
                });
            }
        });
    }

    /**
     * The fetched file decrypted into the temporary cache, in a folder named after its version;
     * null when it isn't encrypted with the password.
     */
    private PreviewParams plainCopy(PreviewParams params) throws IOException {
        File folder = new File(CybezoFileCache.getTmpCacheDir(), getDecryptPassword());
        folder.mkdirs();
        File plain = new File(folder, request.fileItem.getName());
        InputStream in = ConcealUtils.getDecryptedInputStream(params.getPath(), getDecryptPassword());
        try (InputStream input = in; OutputStream out = new FileOutputStream(plain)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | RuntimeException e) {
            // A copy that was stored as it is (not encrypted) is shown as it is.
            return null;
        }
        return PreviewParams.fromFile(Uri.fromFile(plain));
    }

    @Override
    public void onLoadFailed(LoadPreviewRequest request, String detail, final NetworkException exception) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                statusView.setText(exception != null ? exception.getMessage() : getString(R.string.preview_load_failed));
            }
        });
    }

    @Override
    public Previewable getCurrentPreviewable() {
        return previewable;
    }
}
