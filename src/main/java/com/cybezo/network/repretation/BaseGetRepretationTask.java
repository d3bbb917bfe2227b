/*
 * Polls the server for a file's representation of one preview category until it is ready, has
 * failed, or the thread is interrupted. It reports each step to a RepretationStateListener:
 * onRequesting before each fetch, then onSuccess, onFailed or onCancelled once, when polling ends.
 * Subclasses supply only fetchRepresentation. The Boolean result is true only when a
 * representation was reported as a success.
 */
package com.cybezo.network.repretation;

import android.text.TextUtils;

import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.PreviewType;
import com.cybezo.network.NetworkException;

import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;

abstract class BaseGetRepretationTask extends BaseProcessable<Boolean> {
    private FileItem item;

    private RepretationStateListener listener;

    private PreviewType.Category category;

    public BaseGetRepretationTask(FileItem item, PreviewType.Category category, RepretationStateListener listener) {
        this.item = item;
        this.listener = listener;
        this.category = category;
    }

    /**
     * num is the attempt count, starting at 1 and growing by one per poll.
     */
    protected abstract DataTypes.Representation fetchRepresentation(int num) throws NetworkException;

    @Override
    protected Boolean process(ProcessParam processParam) {
        return pollRepresentation(processParam);
    }

    public void setListener(RepretationStateListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSuccess(ProcessParam param, Boolean result) {
    }

    protected Boolean pollRepresentation(ProcessParam param) {
        int n = 0;
        // The other category is never polled. It fails at once with preview_not_supported.
        if( category != PreviewType.Category.other ){
            while (!Thread.currentThread().isInterrupted()) {
                DataTypes.Representation representation = null;
                n++;
                try {
                    // The listener is called with no null check, so one must be set before the
                    // task runs.
                    listener.onRequesting(item, category, null, n);
                    representation = fetchRepresentation(n);
                } catch (NetworkException e) {
                    e.printStackTrace();
                    listener.onFailed(item, category, representation, e);
                    return false;
                }
                // An interrupt that arrives during the fetch is seen here and reported as
                // cancelled, not as a result.
                if (Thread.currentThread().isInterrupted()) {
                    listener.onCancelled(item, category, representation);
                    return false;
                }
                // A null result is turned into a generating_failed representation, so onFailed
                // always gets something it can read the status from.
                if (representation == null) {
                    representation = new DataTypes.Representation();
                    representation.status = DataTypes.Repertation_Status.generating_failed.name();
                    listener.onFailed(item, category, representation, null);
                    return false;
                }
                // Both of these statuses end polling. The failure reason "too_large" gives a
                // too_large exception, and any other reason gives preview_not_supported.
                if (DataTypes.Repertation_Status.file_not_in_final_storage.name().equals(representation.status) || DataTypes.Repertation_Status.generating_failed.name().equals(representation.status)) {
                    if (NetworkException.NetExcep.too_large.name().equals(representation.representation_fail_reason)) {
                        listener.onFailed(item, category, representation, new NetworkException(NetworkException.NetExcep.too_large));
                    } else {

                        listener.onFailed(item, category, representation, new NetworkException(NetworkException.NetExcep.preview_not_supported));
                    }
                    return false;
                } else if (DataTypes.Repertation_Status.generated.name().equals(representation.status)) {
                    listener.onSuccess(item, category, representation);
                    return true;
                } else if (!TextUtils.isEmpty(representation.status) && !TextUtils.isEmpty(representation.embedded_url)) {
                    listener.onSuccess(item, category, representation);
                    return true;
                } else {
                    try {
                        // Any other status means the representation is still pending, so the loop
                        // waits one second and fetches again with num one higher.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // Thread.sleep clears the interrupt flag when it throws, so this check
                        // usually finds it false and the task reports cancelled.
                        if (Thread.currentThread().isInterrupted()) {
                            listener.onFailed(item, category, representation, null);
                        } else {
                            listener.onCancelled(item, category, representation);
                            return false;
                        }
                    }
                }
            }
        }else {
            listener.onFailed(item, category, null, new NetworkException(NetworkException.NetExcep.preview_not_supported));
        }
        return false;
    }


}
