/*
 * Checks that CustomGlideModule takes its URL loader and its disk cache settings from the
 * ImageCacheManager singleton. The test installs a config that holds a loader factory always
 * returning one fixed loader, a folder under the cache directory and a size. It registers the
 * module into a fresh Registry and checks which loader serves a URL. It then checks that building
 * the disk cache from the config leaves the folder in place.
 */
package com.cybezo.imagecache;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bumptech.glide.Registry;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class CustomGlideModuleTest {

    @After
    public void tearDown() {
        // The config lives on a singleton, so it is cleared to keep it from reaching other tests.
        ImageCacheManager.getInstance().setConfig(null);
    }

    @Test
    public void theConfiguredLoaderServesUrlsAndTheDiskCacheLivesInTheConfiguredFolder() {
        Context context = RuntimeEnvironment.getApplication();
        final ModelLoader<GlideUrl, InputStream> loader = new ModelLoader<GlideUrl, InputStream>() {
            @Override
            public LoadData<InputStream> buildLoadData(GlideUrl model, int width, int height, Options options) {
                return null;
            }

            @Override
            public boolean handles(GlideUrl model) {
                // Because this loader accepts every URL, the registry can return it for the test
                // URL.
                return true;
            }
        };
        File dir = new File(context.getCacheDir(), "images");
        ImageCacheManager.getInstance().setConfig(new ImageCacheManager.Config(new ModelLoaderFactory<GlideUrl, InputStream>() {
            @Override
            public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
                return loader;
            }

            @Override
            public void teardown() {
            }
        }, dir.getPath(), 1024 * 1024));

        Registry registry = new Registry();
        new CustomGlideModule().registerComponents(context, null, registry);
        // The first loader returned for the URL must be the very instance the factory hands out.
        assertSame(loader, registry.getModelLoaders(new GlideUrl("http://127.0.0.1/a.png")).get(0));

        ImageCacheManager.Config config = ImageCacheManager.getInstance().getConfig();
        // The size is narrowed to int for the factory. Nothing in the test creates the folder, so
        // the directory check shows that this build path does.
        assertNotNull(new CustomDiskCacheFactory(context, config.diskCacheDir, (int) config.diskCacheSize).build());
        assertTrue(dir.isDirectory());
    }
}
