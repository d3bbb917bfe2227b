package com.cybezo.network.helper;

import java.io.File;

/**
 * Forgets the preview and offline copies the helpers keep in the process (records and files), so
 * that a test's copies, encrypted with its own keys, reach no other test; the helpers' folders
 * exist afterwards.
 */
public class PreviewCacheReset {
    public static void reset() {
        for (BasePreviewHelper<?> helper : new BasePreviewHelper<?>[]{PreviewFileHelper.getInstance(), OfflineHelper.getInstance()}) {
            helper.getUpdater().clear();
            for (String dir : new String[]{helper.previewDir, helper.offlineDir}) {
                // The folder may be under an earlier test's temporary folder, since deleted.
                new File(dir).mkdirs();
                File[] files = new File(dir).listFiles();
                for (int i = 0; files != null && i < files.length; i++) {
                    files[i].delete();
                }
            }
        }
        OfflineHelper.getInstance().waitTasks.clear();
    }
}
