package com.cybezo.process.share.view;

import com.cybezo.model.process.ProcessActor;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.network.NetworkException;

import java.util.List;

/**
 * A page showing one share, told by ShareInfoPresenter what it loaded.
 */
public interface IShareInfoView {
    /**
     * The share loaded; isLoadFailed shows the link row, isNetWorkException the password field,
     * and a non-null exception is handled instead of showing the share.
     */
    void onShareInfoLoaded(ShareProcess process, boolean isLoadFailed, boolean isNetWorkException, NetworkException exception);

    void onProcessActorsLoaded(List<ProcessActor> handledActors, List<ProcessActor> nonActedActors);

    void onCollectActorsLoaded(List<ProcessActor> actors);

    void onShareProcessUpdated(ShareProcess process);
}
