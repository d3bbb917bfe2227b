package com.cybezo.fileload;

import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.network.NetworkManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches voice comment clips into the cache folder, each once: a clip already there is handed
 * over at once, otherwise it is downloaded on a background thread.
 */
public class VoiceFileLoadManager {

    public interface OnVoiceFileLoadListener {
        void onStart(String netPath);

        void onFileLoaded(VoiceFileLoadResponse response);
    }

    public static class VoiceFileLoadResponse {
        public final boolean result;
        public final String localPath;

        VoiceFileLoadResponse(boolean result, String localPath) {
            this.result = result;
            this.localPath = localPath;
        }
    }

    public static void load(final String netPath, final OnVoiceFileLoadListener listener) {
        final File file = new File(CybezoFileCache.getCacheDirPath(), "voice_" + Integer.toHexString(netPath.hashCode()));
        listener.onStart(netPath);
        if (file.exists()) {
            listener.onFileLoaded(new VoiceFileLoadResponse(true, file.getAbsolutePath()));
            return;
        }
        new Thread() {
            @Override
            public void run() {
                listener.onFileLoaded(new VoiceFileLoadResponse(download(netPath, file), file.getAbsolutePath()));
            }
        }.start();
    }

    static boolean download(String netPath, File file) {
        File part = new File(file.getPath() + ".part");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(netPath).openConnection();
            connection.setRequestProperty("Auth-Token", NetworkManager.getAuthToken());
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            return part.renameTo(file);
        } catch (Exception e) {
            part.delete();
            return false;
        }
    }
}
