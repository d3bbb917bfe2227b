/*
 * Checks the file cache's type tests by file name and its lookups of cached copies on disk. The
 * cache and temp directories sit in a JUnit temporary folder for each test. They are static
 * configuration, so setUp resets them before every test. The file helper builds a plain file item
 * from an id, a name and a version key.
 */
package com.cybezo.filecache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cybezo.config.CybezoConfiguration;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CybezoFileCacheTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        CybezoConfiguration.cacheRootDir = folder.getRoot().getPath();
        CybezoConfiguration.cacheDir = "Cybezo-Cache";
        CybezoConfiguration.tempDir = "Cybezo-Temp";
    }

    private static FileItem file(long id, String name, String versionKey) {
        FileItem item = new FileItem();
        item.id = id;
        item.name = name;
        item.type = BaseItem.FILE;
        item.setFile_version_key(versionKey);
        return item;
    }

    @Test
    public void theTypeOfAFileIsToldByItsExtension() {
        // Extensions match regardless of case, so JPG counts as an image.
        assertTrue(CybezoFileCache.isImage(file(1, "Photo.JPG", "k")));
        assertTrue(CybezoFileCache.isThumbnailSupported(file(1, "clip.mp4", "k")));
        assertTrue(CybezoFileCache.isAudio(file(1, "song.mp3", "k")));
        FileItem document = file(1, "plan.docx", "k");
        assertTrue(CybezoFileCache.isPrintableDocument(document) && CybezoFileCache.supportsPreview(document));
        // A docx can be printed and previewed but not viewed as the original, while a pdf can be.
        assertFalse(CybezoFileCache.isOriginalViewable(document));
        assertTrue(CybezoFileCache.isOriginalViewable(file(1, "a.pdf", "k")));
        assertFalse(CybezoFileCache.supportsPreview(file(1, "archive.zip", "k")));
        // The item's type is checked too: an item marked as a folder is not an image even with a
        // jpg name.
        BaseItem folder = file(1, "holiday.jpg", null);
        folder.type = BaseItem.FOLDER;
        assertFalse(CybezoFileCache.isImage(folder));
    }

    @Test
    public void aCachedCopyIsFoundByIdAndVersionKey() throws Exception {
        // A cached copy's name is the id, an underscore and the version key, followed by the
        // extension.
        new File(CybezoFileCache.getCacheDirPath(), "42_k.pdf").createNewFile();
        // 42_kx begins with 42_k but must not be taken for it; only 42_k.pdf matches that key.
        new File(CybezoFileCache.getCacheDirPath(), "42_kx").createNewFile();
        assertEquals("42_k.pdf", CybezoFileCache.getCachedFileName("42_k"));
        assertTrue(CybezoFileCache.isCached(file(42, "a.pdf", "k")));
        // The same id with version key k2 finds no copy, so a newer version does not match the
        // older cached file.
        assertFalse(CybezoFileCache.isCached(file(42, "a.pdf", "k2")));
    }

    @Test
    public void decryptedCopiesAreDeletedWhenTheAppGoesToTheBackground() throws Exception {
        // A file with the ._ prefix in the temp directory must be gone after onAppBackground.
        File copy = new File(CybezoFileCache.getTmpCacheDir(), "._a.pdf");
        copy.createNewFile();
        CybezoFileCache.onAppBackground();
        assertFalse(copy.exists());
    }
}
