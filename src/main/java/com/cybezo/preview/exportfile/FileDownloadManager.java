/*
 * Starts downloads of exported files into the cache directory, passes their progress to a callback
 * per download, and keeps a database of records for files already saved. download keys each
 * caller's CallBack by the downloader's request id in callbacks, and the shared stateListener
 * looks that callback up on every event and drops it once the download ends. Records are stored
 * under a hash of the file version key and URL, so queryRecord, deleteRecord and isDownloaded only
 * match when given the same url the record holds. initDatabase has to run before any record
 * method, and cleanupRecords folds in entries from a properties file and then prunes records whose
 * files are gone.
 */
package com.cybezo.preview.exportfile;

import android.app.Application;
import android.text.TextUtils;

import com.zenverel.core.CoreDao;
import com.zenverel.core.CoreData;
import com.zenverel.core.io.ObjectInputStreamWrap;
import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.model.item.FileItem;
import com.cybezo.network.helper.transfer.DownloadFileTool;
import com.cybezo.security.Cat;
import com.cybezo.utils.CalUtils;
import com.cybezo.utils.CollectionUtils;
import com.cybezo.utils.SystemHelper;
import com.cybezo.xmut.R;
import com.network.fransfer.base.StateChangeListener;
import com.network.fransfer.download.DownloadRequest;
import com.network.fransfer.download.Downloader;
import com.serverconfig.ServiceConfig;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 下载导出的文件
 * 文件下载完后需要做记录，方便进行状态保持
 */

public class FileDownloadManager {
    private static final FileDownloadManager instance = new FileDownloadManager();

    public static FileDownloadManager getInstance() {
        return instance;
    }

    private FileDownloadManager() {
    }


    /**
     * Used when a caller passes no URL; the file id becomes the last path segment of the
     * configured download URL.
     */
    private static String buildFileUrl(FileItem fileItem) {
        return ServiceConfig.getFileDownloadUrl() + "/" + fileItem.id;
    }

    /**
     * 获取缓存文件路径
     *
     * @param fileName 文件名称
     * @return 缓存文件路径
     */
    public static String getCacheFilePath(String fileName) {
        return CybezoFileCache.getCacheDirPath() + File.separator + fileName;
    }


    /***
     *
     * @param filename 文件名
     * @param modifyTime 最后修改时间
     * @return 生成一个本地唯一的文件名
     */
    public static String generateUniqueFileName(String filename, long modifyTime) {
        // Splits at the last dot only when that dot is not the first character, so "a.tar.gz"
        // gives name "a.tar" and ext ".gz", while ".conf" keeps the whole text as name with no
        // extension.
        String name, ext;
        int index = filename.lastIndexOf(".");
        if (index > 0) {
            name = filename.substring(0, index);
            ext = filename.substring(index, filename.length());
        } else {
            name = filename;
            ext = "";
        }
        String sb = name + ext;
        // Inserts a counter before the extension until no cache file has that name: if report.pdf
        // and report(1).pdf both exist, the result is report(2).pdf.
        for (int num = 1; SystemHelper.fileExists(getCacheFilePath(sb)); num++) {
            sb = name + "(" + num + ")" + ext;
        }
        return sb;
    }

    /**
     * RECORD_DB is the database path in the cache directory, RECORD_DB_NAME is the name every
     * CoreData lookup here uses, and RECORD_CONFIG_DB is a properties file that cleanupRecords
     * reads and then deletes.
     */
    private static final String RECORD_DB = ".RECORD_DOWNLOAD_EXPORT_DB_EN";
    private static final String RECORD_DB_NAME = "download_export";
    private static final String RECORD_CONFIG_DB = ".RECORD_DOWNLOAD_DONT_DELETE_MODIFY.conf";

