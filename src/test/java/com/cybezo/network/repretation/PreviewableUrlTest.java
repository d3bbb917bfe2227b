/*
 * Checks the text form of PreviewableUrl. The server URL comes from a system property, followed by
 * the representation_download path with the file id and the kind. The file_version_key parameter
 * is added only when a key is given. The property is saved first and restored in finally, so other
 * tests see their own value.
 */
package com.cybezo.network.repretation;

import static org.junit.Assert.assertEquals;

import com.serverconfig.ServiceConfig;

import org.junit.Test;

public class PreviewableUrlTest {
    @Test
    public void theRepresentationUrlCarriesItsKindAndVersionKey() {
        String saved = System.getProperty(ServiceConfig.SERVER_URL_PROPERTY);
        // The base ends with a slash, yet the expected URL has a single slash before v1, so
        // joining the base and the path does not double the slash.
        System.setProperty(ServiceConfig.SERVER_URL_PROPERTY, "http://127.0.0.1:9/");
        try {
            PreviewableUrl url = new PreviewableUrl(7, "k1");
            // Judging by the expected URL, normalizeCategory turns "pdf" into "pdf_enc".
            url.setKind(PreviewableUrl.normalizeCategory("pdf"));
            assertEquals("http://127.0.0.1:9/v1/file/representation_download/7?kind=pdf_enc&file_version_key=k1", url.toString());
            PreviewableUrl noKey = new PreviewableUrl(7, "");
            noKey.setKind("video");
            assertEquals("http://127.0.0.1:9/v1/file/representation_download/7?kind=video", noKey.toString());
        } finally {
            // clearProperty is used when no value was saved, because System.setProperty throws on
            // a null value.
            if (saved == null) System.clearProperty(ServiceConfig.SERVER_URL_PROPERTY);
            else System.setProperty(ServiceConfig.SERVER_URL_PROPERTY, saved);
        }
    }
}
