package com.cybezo.baseutils.imagecache;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.PreviewType;
import com.cybezo.network.NetworkManager;
import com.cybezo.xmut.R;
import com.serverconfig.ServiceConfig;

import java.io.File;

/**
 * Loads user pictures (heads) into image views.
 */
public class ImageLoaderHelper {
    private static ImageLoaderHelper instance;
    private final Context context;

    private ImageLoaderHelper(Context context) {
        this.context = context;
    }

    public static synchronized ImageLoaderHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoaderHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Frees the pictures held in memory, as the main screen closes; the next getInstance starts
     * afresh.
     */
    public static synchronized void release() {
        if (instance != null) {
            Glide.get(instance.context).clearMemory();
            instance = null;
        }
    }

    /**
     * The address of a file version's preview image of that kind.
     */
    public static String getPreviewUrl(String fileVersionKey, Long fileId, String kind) {
        return ServiceConfig.getServerUrl(1) + "/file/representation_download/" + fileId + "?kind=" + kind
                + "&file_version_key=" + Uri.encode(fileVersionKey);
    }

    /**
     * The address of a user's picture; null when the user has none.
     */
    public static String buildHeadUrl(String profilePicKey, long userId) {
        if (TextUtils.isEmpty(profilePicKey)) {
            return null;
        }
        return ServiceConfig.getServerUrl(1) + "/user/avatar/" + userId + "?key=" + Uri.encode(profilePicKey);
    }

    /**
     * The picture shown when a file's image can't be loaded: its kind's icon.
     */
    public static int getErrorImageRes(int fileIconRes) {
        return fileIconRes;
    }

    /**
     * Shows the local image file in the view; the error picture when it can't be decoded.
     */
    public void loadImage(ImageView view, String path, int errorRes) {
        Glide.with(context).load(new File(path)).apply(RequestOptions.errorOf(errorRes)).into(view);
    }

    /**
     * The icon of a folder of the type: a department's folders have their own.
     */
    public static int getFileIconResId(String folderType) {
        boolean department = BaseItem.FOLDER_TYPE.department_main.name().equals(folderType) || BaseItem.FOLDER_TYPE.department_common.name().equals(folderType);
        return department ? R.drawable.vector_item_icon_department : R.drawable.vector_type_folder_personal;
    }

    public void cancelDisplay(ImageView view) {
        Glide.with(context).clear(view);
    }

    /**
     * Shows the user's picture in the view, the placeholder while it loads or when it fails.
     */
    public void displayHead(final ImageView view, final String profilePicKey, long userId, int placeholderRes, final IImageLoadListener listener) {
        String url = buildHeadUrl(profilePicKey, userId);
        Glide.with(context).load(url)
                .apply(RequestOptions.placeholderOf(placeholderRes).error(placeholderRes))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (listener != null) {
                            listener.onLoadFail(profilePicKey, view, e == null ? null : e.getMessage());
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (listener != null) {
                            listener.onLoadSuccess(profilePicKey, view, null);
                        }
                        return false;
                    }
                })
                .into(view);
    }

    /**
     * Shows a file version's thumbnail, fetched with the session's Auth-Token; a positive sessionId
     * is the review that grants access to the file. The placeholder shows while it loads and when
     * it fails.
     */
    public void loadThumbnail(final ImageView view, final String fileVersionKey, long fileId, long sessionId, int placeholderRes, final IImageLoadListener listener) {
        String url = getPreviewUrl(fileVersionKey, fileId, PreviewType.Category.image_256.name()) + (sessionId > 0 ? "&review_id=" + sessionId : "");
        Glide.with(context).load(new GlideUrl(url, new LazyHeaders.Builder().addHeader("Auth-Token", String.valueOf(NetworkManager.getAuthToken())).build()))
                .apply(RequestOptions.placeholderOf(placeholderRes).error(placeholderRes))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        listener.onLoadFail(fileVersionKey, view, e == null ? null : e.getMessage());
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        listener.onLoadSuccess(fileVersionKey, view, null);
                        return false;
                    }
                })
                .into(view);
    }
}
