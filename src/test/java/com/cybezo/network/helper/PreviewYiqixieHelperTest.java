/*
 * Checks that PreviewYiqixieHelper.requestUrl hands its result to a callback. For a file the
 * server knows, the callback gets the editor URL. For an unknown id, it gets the server's error.
 * Each test calls requestUrl, then polls until the callback has written the shared answer slot,
 * and checks that slot.
 */
package com.cybezo.network.helper;

import static org.junit.Assert.assertEquals;

import com.cybezo.model.item.FileItem;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.scene.NetEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreviewYiqixieHelperTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HelperTestEnvironment environment;
    /**
     * Both callback methods write to this single slot, so it ends up holding either a URL string
     * or a NetworkException. It stays null until the callback fires, which is the condition the
     * awaits poll on.
     */
    private final Object[] answer = new Object[1];
    private final PreviewYiqixieHelper$GetYiqixieStateCallback callback = new PreviewYiqixieHelper$GetYiqixieStateCallback() {
        @Override
        public void onStateResolved(FileItem item, String url) {
            answer[0] = url;
        }

        @Override
        public void onStateError(NetworkException exception) {
            answer[0] = exception;
        }
    };

    @Before
    public void setUp() throws Exception {
        // A fresh environment is rooted in this test's temporary folder, so no state carries over
        // from an earlier test.
        environment = new HelperTestEnvironment(folder.getRoot());
    }

    @After
    public void tearDown() {
        environment.stop();
    }

    @Test
    public void theEditorUrlOfAFileReachesItsCallbackOnce() throws Exception {
        FileItem file = NetEngine.request(FileFolderApi.getFileInfo(5000)).execute();

        PreviewYiqixieHelper.getInstance().requestUrl(file, -1, null, callback);
        HelperTestEnvironment.await(() -> answer[0] != null);

        assertEquals(environment.server.getUrl() + "/yiqixie/edit/5000", answer[0]);
        // Once the URL has been delivered, the helper's callbacks map no longer holds an entry for
        // the file, so the callback cannot be reached a second time for it.
        assertEquals(null, PreviewYiqixieHelper.instance.callbacks.get(file));
    }

    @Test
    public void anUnknownFileReachesTheCallbackAsTheServersError() throws Exception {
        // The FileItem is built locally and never fetched, so only its id of 4040 goes to the
        // server, which answers resource_not_found.
        FileItem file = new FileItem();
        file.id = 4040;

        PreviewYiqixieHelper.getInstance().requestUrl(file, -1, null, callback);
        HelperTestEnvironment.await(() -> answer[0] != null);

        assertEquals(NetworkException.NetExcep.resource_not_found, ((NetworkException) answer[0]).getExceptionType());
    }
}
