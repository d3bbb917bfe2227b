package com.cybezo.preview.page;

import android.net.Uri;

import com.cybezo.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.PreviewType;
import com.cybezo.network.NetworkException;
import com.cybezo.xmut.R;

class PreviewPageloadPresenter$1 extends PreviewStateChangeListener {
    final PreviewPageloadPresenter presenter;

    PreviewPageloadPresenter$1(PreviewPageloadPresenter previewPageloadPresenter) {
        this.presenter = previewPageloadPresenter;
    }

    @Override
    public void onProgress(FileItem item, long current, long total) {
        if (item.getItemId() == this.presenter.getItem().getItemId()) {
            // download progress is shown in the range 20..90
            this.presenter.fragment.updateLoadingProgress(item, DataTypes.Repertation_Status.generating.name(), this.presenter.getString(R.string.loading), (int) (20 + (70 * current) / total));
        }
    }

    @Override
    public void onRepresentation(FileItem item, DataTypes.Representation representation) {
        FileItem fileItem = this.presenter.getItem();
        // Only video and audio items get the status text below; other file types get no update
        // here.
        if (item.getItemId() == fileItem.getItemId() && CybezoFileCache.isVideo(fileItem) || CybezoFileCache.isAudio(fileItem)) {
            // Analysing takes priority. Otherwise, having no media status while generating means
            // queued work, and waiting has its own message.
            if (representation.media_status == null || !representation.media_status.equals(DataTypes.Representation_Media_Sattus.analysing.name())) {
                if (representation.media_status == null && representation.status.equals(DataTypes.Repertation_Status.generating.name())) {
                    // A non-zero media_left is shown as a count in the message; zero shows the
                    // plain start message instead.
                    if (representation.media_left != 0) {
                        // Passes -1 rather than a percentage, since generation reports no byte
                        // progress.
                        this.presenter.fragment.updateLoadingProgress(item, representation.status, this.presenter.getString(R.string.generating_file, new Object[]{Integer.valueOf(representation.media_left)}), -1);
                    } else {
                        this.presenter.fragment.updateLoadingProgress(item, representation.status, this.presenter.getString(R.string.start_generating_file), -1);
                    }
                } else if (representation.media_status != null && representation.media_status.equals(DataTypes.Representation_Media_Sattus.waiting.name())) {
                    this.presenter.fragment.updateLoadingProgress(item, representation.status, this.presenter.getString(R.string.generate_waiting), -1);
                }
            } else {
                this.presenter.fragment.updateLoadingProgress(item, representation.status, this.presenter.getString(R.string.analysing_file), -1);
            }
        }
    }

    @Override
    public void onCategory(FileItem item, PreviewType.Category category) {
    }

    @Override
    public void onPreviewParams(FileItem item, PreviewType.Category category, PreviewParams params) {
        // Events for other items are ignored, because one listener can see records for several
        // files.
        if (item.getItemId() == this.presenter.getItem().getItemId()) {
            // Videos with no thumbnail get the 720 preview image URL, so there is something to
            // show before playback.
            if (CybezoFileCache.isVideo(this.presenter.getItem()) && params.getThumbnailUri() == null) {
                params.setThumbnailUri(Uri.parse(ImageLoaderHelper.getPreviewUrl(item.getFile_version_key(), Long.valueOf(item.id), PreviewType.Category.image_video_720.name())));
            }
            this.presenter.fragment.loadLocalSource(this.presenter.request, params);
        }
    }

    @Override
    public void onPreviewFailure(FileItem item, PreviewType.Category category, NetworkException exception) {
        // No item id check here, so a failure for any item fails this page's request.
        this.presenter.fragment.onLoadFailed(this.presenter.request, null, exception);
    }

    @Override
    public void onRepresentationReady(FileItem item, DataTypes.Representation representation) {
        if (item.getItemId() == this.presenter.getItem().getItemId()) {
            String status;
            // A missing representation counts as already generated.
            if (representation != null) {
                status = representation.status;
            } else {
                status = DataTypes.Repertation_Status.generated.name();
            }
            // Media and images are done once the representation is ready. Other types still
            // download afterwards, so they restart at 20, the bottom of the download range.
            if (CybezoFileCache.isVideo(item) || CybezoFileCache.isAudio(item) || CybezoFileCache.isImage(item)) {
                this.presenter.fragment.updateLoadingProgress(item, status, this.presenter.getString(R.string.loading), 100);
            } else {
                this.presenter.fragment.updateLoadingProgress(item, status, this.presenter.getString(R.string.loading), 20);
            }
        }
    }
}
