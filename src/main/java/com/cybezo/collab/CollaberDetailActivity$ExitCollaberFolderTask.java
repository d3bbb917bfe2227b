/*
 * Leaves a collaboration folder on the server for the collaborator passed under "collaber_info",
 * then reports the outcome to the owning activity. process stores that collaborator in a field and
 * sends the delete request for its collab_id. It returns the response's success flag, or false
 * after handing a NetworkException to the activity. onSuccess does nothing if the activity is
 * finishing. Otherwise it switches to the UI thread and either shows the exit notice through
 * showConfirm or dismisses the loading dialog.
 */
package com.cybezo.collab;

import com.cybezo.dialog.LoadingBuilder;
import com.cybezo.model.DataTypes.SimpleResponse;
import com.cybezo.model.user.Collaber;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.CollabApi;
import com.cybezo.network.scene.NetEngine;

import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;

class CollaberDetailActivity$ExitCollaberFolderTask extends BaseProcessable {
    protected Collaber collaber;
    final CollaberDetailActivity activity;

    CollaberDetailActivity$ExitCollaberFolderTask(CollaberDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Object process(ProcessParam param) {
        // showConfirm later reads this field, so the confirmation depends on process having run
        // first.
        this.collaber = ((Collaber) param.get("collaber_info"));
        boolean success = false;
        try {
            success = ((SimpleResponse) NetEngine.request(CollabApi.deleteCollab(this.collaber.collab_id)).execute()).success;
            return success;
        } catch (NetworkException e) {
            this.activity.handleException(e);
        }
        // Reached only after a NetworkException, so success is still false here.
        return Boolean.valueOf(success);
    }

    @Override
    protected void onSuccess(ProcessParam param, final Object result) {
        // Nothing is shown once the activity is finishing. Only a TRUE result leads to the
        // confirmation; a failed leave takes the loading dialog down.
        if (!this.activity.isFinishing()) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Boolean.TRUE.equals(result)) {
                        showConfirm();
                    } else {
                        LoadingBuilder.dismiss(activity.getSupportFragmentManager());
                    }
                }
            });
        }
    }

    /**
     * The notice shown once the request has succeeded.
     */
    protected void showConfirm() {
        activity.showExitConfirm(collaber);
    }
}
