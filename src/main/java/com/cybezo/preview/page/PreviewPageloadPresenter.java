package com.cybezo.preview.page;

import android.net.Uri;

import com.cybezo.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.fileload.LoadPreviewRequest;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.PreviewType;
import com.cybezo.model.transfer.OfflineItem;
import com.cybezo.network.Header;
import com.cybezo.network.NetUtils;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.network.helper.BasePreviewHelper;
import com.cybezo.network.helper.OfflineHelper;
import com.cybezo.network.helper.PreviewFileHelper;
import com.cybezo.network.helper.PreviewYiqixieHelper;
import com.cybezo.network.helper.PreviewYiqixieHelper$GetYiqixieStateCallback;
import com.cybezo.utils.SystemHelper;
import com.cybezo.xmut.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads one page's file and reports to the page: the stored offline copy of that version when
 * there is one, the editor URL of a Yiqixie document, else a preview copy through
 * PreviewFileHelper, whose record states PreviewRecordListener turns into progress, the file or the
 * error.
 */
public class PreviewPageloadPresenter {
    final BasePreviewFragment fragment;
    final LoadPreviewRequest request;
    private final PreviewStateChangeListener listener = new PreviewRecordListener(this);

    public PreviewPageloadPresenter(BasePreviewFragment fragment, LoadPreviewRequest request) {
        this.fragment = fragment;
        this.request = request;
    }

    FileItem getItem() {
        return request.fileItem;
    }

    String getString(int resId, Object... args) {
        return fragment.getString(resId, args);
    }

    public void load() {
        FileItem item = getItem();
        PreviewType.Category category = BasePreviewHelper.getCategory(item);
        OfflineItem offline = OfflineHelper.findOfflineItem(item);
        if (offline != null && offline.isSucceed() && String.valueOf(item.getFile_version_key()).equals(offline.file_version_key)
                && SystemHelper.fileExists(offline.fileSaveIn)) {
            fragment.loadLocalSource(request, PreviewParams.fromFile(Uri.fromFile(new File(offline.fileSaveIn))));
        } else if (category == PreviewType.Category.yiqixie) {
            PreviewYiqixieHelper.getInstance().requestUrl(item, request.fileVersion != null ? request.fileVersion.id : -1, null, new YiqixieUrlCallback(this));
        } else {
            PreviewFileHelper helper = PreviewFileHelper.getInstance();
            helper.getUpdater().addListener(item, listener);
            if (request.fileVersion != null) {
                helper.previewWithVersion(item, category, request.fileVersion);
            } else if (request.reviewId > 0) {
                helper.previewWithSize(item, category, request.reviewId);
            } else {
                helper.previewWithCategory(item, category);
            }
        }
    }

    public void release() {
        PreviewFileHelper.getInstance().getUpdater().removeListener(listener);
        PreviewYiqixieHelper.removeCallback(getItem());
    }

    static class PreviewRecordListener extends PreviewStateChangeListener {
        final PreviewPageloadPresenter presenter;

        PreviewRecordListener(PreviewPageloadPresenter previewPageloadPresenter) {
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

    static class YiqixieUrlCallback implements PreviewYiqixieHelper$GetYiqixieStateCallback {
        final PreviewPageloadPresenter presenter;

        YiqixieUrlCallback(PreviewPageloadPresenter previewPageloadPresenter) {
            this.presenter = previewPageloadPresenter;
        }

        @Override
        public void onStateResolved(FileItem item, String state) {
            // Auth-Token goes first, then any extra headers from NetUtils. A null or empty list adds
            // nothing.
            List<Header> headers = new ArrayList();
            headers.add(new Header("Auth-Token", NetworkManager.getAuthToken()));
            List<Header> thirdHeader = NetUtils.getHeaders();
            if (!(thirdHeader == null || thirdHeader.isEmpty())) {
                headers.addAll(thirdHeader);
            }
            // The resolved state string is used directly as the URL to load.
            this.presenter.fragment.loadLocalSource(this.presenter.request, PreviewParams.fromUrl(Uri.parse(state), item.getName(), headers));
        }

        @Override
        public void onStateError(NetworkException exception) {
            // Passes null for the second argument, since no extra detail is known on error.
            this.presenter.fragment.onLoadFailed(this.presenter.request, null, exception);
        }
    }
}
