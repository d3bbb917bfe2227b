/*
 * Shows the size of the on-disk cache and empties it on request. onCreate binds the size label,
 * wires the clear row and submits ClearCacheActivity$CalCacheSize to the shared TaskBuilder pool.
 * A click runs ClearCacheTask in the pool. That task empties the folder named by
 * CybezoFileCache.getCacheDirPath(), stores ClearCacheActivity$CalCacheSize.sizeOf of that folder
 * in the activity's cacheSize field, and posts ShowCacheCleared to the main thread, which reads
 * the field back. The helpers reach the activity only through the references they hold.
 */
package com.cybezo.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.dialog.toast.MessageToast;
import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.framework.BaseActionBarActivity;
import com.cybezo.utils.Utils;
import com.cybezo.xmut.R;

import java.io.File;

import taskpoll.execute.TaskBuilder;
import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;

public class ClearCacheActivity extends BaseActionBarActivity {
    @Override
    public String getPageName() {
        // Class.toString() yields "class " plus the full class name, so this page name has a
        // different form from the simple name SettingActivity returns.
        return ClearCacheActivity.class.toString();
    }

    @Override
    public boolean setupActionBar() {
        getActionLayoutManager().setParams(ActionLayoutManager.Params.builder().setTitle(getString(R.string.cache_setting)).build());
        return false;
    }


    TextView cacheSizeView;
    /**
     * Written by ClearCacheTask in the pool and read by ShowCacheCleared on the main thread; the
     * write comes before the post, so the runnable reads the new value.
     */
    long cacheSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_clearcache);

        cacheSizeView = (TextView) findViewById(R.id.userinfo_server_space);
        findViewById(R.id.lin_clean_cache).setOnClickListener(new ClearCacheClick(this));
        TaskBuilder.getInstance().execute(new ClearCacheActivity$CalCacheSize(this));

    }

    /**
     * Clear row click: empties the cache folder in the background.
     */
    static class ClearCacheClick implements View.OnClickListener {
        final ClearCacheActivity activity;

        ClearCacheClick(ClearCacheActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            TaskBuilder.getInstance().execute(new ClearCacheTask(this));
        }
    }

    /**
     * Deletes everything under the cache folder, measures what is left into the activity's
     * cacheSize, then tells the user on the main thread.
     */
    static class ClearCacheTask extends BaseProcessable<Object> {
        final ClearCacheClick listener;

        ClearCacheTask(ClearCacheClick listener) {
            this.listener = listener;
        }

        /**
         * Depth first: each child's contents go before the child itself, because File.delete does
         * not remove a directory that still has entries. listFiles returns null for a plain file
         * or an unreadable folder, which ends the recursion there. The folder passed in is kept;
         * only what is inside it is removed.
         */
        private static void deleteContents(File dir) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteContents(child);
                    child.delete();
                }
            }
        }

        @Override
        protected Object process(ProcessParam param) {
            File cacheDir = new File(CybezoFileCache.getCacheDirPath());
            deleteContents(cacheDir);
            this.listener.activity.cacheSize = ClearCacheActivity$CalCacheSize.sizeOf(cacheDir);
            this.listener.activity.runOnUiThread(new ShowCacheCleared(this));
            return null;
        }
    }

    static class ShowCacheCleared implements Runnable {
        final ClearCacheTask parent;

        ShowCacheCleared(ClearCacheTask parent) {
            this.parent = parent;
        }

        @Override
        public void run() {
            MessageToast.show(this.parent.listener.activity, this.parent.listener.activity.getString(R.string.cache_clear_finish));
            // Skips the label update if findViewById found no view with that id in onCreate.
            if (this.parent.listener.activity.cacheSizeView != null)
                this.parent.listener.activity.cacheSizeView.setText(Utils.formatFileSize(this.parent.listener.activity.cacheSize, this.parent.listener.activity.getString(R.string.no_limited)));
        }
    }
}
