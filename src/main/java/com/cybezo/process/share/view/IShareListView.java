package com.cybezo.process.share.view;

import com.cybezo.model.process.ShareProcess;

import java.util.List;

/**
 * A page listing shares; itemType tells which query the list answers.
 */
public interface IShareListView {
    void onShareListLoaded(int itemType, List<ShareProcess> shares);
}
