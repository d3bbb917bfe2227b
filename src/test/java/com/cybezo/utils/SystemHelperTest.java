/*
 * Checks SystemHelper's file helpers and its mobile-data rule. The file tests work inside a
 * temporary folder that JUnit deletes afterwards.
 */
package com.cybezo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SystemHelperTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theFileFormatIsTheLowerCaseExtensionOfTheName() {
        assertEquals("pdf", SystemHelper.getFileFormat("a.B.PDF"));
        // A name that is only a leading dot and suffix counts as having no extension.
        assertEquals("", SystemHelper.getFileFormat(".conf"));
        // A dot in the directory part does not count; only the last path segment is examined.
        assertEquals("", SystemHelper.getFileFormat("dir.d/readme"));
    }

    @Test
    public void filesAreMovedAndFoldersDeletedWithTheirContent() throws Exception {
        File source = folder.newFile("a.tmp");
        Files.write(source.toPath(), "abc".getBytes());
        String target = folder.getRoot() + "/out/a.txt";
        // The target's parent folder "out" does not exist yet, so the move has to create it.
        SystemHelper.moveFile(source.getPath(), target);
        assertFalse(source.exists());
        assertTrue(SystemHelper.checkFileMd5(target, "900150983CD24FB0D6963F7D28E17F72"));
        assertFalse(SystemHelper.checkFileMd5(target, "00000000000000000000000000000000"));
        // The folder still holds the moved file, so true means the content went with it.
        assertTrue(SystemHelper.deleteFile(folder.getRoot() + "/out"));
        assertFalse(SystemHelper.fileExists(folder.getRoot() + "/out"));
        // The file is gone, so any digest check now fails.
        assertFalse(SystemHelper.checkFileMd5(target, "900150983cd24fb0d6963f7d28e17f72"));
    }

    @Test
    public void onlyMoreThanTenMegabytesOffWifiNeedConfirmation() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // The limit is 10 MiB, 10 * 1024 * 1024 = 10485760 bytes. On mobile, one byte over needs
        // confirmation and exactly the limit does not.
        assertTrue(SystemHelper.needConfirmMobileTraffic(context, 10 * 1024 * 1024 + 1));
        assertFalse(SystemHelper.needConfirmMobileTraffic(context, 10 * 1024 * 1024));
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // On Wi-Fi no size needs confirmation, even 100 MiB.
        assertFalse(SystemHelper.needConfirmMobileTraffic(context, 100 * 1024 * 1024));
    }
}
