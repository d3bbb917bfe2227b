package com.cybezo;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.cybezo.coredata.OfflineRecordService;
import com.cybezo.coredata.migration.Migration320;
import com.cybezo.coredata.migration.Migration360;
import com.cybezo.conceal.ConcealUtils;
import com.cybezo.config.CybezoConfiguration;
import com.cybezo.dialog.toast.MessageToast;
import com.cybezo.dialog.toast.ToastType;
import com.cybezo.getui.DemoRegisterDialog;
import com.cybezo.getui.NotificationSender;
import com.cybezo.imagecache.ImageCacheManager;
import com.cybezo.login.UserLoginActivity;
import com.cybezo.login.WebPageLoadActivity;
import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.EncryptRepretation;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.item.HDSupport;
import com.cybezo.model.item.ItemPreviewType;
import com.cybezo.model.transfer.OfflineItem;
import com.cybezo.model.transfer.OfflineRecord;
import com.cybezo.model.transfer.TransferUpdateable;
import com.cybezo.model.transfer.UploadRecord;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.UserDetail;
import com.cybezo.network.NetUtils;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.network.restful.NetConfig;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.preview.exportfile.FileDownloadManager;
import com.cybezo.storage.Config;
import com.cybezo.storage.StorageInfo;
import com.cybezo.storage.StorageProvider;
import com.cybezo.tools.ToolsReceiver;
import com.cybezo.utils.AppStateManager;
import com.cybezo.utils.SettingProvider;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader;
import com.zenverel.core.CoreData;

import java.io.File;

import java.util.HashMap;
import java.util.Locale;

/**
 * The application: sets up storage, the main database, settings, the network session, encryption,
 * receivers and notification channels at start, and takes the session back to sign-in (or
 * registration) when the server ends it.
 */
public class CybezoApplication extends Application {
    /**
     * The main database's version: the newest migration's.
     */
    static final int DATABASE_VERSION = 83;
    static final int STORAGE_VERSION = 1;

    private static CybezoApplication instance;

    public static CybezoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Storages first: everything below reads them.
        StorageProvider.init(this, STORAGE_VERSION, new Config(
                new StorageInfo("app_config", "group_app"),
                new StorageInfo("app_sync_config", "group_app", true),
                new StorageInfo("user_config", "group_user"),
                new StorageInfo("user_sync_config", "group_user", true)));
        CoreData.init(this, CoreData.Builder.create().name("cybezo.db").version(DATABASE_VERSION)
                .register(new Class[]{FileItem.class, FolderItem.class, ItemPreviewType.class, EncryptRepretation.class,
                        HDSupport.class, OfflineItem.class, OfflineRecord.class, UploadRecord.class, Department.class, Contact.class,
                        UserDetail.class, BookMarkItem.class})
                .migrations(new Migration320(), new Migration360()));
        // New transfers take indexes above the stored offline records', which are keyed by index.
        TransferUpdateable.INDEX = Math.max(TransferUpdateable.INDEX, OfflineRecordService.getInstance().getMaxTransferIndex() + 1);
        SettingProvider.initConfig(this);
        // The download records keep their own database in the cache folder set just above.
        FileDownloadManager.getInstance().initDatabase(this);
        FileDownloadManager.getInstance().cleanupRecords();
        AppDataCache.init(this);
        SettingProvider.initAppLocale(this);

        NetEngine.setConfig(new NetConfig());
        // The headers take the full user agent only when it is built before the token is loaded.
        NetUtils.initialize(this);
        NetworkManager.loadAuthToken();
        NetworkException.initExceptionMessage(this, exceptionMessageIds(), false);

        // Read by CustomGlideModule when Glide starts.
        ImageCacheManager.getInstance().setConfig(new ImageCacheManager.Config(new HttpGlideUrlLoader.Factory(),
                new File(getCacheDir(), DiskCache.Factory.DEFAULT_DISK_CACHE_DIR).getPath(), DiskCache.Factory.DEFAULT_DISK_CACHE_SIZE));
        ConcealUtils.init(this);
        ToolsReceiver.register(this);
        NotificationSender.createNotificationChannels(this);
        registerActivityLifecycleCallbacks(AppStateManager.getInstance());
        CybezoConfiguration.appRunning = true;
    }

    /**
     * The text of each exception type is the string resource of the same name, where there is one.
     */
    private HashMap<String, Integer> exceptionMessageIds() {
        HashMap<String, Integer> ids = new HashMap<>();
        for (NetworkException.NetExcep excep : NetworkException.NetExcep.values()) {
            int id = getResources().getIdentifier(excep.name(), "string", getPackageName());
            if (id != 0) {
                ids.put(excep.name(), id);
            }
        }
        return ids;
    }

    /**
     * The server ended the session (or a demo user must register): the session is cleared and the
     * sign-in page, or the registration page for demo users, opens in a new task; a demo user's
     * ended session first asks them to register.
     */
    public void handleNetworkException(NetworkException exception) {
        NetworkException.NetExcep type = exception.getExceptionType();
        // A demo user's ended session asks them to register: DemoRegisterDialog signs out and hands
        // back demo_need_gegister. The other requests of the session that fail meanwhile ask no more.
        if (type == NetworkException.NetExcep.demo_aentication_failed) {
            if (!demoPromptOpen) {
                demoPromptOpen = true;
                startActivity(new Intent(this, DemoRegisterDialog.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            }
            return;
        }
        // The session ends once: its other failed requests find the user already signed out.
        if (type == NetworkException.NetExcep.authentication_failed && AppDataCache.getCurrentUser() == null) {
            return;
        }
        NetworkManager.clearSession(this);
        if (type == NetworkException.NetExcep.demo_need_gegister) {
            clearUser();
            startActivities(new Intent[]{signInIntent(), new Intent(this, WebPageLoadActivity.class).putExtra("request_code", 10002)});
            return;
        }
        String message = exception.getMessage();
        if (message != null) {
            MessageToast.show(this, message, ToastType.error);
        }
        onLogout();
    }

    /**
     * DemoRegisterDialog is on its way or open (it clears this when it closes).
     */
    public boolean demoPromptOpen;

    /**
     * The user signed out (the session is already cleared): the cached user is dropped, the
     * account is fetched again after the next sign-in, and the sign-in page replaces every open
     * page.
     */
    public void onLogout() {
        clearUser();
        startActivity(signInIntent());
    }

    private void clearUser() {
        CybezoConfiguration.userInfoLoaded = false;
        AppDataCache.setCurrentUser(null);
    }

    private Intent signInIntent() {
        return new Intent(this, UserLoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    /**
     * Applies the chosen locale (AppDataCache) to the application's resources, and reloads the
     * error texts in it.
     */
    public void applyLocale() {
        Locale locale = AppDataCache.getLocale();
        if (locale == null) {
            return;
        }
        Resources resources = getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        NetworkException.initExceptionMessage(this, exceptionMessageIds(), true);
    }
}
