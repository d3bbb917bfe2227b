/*
 * Writes one 1500-byte file into cache/42 under a temporary root, then opens ClearCacheActivity.
 * The size label must read "1.5 KB". After the clean row is tapped it must read "0 B", and the
 * file must be gone.
 */
package com.cybezo.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.cybezo.config.CybezoConfiguration;
import com.cybezo.workbench.SignedInServer;
import com.cybezo.xmut.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/**
 * The cache page over a cache folder holding one cached copy.
 */
@RunWith(RobolectricTestRunner.class)
public class ClearCacheActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void showsTheCacheSizeAndClearsIt() throws Exception {
        CybezoConfiguration.cacheRootDir = folder.getRoot().getPath();
        CybezoConfiguration.cacheDir = "cache";
        // newFolder creates the nested folders cache/42 inside the temporary root that
        // cacheRootDir points at.
        File cached = new File(folder.newFolder("cache", "42"), "42_k.pdf");
        Files.write(cached.toPath(), new byte[1500]);
        ClearCacheActivity page = Robolectric.buildActivity(ClearCacheActivity.class).setup().get();
        final TextView size = page.findViewById(R.id.userinfo_server_space);
        // The size is computed asynchronously, so the test waits for any text to appear first.
        SignedInServer.await(() -> size.getText().length() > 0);
        assertEquals("1.5 KB", size.getText().toString());
        page.findViewById(R.id.lin_clean_cache).performClick();
        // The label already holds text, so the wait is for it to change from the old size rather
        // than for it to be non-empty.
        SignedInServer.await(() -> !size.getText().toString().equals("1.5 KB"));
        assertEquals("0 B", size.getText().toString());
        assertFalse(cached.exists());
    }
}