    /**
     * 读取旧版配置文件中保存的下载记录
     *
     * @return 下载记录列表
     */
    @Deprecated
    private List<Record> loadRecordsFromConfig() {
        // Each property value holds an encoded serialized Record, decoded with
        // CalUtils.decodeBytes and read through ObjectInputStreamWrap limited to Record.class; a
        // value that fails with an IO or class error is logged and skipped, while any other error
        // ends the scan and returns the records read so far.
        List<Record> result = new ArrayList<>();
        String dirInfoCache = getCacheFilePath(RECORD_CONFIG_DB);
        // A missing file yields an empty list.
        if (SystemHelper.fileExists(dirInfoCache)) {
            try {
                Properties properties = new Properties();
                BufferedInputStream input = new BufferedInputStream(new FileInputStream(dirInfoCache));
                try {
                    properties.load(input);
                } finally {
                    input.close();
                }
                Set<String> keys = properties.stringPropertyNames();
                for (String key : keys) {
                    String recordData = properties.getProperty(key);
                    if (recordData != null) {
                        ObjectInputStream in = null;
                        try {
                            in = new ObjectInputStreamWrap(new ByteArrayInputStream(CalUtils.decodeBytes(recordData)), Record.class);
                            Record record = (Record) in.readObject();
                            if (record != null) {
                                result.add(record);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        } finally {
                            if (in != null) {
                                try {
                                    in.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }

        return result;
    }

    /**
     * Passed as the database version in initDatabase.
     */
    private static final int CURRENT_VERSION_CODE = 2; //当前版本
    /**
     * Maps a downloader request id to the caller's CallBack; download writes it, and stateListener
     * reads and clears it.
     */
    ConcurrentHashMap<Integer, CallBack> callbacks = new ConcurrentHashMap<>();
    /**
     * One listener is shared by every download started here and routes each event by id; cancel,
     * failure and success remove the entry so a finished id keeps no callback, while progress
     * leaves it in place.
     */
    private StateChangeListener stateListener = new StateChangeListener() {
        @Override
        public void onCancel(int id) {
            CallBack callBack = callbacks.get(id);
            if (callBack != null) {
                callBack.onCancel();
            }
            callbacks.remove(id);
        }

        @Override
        public void onProgress(int id, long currentSize, long totalSize) {
            CallBack callback = callbacks.get(id);
            if (callback != null) {
                callback.onProgress(currentSize, totalSize);
            }
        }

        @Override
        public void onFailure(int id, Exception error) {
            CallBack callback = callbacks.get(id);
            if (callback != null) {
                callback.onFailure(error);
            }
            callbacks.remove(id);
        }

        @Override
        public void onSuccess(int id, String savePath) {
            CallBack callback = callbacks.get(id);
            if (callback != null) {
                callback.onSuccess(savePath);
            }
            callbacks.remove(id);
        }
    };


    /**
     * An empty url is hashed as the version key alone, and unlike download no default URL is
     * filled in, so the url passed must equal the url stored in the record.
     */
    public Record queryRecord(final FileItem fileItem, final String url) {
        return CoreData.getInstance(RECORD_DB_NAME).dao(Record.class).queryByKey(Record.generateUniqueKey(fileItem.getFile_version_key(), url));
    }


    /**
     * Registers the password-protected record database under RECORD_DB_NAME at RECORD_DB in the
     * cache directory; every record method looks it up by that name, so this must run first.
     */
    public void initDatabase(final Application application) {
        CoreData.init(application, CoreData.Builder.create()
                .path(getCacheFilePath(RECORD_DB))
                .name(RECORD_DB_NAME)
                .register(new Class[]{Record.class})
                .password(Cat.getPassword(application, application.getString(R.string.string_for_file_download)))
                .version(CURRENT_VERSION_CODE));
    }

    public void download(FileItem fileItem, String savePath, String url, CallBack listener) {
        if (TextUtils.isEmpty(url)) {
            url = buildFileUrl(fileItem);
        }
        // When the URL already has a request and a callback is registered for its id, only the
        // callback is swapped and no second download starts; otherwise a new download starts and
        // its returned id is keyed to listener.
        DownloadRequest request = Downloader.getRequest(url);
        if (request != null && callbacks.containsKey(request.id)) {
            callbacks.put(request.id, listener); //目前只保留最后一次回调
        } else {
            final int id = new Downloader.Builder()
                    .url(url)
                    .saveTo(CybezoFileCache.getCacheDirPath(), savePath)
                    .fileTool(new DownloadFileTool()).listener(stateListener).start();
            callbacks.put(id, listener);
        }
    }

    public void saveRecord(Record record) {
        CoreData.getInstance(RECORD_DB_NAME).dao(Record.class).replace(record);
    }

    public void deleteRecord(FileItem fileItem, String url) {
        CoreData.getInstance(RECORD_DB_NAME).dao(Record.class).deleteByKey(Record.generateUniqueKey(fileItem.getFile_version_key(), url));
    }

    /**
     * True only when a record exists and the file named by its save_name is still in the cache
     * directory.
     */
    public boolean isDownloaded(FileItem fileItem, String url) {
        Record record = queryRecord(fileItem, url);
        return record != null && SystemHelper.fileExists(getCacheFilePath(record.save_name));
    }

    /**
     * Fills in the default file URL for an empty url, so the check looks at the same URL download
     * would use.
     */
    public boolean isDownloading(FileItem fileItem, String url) {
        if (TextUtils.isEmpty(url)) {
            url = buildFileUrl(fileItem);
        }
        return Downloader.isDownloading(url);
    }

    /**
     * An empty url is replaced by the default file URL before cancelling, matching the URL
     * download started.
     */
    public void cancelDownload(FileItem fileItem, String url) {
        if (TextUtils.isEmpty(url)) {
            url = buildFileUrl(fileItem);
            Downloader.cancel(url);
        } else {
            Downloader.cancel(url);
        }
    }

    /**
     * 迁移旧配置文件中的记录，并清理本地文件已不存在的记录
     */
    public void cleanupRecords() {
        // Migration runs before pruning, so entries taken from the config file are also checked
        // against the cache directory; the config file is deleted even when it held no records.
        final CoreDao<Record> dao = CoreData.getInstance(RECORD_DB_NAME).dao(Record.class);
        List<Record> records = loadRecordsFromConfig();
        if (!CollectionUtils.isCollectionEmpty(records)) {
            dao.replace(records);
        }
        SystemHelper.deleteFile(getCacheFilePath(RECORD_CONFIG_DB));
        List<Record> all = dao.queryAll();
        List<String> deletes = new ArrayList<>();
        // Keys are collected during the scan and deleted together in one call afterwards.
        for (Record record : all) {
            if (!SystemHelper.fileExists(getCacheFilePath(record.save_name))) {
                deletes.add(record.getUniqueKey());
            }
        }
        if (!deletes.isEmpty()) {
            dao.deleteByKeys(deletes.toArray(new String[]{}));
        }
    }

    /**
     * Called through stateListener for the request id it was registered with; after onCancel,
     * onFailure or onSuccess it gets no further calls for that id.
     */
    public interface CallBack {
        void onProgress(long current, long total);

        void onCancel();

        void onFailure(Exception exception);

        void onSuccess(String savePath);
    }

}
